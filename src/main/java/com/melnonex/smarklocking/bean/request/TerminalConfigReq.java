package com.melnonex.smarklocking.bean.request;

/**
 * Holds a terminal's birthday, controller, gender, head image and remark. Every field starts as
 * null. Gender is a boxed Integer here so it can stay unset, unlike UsrTerminalReq, whose gender
 * is a primitive int that starts at 2.
 */
public final class TerminalConfigReq {
    private String birthday;
    private String controller;
    private Integer gender;
    private String headImg;
    private String remark;

    public final String getBirthday() {
        return this.birthday;
    }

    public final String getController() {
        return this.controller;
    }

    public final Integer getGender() {
        return this.gender;
    }

    public final String getHeadImg() {
        return this.headImg;
    }

    public final String getRemark() {
        return this.remark;
    }

    public final void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public final void setController(String controller) {
        this.controller = controller;
    }

    public final void setGender(Integer gender) {
        this.gender = gender;
    }

    public final void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }
}
