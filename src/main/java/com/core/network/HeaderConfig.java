/*
 * Process-wide holder for the values that InterceptorUtil copies into request headers. The fields
 * are static, so INSTANCE only gives access to them. A null field means that header is left out.
 */
package com.core.network;

/**
 * Description: 服务端接口header
 */
public final class HeaderConfig {
    public static final HeaderConfig INSTANCE = new HeaderConfig();

    /**
     * 需要传的header
     */
    private static String Authorization;        // 用户鉴权token
    private static String DeviceCode;           // 安卓唯一标识
    private static String TerminalId;           // 安卓唯一标识
    private static String DeviceApVersion;      // 版本号

    private HeaderConfig() {
    }

    public final String getAuthorization() {
        return Authorization;
    }

    public final String getDeviceCode() {
        return DeviceCode;
    }

    public final String getTerminalId() {
        return TerminalId;
    }

    public final String getDeviceApVersion() {
        return DeviceApVersion;
    }

    public final void setAuthorization(String value) {
        Authorization = value;
    }

    public final void setDeviceCode(String value) {
        DeviceCode = value;
    }

    public final void setTerminalId(String value) {
        TerminalId = value;
    }

    public final void setDeviceApVersion(String value) {
        DeviceApVersion = value;
    }

    /**
     * After reset(), the interceptor sends only Content-Type and Device-Type.
     */
    public final void reset() {
        Authorization = null;
        DeviceCode = null;
        TerminalId = null;
        DeviceApVersion = null;
    }
}
