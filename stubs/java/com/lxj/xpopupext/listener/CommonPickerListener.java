// Stand-in for XPopupExt (com.lxj.xpopupext), not served on Maven Central: only the listener the
// app's own single-item pickers report to.
package com.lxj.xpopupext.listener;

public interface CommonPickerListener {
    /** The picker was closed without a choice. */
    void onCancel();

    /** The item at {@code index}, whose text is {@code data}, was chosen. */
    void onItemSelected(int index, String data);
}
