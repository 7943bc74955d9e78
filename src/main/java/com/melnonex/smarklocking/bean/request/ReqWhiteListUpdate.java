package com.melnonex.smarklocking.bean.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries a list of identity strings, a release value and a terminal id. The identity list starts
 * empty and release starts at 1, so only the terminal id is null on a new object.
 */
public final class ReqWhiteListUpdate {
    private List<String> identity = new ArrayList<>();
    private Integer release = 1;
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

    /**
     * Replaces the list reference, so the starting empty list is lost and null can be stored.
     */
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
