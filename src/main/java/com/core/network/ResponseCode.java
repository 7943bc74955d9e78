/*
 * Codes compared with BaseResponse codes and HTTP statuses in the observers.
 */
package com.core.network;

/**
 * Description: 响应码
 */
public final class ResponseCode {

    public static final ResponseCode INSTANCE = new ResponseCode();

    /**
     * The only code BaseObserver treats as success.
     */
    public static final int CODE_SUCCESS = 200;                 // 请求成功
    public static final int CODE_UNAUTHORIZED = 401;            // 未授权无权操作
    public static final int CODE_UNAUTHORIZED2 = 403;           // 请求被拒绝
    public static final int CODE_NOT_FOUND = 404;               // 资源不存在
    public static final int CODE_FORBIDDEN = 410;
    public static final int CODE_DEVICE_ERROR = 414;            // 设备异常
    public static final int CODE_SMS_TIMEOUT = 411;
    public static final int CODE_SMS_ERROR = 413;               // 验证码错误
    public static final int CODE_BAD_GATEWAY = 502;             // 请求失败
    /**
     * Given to onFailure for errors with no HTTP status; it lies outside the HTTP range, so it
     * cannot be mistaken for a real status.
     */
    public static final int CODE_ERROR = 10000;                 // 请求失败
    public static final int CODE_SYSTEM_ERROR = 500;            // 系统异常
    public static final int CODE_GATEWAY_TIMEOUT =  504;        // 网关超时

    private ResponseCode() {
    }
}
