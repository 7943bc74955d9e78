/*
 * Gson-mapped envelope of code, msg and data that both observers consume.
 */
package com.core.network;

import com.google.gson.annotations.SerializedName;

public final class BaseResponse<T> {

    /**
     * Gson uses the alternate names only when reading, so {"Error_Code":500,"Error":"x"} fills
     * code 500 and msg "x". Writing always uses the value names, and an absent code stays null.
     */
    @SerializedName(value = "code", alternate = {"Error_Code"})
    private Integer code;

    @SerializedName(value = "msg", alternate = {"Error"})
    private String msg;

    @SerializedName(value = "data", alternate = {"Data"})
    private T data;

    public final Integer getCode() {
        return code;
    }

    public final void setCode(Integer code) {
        this.code = code;
    }

    public final String getMsg() {
        return msg;
    }

    public final void setMsg(String msg) {
        this.msg = msg;
    }

    public final T getData() {
        return data;
    }

    public final void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BaseResponse(code=" + code + ", msg=" + msg + ", data=" + data + ')';
    }
}
