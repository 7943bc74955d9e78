/*
 * Mutable holder for four strings: a device app version, a device code, a terminal id and a token,
 * each changed only through its setter.
 */
package com.melnonex.smarklocking.bean.web;

public final class CallbackTokenBean {

    private String deviceAppVersion;

    private String deviceCode;

    private String terminalId;

    /**
     * Starts as null, and the setter accepts null or empty values alike, so callers must check
     * before use.
     */
    private String token;

    public final String getDeviceAppVersion() {
        return deviceAppVersion;
    }

    public final String getDeviceCode() {
        return deviceCode;
    }

    public final String getTerminalId() {
        return terminalId;
    }

    public final String getToken() {
        return token;
    }

    public final void setDeviceAppVersion(String deviceAppVersion) {
        this.deviceAppVersion = deviceAppVersion;
    }

    public final void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public final void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public final void setToken(String token) {
        this.token = token;
    }
}
