/*
 * Collects request fields from fixed defaults and from the running device. The user code and
 * version start with literal values, and the constructor reads the device model and a system
 * description from android.os.Build. The device code stays null until setDevice_code is called.
 * Every field has a setter, so any of these values, including the ones taken from Build, can be
 * replaced after construction.
 */
package com.melnonex.smarklocking.bean.request;

import android.os.Build;

public final class ReqPromotionBegin {
    /**
     * Literal default kept unless setUser_code replaces it; ReqPromotionRenew starts with the same
     * value.
     */
    private String user_code = "Andr00000000007";
    private String device_code;
    private String version = "1.0.3.4";
    private String device_model;
    private String system_info;

    public ReqPromotionBegin() {
        this.device_model = Build.BRAND;
        // Build.VERSION.BASE_OS exists only from API 23 (M). On API 23 or higher the string has
        // seven '-'-separated parts, starting with BASE_OS and ending in the SDK level, e.g.
        // ending in -23; below that the same fields give six parts, e.g. ending in -21.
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

    public final void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    public final void setVersion(String version) {
        this.version = version;
    }
}
