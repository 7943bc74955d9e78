// Stand-in for XPopup (com.lxj.xpopup), not served on Maven Central: only the members the app
// calls, handing the work to Android. PopupInfo holds the options a XPopup.Builder collected.
package com.lxj.xpopup.core;

/** The options of one popup, filled by {@link com.lxj.xpopup.XPopup.Builder}. */
public class PopupInfo {
    public Boolean isDismissOnBackPressed = Boolean.TRUE;
    public Boolean isDismissOnTouchOutside = Boolean.TRUE;
    public Boolean autoOpenSoftInput = Boolean.FALSE;
    public Boolean hasShadowBg = Boolean.TRUE;
    /** Kept for callers; the stand-in has no drag gesture. */
    public boolean enableDrag = true;
    public boolean isDestroyOnDismiss = false;
}
