/*
 * Mutable holder for a code, a message, a path and a result string, each read and written through
 * plain accessors that do no checks.
 */
package com.melnonex.smarklocking.bean.web;

public final class CallbackBean {

    /**
     * Boxed Integer, so it stays null until set, and unboxing it to an int before then throws.
     */
    private Integer code;

    private String msg;

    private String path;

    private String result;

    public final Integer getCode() {
        return code;
    }

    public final String getMsg() {
        return msg;
    }

    public final String getPath() {
        return path;
    }

    public final String getResult() {
        return result;
    }

    public final void setCode(Integer code) {
        this.code = code;
    }

    public final void setMsg(String msg) {
        this.msg = msg;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setResult(String result) {
        this.result = result;
    }
}
