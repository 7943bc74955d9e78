/*
 * Wraps a list of permission entries.
 */
package com.melnonex.smarklocking.bean.response;

import java.util.ArrayList;
import java.util.List;

public final class ReqTerminalPermission {
    /**
     * Starts empty, so it reads non-null unless null is set; the getter returns the live list, so
     * caller edits change this object.
     */
    private List<ReqTerminalPermissionInfo> terminalPermissions = new ArrayList<>();

    public final List<ReqTerminalPermissionInfo> getTerminalPermissions() {
        return this.terminalPermissions;
    }

    public final void setTerminalPermissions(List<ReqTerminalPermissionInfo> terminalPermissions) {
        this.terminalPermissions = terminalPermissions;
    }
}
