/*
 * Holds one process-wide boolean flag in a static field, starting false, read and written through
 * the singleton's getter and setter.
 */
package com.melnonex.smarklocking.utils;

public final class ParamsUtil {
    public static final ParamsUtil INSTANCE = new ParamsUtil();
    public static boolean STATUS_PSD_DIALOG = false;

    private ParamsUtil() {}

    public final boolean getSTATUS_PSD_DIALOG() {
        return STATUS_PSD_DIALOG;
    }

    public final void setSTATUS_PSD_DIALOG(boolean b) {
        STATUS_PSD_DIALOG = b;
    }
}
