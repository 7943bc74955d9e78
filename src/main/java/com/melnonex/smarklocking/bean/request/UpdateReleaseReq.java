/*
 * Has the same three fields as ReqWhiteListUpdate (identity list, release and terminal id) but no
 * defaults. All three are null until set, so an object on which setIdentity is never called holds
 * a null list, not an empty one.
 */
package com.melnonex.smarklocking.bean.request;

import java.util.List;

public final class UpdateReleaseReq {
    private List<String> identity;
    private Integer release;
    private String terminalId;

    public final List<String> getIdentity() {
        return this.identity;
    }

    public final Integer getRelease() {
        return this.release;
    }

    public final String getTerminalId() {
        return this.terminalId;
    }

    public final void setIdentity(List<String> identity) {
        this.identity = identity;
    }

    public final void setRelease(Integer release) {
        this.release = release;
    }

    public final void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }
}
