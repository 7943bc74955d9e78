/*
 * Groups member, terminal, user and wechat-user records behind getters only; with no setters or
 * value-taking constructor here, any part may read as null, so callers should check each.
 */
package com.melnonex.smarklocking.bean.response;

public final class MyInfoResp {
    private MyInfoMemberResp memberInfo;

    private MyInfoTerminalResp terminal;

    private MyInfoUserResp user;

    private MyInfoWechatUserResp wechatUser;

    public final MyInfoMemberResp getMemberInfo() {
        return this.memberInfo;
    }

    public final MyInfoTerminalResp getTerminal() {
        return this.terminal;
    }

    public final MyInfoUserResp getUser() {
        return this.user;
    }

    public final MyInfoWechatUserResp getWechatUser() {
        return this.wechatUser;
    }
}
