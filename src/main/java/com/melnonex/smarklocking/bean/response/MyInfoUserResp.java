/*
 * Holds one user record as seven String fields with plain getters and setters and no validation,
 * so each value is stored exactly as set and unset ones read as null.
 */
package com.melnonex.smarklocking.bean.response;

public final class MyInfoUserResp {
    private String createTime;

    private String id;

    /**
     * Stored as a string, which keeps any leading zeros or plus sign that a numeric type would
     * drop.
     */
    private String phoneNumber;

    /**
     * role and status are free text; the setters accept any string, so checking for a known value
     * is left to the caller.
     */
    private String role;

    private String source;

    private String status;

    private String username;

    public final String getCreateTime() {
        return this.createTime;
    }

    public final String getId() {
        return this.id;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final String getRole() {
        return this.role;
    }

    public final String getSource() {
        return this.source;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getUsername() {
        return this.username;
    }

    public final void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public final void setRole(String role) {
        this.role = role;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setUsername(String username) {
        this.username = username;
    }
}
