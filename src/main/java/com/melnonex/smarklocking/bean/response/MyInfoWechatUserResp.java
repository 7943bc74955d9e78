/*
 * Holds a wechat-user record as twelve String fields with plain getters and setters, storing each
 * value unchanged and returning null for anything never set. Like the member and terminal records
 * it carries a userId string, so callers can match these records by comparing strings.
 */
package com.melnonex.smarklocking.bean.response;

public final class MyInfoWechatUserResp {
    private String channelNo;

    private String city;

    private String country;

    private String createTime;

    /**
     * Holds the string as given; it is not checked or parsed as a URL.
     */
    private String headimgurl;

    private String id;

    private String nickname;

    /**
     * Held as one String rather than a collection; the setter does no splitting or parsing.
     */
    private String privilege;

    private String province;

    /**
     * sex is text, not a number or enum, so the setter accepts any string.
     */
    private String sex;

    /**
     * Both timestamps stay as unparsed strings with no format enforced.
     */
    private String updateTime;

    private String userId;

    public final String getChannelNo() {
        return this.channelNo;
    }

    public final String getCity() {
        return this.city;
    }

    public final String getCountry() {
        return this.country;
    }

    public final String getCreateTime() {
        return this.createTime;
    }

    public final String getHeadimgurl() {
        return this.headimgurl;
    }

    public final String getId() {
        return this.id;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final String getPrivilege() {
        return this.privilege;
    }

    public final String getProvince() {
        return this.province;
    }

    public final String getSex() {
        return this.sex;
    }

    public final String getUpdateTime() {
        return this.updateTime;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public final void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    public final void setProvince(String province) {
        this.province = province;
    }

    public final void setSex(String sex) {
        this.sex = sex;
    }

    public final void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }
}
