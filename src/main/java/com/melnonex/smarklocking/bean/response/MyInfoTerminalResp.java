/*
 * Holds one terminal record as mutable String fields, each with a plain getter and setter that
 * store and return values unchanged. createTime, lastLoginTime, deleted, gender and the ids are
 * all text, so comparisons or date arithmetic need parsing by the caller, and any field left unset
 * reads as null.
 */
package com.melnonex.smarklocking.bean.response;

public final class MyInfoTerminalResp {
    private String birthday;

    private String controller;

    /**
     * Kept as an unparsed string; the setter enforces no format.
     */
    private String createTime;

    /**
     * Stored as text rather than a boolean, so callers must compare the string themselves; null
     * means it was never set.
     */
    private String deleted;

    private String deviceCode;

    private String deviceModel;

    private String gender;

    private String headImg;

    /**
     * Both id and userId are strings here, unlike the Long ids in ReqErrorQuestion, so passing one
     * to the other needs a conversion such as Long.parseLong, which throws NumberFormatException
     * on non-numeric text.
     */
    private String id;

    private String lastLoginTime;

    private String platform;

    private String remark;

    private String systemInfo;

    private String userId;

    /**
     * Every getter returns the stored reference directly, with no default put in place of null.
     */
    public final String getBirthday() {
        return this.birthday;
    }

    public final String getController() {
        return this.controller;
    }

    public final String getCreateTime() {
        return this.createTime;
    }

    public final String getDeleted() {
        return this.deleted;
    }

    public final String getDeviceCode() {
        return this.deviceCode;
    }

    public final String getDeviceModel() {
        return this.deviceModel;
    }

    public final String getGender() {
        return this.gender;
    }

    public final String getHeadImg() {
        return this.headImg;
    }

    public final String getId() {
        return this.id;
    }

    public final String getLastLoginTime() {
        return this.lastLoginTime;
    }

    public final String getPlatform() {
        return this.platform;
    }

    public final String getRemark() {
        return this.remark;
    }

    public final String getSystemInfo() {
        return this.systemInfo;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public final void setController(String controller) {
        this.controller = controller;
    }

    public final void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public final void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public final void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public final void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public final void setGender(String gender) {
        this.gender = gender;
    }

    public final void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public final void setPlatform(String platform) {
        this.platform = platform;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final void setSystemInfo(String systemInfo) {
        this.systemInfo = systemInfo;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }
}
