/*
 * Holds one member record as plain mutable fields, each read and written through its own getter
 * and setter with no checks or conversion. Every value except level is kept as a String, so
 * counts, limits and end times arrive as text, and any arithmetic or date handling must parse them
 * first.
 */
package com.melnonex.smarklocking.bean.response;

public final class MyInfoMemberResp {
    private String endTimeLevel2;

    private String endTimeLevel3;

    private String id;

    /**
     * Kept as text even though named as a number; the setter stores whatever string it gets,
     * including null or empty.
     */
    private String integralNum;

    /**
     * The only boxed numeric field; it starts null, and unboxing it to int while unset throws
     * NullPointerException.
     */
    private Integer level;

    private String lockedIntegral;

    private String maxQuestionLevel;

    private String maxSoftwareWhiteList;

    private String shareNum;

    private String subjectNum;

    private String userId;

    /**
     * Getters return the stored reference directly, so any field never set reads as null.
     */
    public final String getEndTimeLevel2() {
        return this.endTimeLevel2;
    }

    public final String getEndTimeLevel3() {
        return this.endTimeLevel3;
    }

    public final String getId() {
        return this.id;
    }

    public final String getIntegralNum() {
        return this.integralNum;
    }

    public final Integer getLevel() {
        return this.level;
    }

    public final String getLockedIntegral() {
        return this.lockedIntegral;
    }

    public final String getMaxQuestionLevel() {
        return this.maxQuestionLevel;
    }

    public final String getMaxSoftwareWhiteList() {
        return this.maxSoftwareWhiteList;
    }

    public final String getShareNum() {
        return this.shareNum;
    }

    public final String getSubjectNum() {
        return this.subjectNum;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setEndTimeLevel2(String endTimeLevel2) {
        this.endTimeLevel2 = endTimeLevel2;
    }

    public final void setEndTimeLevel3(String endTimeLevel3) {
        this.endTimeLevel3 = endTimeLevel3;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setIntegralNum(String integralNum) {
        this.integralNum = integralNum;
    }

    /**
     * Accepts null, which clears the level.
     */
    public final void setLevel(Integer level) {
        this.level = level;
    }

    public final void setLockedIntegral(String lockedIntegral) {
        this.lockedIntegral = lockedIntegral;
    }

    public final void setMaxQuestionLevel(String maxQuestionLevel) {
        this.maxQuestionLevel = maxQuestionLevel;
    }

    public final void setMaxSoftwareWhiteList(String maxSoftwareWhiteList) {
        this.maxSoftwareWhiteList = maxSoftwareWhiteList;
    }

    public final void setShareNum(String shareNum) {
        this.shareNum = shareNum;
    }

    public final void setSubjectNum(String subjectNum) {
        this.subjectNum = subjectNum;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }
}
