// Stand-in for CircleDialog (com.mylhyl.circledialog), not served on Maven Central: only the
// members the app calls. Hears a dialog button.
package com.mylhyl.circledialog.view.listener;

import android.view.View;

public interface OnButtonClickListener {
    /** Returns true to close the dialog, false to keep it open. */
    boolean onClick(View v);
}
