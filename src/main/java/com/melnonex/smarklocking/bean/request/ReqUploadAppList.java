/*
 * Describes one app entry by name, identity, icon and boot path, and serves as the element type of
 * ReqUpdateAppList's add list. It can be built empty and filled through setters, or built in one
 * step with the four-argument constructor.
 */
package com.melnonex.smarklocking.bean.request;

public final class ReqUploadAppList {
    private String bootPath;
    private String icon;
    private String identity;
    private String name;

    public ReqUploadAppList(){

    }

    public final String getBootPath() {
        return this.bootPath;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final String getIdentity() {
        return this.identity;
    }

    public final String getName() {
        return this.name;
    }

    public final void setBootPath(String bootPath) {
        this.bootPath = bootPath;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

    public final void setIdentity(String identity) {
        this.identity = identity;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * The argument order is name, identity, icon, bootPath, which differs from the field order
     * above. Callers must follow this order, since all four are strings and a swap would still
     * compile.
     */
    public ReqUploadAppList(String name, String identity, String icon, String bootPath) {
        this.name = name;
        this.identity = identity;
        this.icon = icon;
        this.bootPath = bootPath;
    }
}
