/*
 * Holds a terminal's id, nickname, birthday, head image and gender. The string fields start as
 * null. Gender is a primitive int that starts at 2 and can never be null, so getGender returns 2
 * when setGender was never called.
 */
package com.melnonex.smarklocking.bean.request;

public final class UsrTerminalReq {
    private String birthday;
    private int gender = 2;
    private String headImg;
    private String id;
    private String nickname;

    public final String getBirthday() {
        return this.birthday;
    }

    public final int getGender() {
        return this.gender;
    }

    public final String getHeadImg() {
        return this.headImg;
    }

    public final String getId() {
        return this.id;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public final void setGender(int gender) {
        this.gender = gender;
    }

    public final void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
