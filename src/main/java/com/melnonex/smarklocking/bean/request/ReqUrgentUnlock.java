/*
 * Holds a start time string and an Integer status; both stay null until their setters are called.
 */
package com.melnonex.smarklocking.bean.request;

public final class ReqUrgentUnlock {
    private String startTime;
    private Integer status;

    public final String getStartTime() {
        return this.startTime;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }
}
