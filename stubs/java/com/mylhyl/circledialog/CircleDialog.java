// Stand-in for CircleDialog (com.mylhyl.circledialog), not served on Maven Central: only the
// members the app calls, handing the work to Android (an AlertDialog in a DialogFragment).
package com.mylhyl.circledialog;

import androidx.fragment.app.FragmentManager;

import com.mylhyl.circledialog.view.listener.OnButtonClickListener;

public final class CircleDialog {

    private CircleDialog() {
    }

    public static class Builder {
        private final BaseCircleDialog dialog = new BaseCircleDialog();

        public Builder() {
        }

        public Builder setTitle(String title) {
            dialog.title = title;
            return this;
        }

        public Builder setText(String text) {
            dialog.text = text;
            return this;
        }

        public Builder setPositive(String text, OnButtonClickListener listener) {
            dialog.positiveText = text;
            dialog.positiveListener = listener;
            return this;
        }

        public Builder setNegative(String text, OnButtonClickListener listener) {
            dialog.negativeText = text;
            dialog.negativeListener = listener;
            return this;
        }

        public BaseCircleDialog show(FragmentManager manager) {
            dialog.show(manager, "circleDialog");
            return dialog;
        }
    }
}
