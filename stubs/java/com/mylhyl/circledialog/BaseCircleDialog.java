// Stand-in for CircleDialog (com.mylhyl.circledialog), not served on Maven Central: only the
// members the app calls, handing the work to Android. A DialogFragment showing an AlertDialog with
// the title, text and buttons the CircleDialog.Builder collected.
package com.mylhyl.circledialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.mylhyl.circledialog.view.listener.OnButtonClickListener;

public class BaseCircleDialog extends DialogFragment {

    String title;
    String text;
    String positiveText;
    OnButtonClickListener positiveListener;
    String negativeText;
    OnButtonClickListener negativeListener;

    public BaseCircleDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(text);
        // The listeners are set after showing, so a listener returning false keeps the dialog open.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, null);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> {
            bind(dialog.getButton(AlertDialog.BUTTON_POSITIVE), positiveListener);
            bind(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), negativeListener);
        });
        return dialog;
    }

    private void bind(Button button, OnButtonClickListener listener) {
        if (button == null) {
            return;
        }
        button.setOnClickListener((View v) -> {
            if (listener == null || listener.onClick(v)) {
                dismissAllowingStateLoss();
            }
        });
    }
}
