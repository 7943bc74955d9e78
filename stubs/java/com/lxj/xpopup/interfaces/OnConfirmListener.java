// Stand-in for XPopup (com.lxj.xpopup), not served on Maven Central: only the members the app
// calls. Hears the confirm button of a ConfirmPopupView.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
