/*
 * Holds the fields of an unlock record: a start time string and four Integer values for configured
 * use time, goal, status and unlock rule. All five start as null and change only through their
 * setters. The boxed Integer type lets a field stay null rather than defaulting to zero.
 */
package com.melnonex.smarklocking.bean.request;

public final class ReqUnlockRecord {
    private Integer configUseTime;
    private Integer goal;
    /**
     * Stored as a plain string, so its format is whatever the caller puts in.
     */
    private String startTime;
    private Integer status;
    private Integer unlockRule;

    public final Integer getConfigUseTime() {
        return this.configUseTime;
    }

    public final Integer getGoal() {
        return this.goal;
    }

    public final String getStartTime() {
        return this.startTime;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final Integer getUnlockRule() {
        return this.unlockRule;
    }

    public final void setConfigUseTime(Integer configUseTime) {
        this.configUseTime = configUseTime;
    }

    public final void setGoal(Integer goal) {
        this.goal = goal;
    }

    public final void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }

    public final void setUnlockRule(Integer unlockRule) {
        this.unlockRule = unlockRule;
    }
}
