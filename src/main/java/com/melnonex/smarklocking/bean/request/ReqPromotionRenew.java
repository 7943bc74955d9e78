/*
 * Holds the same device fields and literal defaults as ReqPromotionBegin, plus a token. The
 * constructor fills the device model from Build.BRAND and joins several Build fields into the
 * system description. The device code and token stay null until their setters run, and every
 * field, including those taken from Build, can be overwritten afterwards.
 */
package com.melnonex.smarklocking.bean.request;

import android.os.Build;

public final class ReqPromotionRenew {
    private String device_code;
    /**
     * Has no default and is not filled from Build; it is null until setToken is called.
     */
    private String token;
    private String user_code = "Andr00000000007";
    private String version = "1.0.3.4";
    private String device_model;
    private String system_info;

    public ReqPromotionRenew() {
        this.device_model = Build.BRAND;
        // The string starts with Build.VERSION.BASE_OS only on API 23 (M) or higher, since that
        // field is missing below it. That gives seven '-'-separated parts ending in the SDK level,
        // e.g. ending in -24; older devices get six parts, e.g. ending in -21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.system_info = Build.VERSION.BASE_OS + '-' + Build.BRAND + '-' + Build.BOARD + '-' + Build.ID + '-' + Build.HOST + '-' + Build.DEVICE + '-' + Build.VERSION.SDK_INT;
        } else {
            this.system_info = Build.BRAND + '-' + Build.BOARD + '-' + Build.ID + '-' + Build.HOST + '-' + Build.DEVICE + '-' + Build.VERSION.SDK_INT;
        }
    }

    public final String getDevice_code() {
        return this.device_code;
    }

    public final String getDevice_model() {
        return this.device_model;
    }

    public final String getSystem_info() {
        return this.system_info;
    }

    public final String getToken() {
        return this.token;
    }

    public final String getUser_code() {
        return this.user_code;
    }

    public final String getVersion() {
        return this.version;
    }

    public final void setDevice_code(String device_code) {
        this.device_code = device_code;
    }

    public final void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public final void setSystem_info(String system_info) {
        this.system_info = system_info;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    public final void setVersion(String version) {
        this.version = version;
    }
}
