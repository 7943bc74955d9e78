/*
 * Carries the old and new passwords, a verification code, an id code, an sms flag, the device
 * model and a platform number. The model is read from Build.BRAND and the platform set to 2 when
 * the object is created. All other fields are null until their setters run.
 */
package com.melnonex.smarklocking.bean.request;

import android.os.Build;

public final class UserSecretReq {
    private String idCode;
    /**
     * Read once, when the object is created, and can still be replaced through setModel.
     */
    private String model = Build.BRAND;
    private String newPassword;
    private String oldPassword;
    /**
     * Starts at 2 on every new object unless setPlatform replaces it.
     */
    private Integer platform = 2;
    /**
     * A boxed Boolean, so it has three states: true, false, or null when never set.
     */
    private Boolean sms;
    private String verifyCode;

    public final String getIdCode() {
        return this.idCode;
    }

    public final String getModel() {
        return this.model;
    }

    public final String getNewPassword() {
        return this.newPassword;
    }

    public final String getOldPassword() {
        return this.oldPassword;
    }

    public final Integer getPlatform() {
        return this.platform;
    }

    public final Boolean getSms() {
        return this.sms;
    }

    public final String getVerifyCode() {
        return this.verifyCode;
    }

    public final void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public final void setModel(String model) {
        this.model = model;
    }

    public final void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public final void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public final void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public final void setSms(Boolean sms) {
        this.sms = sms;
    }

    public final void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
