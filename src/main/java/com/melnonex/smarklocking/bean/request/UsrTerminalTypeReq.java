package com.melnonex.smarklocking.bean.request;

/**
 * Pairs an id with a controller string; both stay null until their setters are called, with no
 * default given.
 */
public final class UsrTerminalTypeReq {
    private String controller;
    private String id;

    public final String getController() {
        return this.controller;
    }

    public final String getId() {
        return this.id;
    }

    public final void setController(String controller) {
        this.controller = controller;
    }

    public final void setId(String id) {
        this.id = id;
    }
}
