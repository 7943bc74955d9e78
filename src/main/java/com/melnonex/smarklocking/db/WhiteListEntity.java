/*
 * Holds one whitelisted app's display name and icon text beside its package name, the same kind of
 * value LBSAccessibilityService stores under TOP_WINDOW.
 */
package com.melnonex.smarklocking.db;

/** One whitelisted app; key is {@code identity} (package name). Table WHITE_LIST_ENTITY. */
public class WhiteListEntity {

    /**
     * Because this is the key, each package name can appear only once.
     */
    private String identity;
    private String name;
    private String icon;

    public WhiteListEntity() {
    }

    public WhiteListEntity(String identity, String name, String icon) {
        this.identity = identity;
        this.name = name;
        this.icon = icon;
    }

    public String getIdentity() {
        return this.identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
