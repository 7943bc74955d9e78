/*
 * Pairs a permission string with an owned flag.
 */
package com.melnonex.smarklocking.bean.response;

public final class ReqTerminalPermissionInfo {
    /**
     * Defaults to true, so an entry built without setOwned counts as owned; being primitive, it
     * can never be null.
     */
    private boolean owned = true;
    private String permission;

    public final boolean getOwned() {
        return this.owned;
    }

    public final String getPermission() {
        return this.permission;
    }

    public final void setOwned(boolean owned) {
        this.owned = owned;
    }

    public final void setPermission(String permission) {
        this.permission = permission;
    }
}
