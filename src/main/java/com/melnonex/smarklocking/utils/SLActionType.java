/*
 * Singleton holder for a single action-type string constant, STARTUP.
 */
package com.melnonex.smarklocking.utils;

public final class SLActionType {
    public static final SLActionType INSTANCE = new SLActionType();
    public static final String STARTUP = "STARTUP";

    private SLActionType() {}
}
