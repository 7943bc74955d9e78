/*
 * The setters store settings before the popup is shown. onCreate appends the label to each item
 * and hands the resulting texts to a SingleWheelView. Confirm passes the wheel's index and labeled
 * text to the CommonPickerListener, and cancel goes to its onCancel. The popup closes itself only
 * when no listener is set.
 */
package com.melnonex.smarklocking.ui.widget;

import android.content.Context;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopupext.listener.CommonPickerListener;
import com.melnonex.smarklocking.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup with one wheel. Each item is shown followed by the label (e.g. "50分"), and that
 * text is what the listener gets on confirm. The listener closes the picker.
 */
public class SinglePicker extends BottomPopupView {
    private final List<String> items = new ArrayList<>();
    private String title;
    private String label;
    private int selectedIndex;
    private CommonPickerListener listener;

    public SinglePicker(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.widget_single_picker;
    }

    public void setItems(List<String> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setListener(CommonPickerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tvTitle = findViewById(R.id.tvPickerTitle);
        tvTitle.setText(title);
        List<String> shown = new ArrayList<>();
        for (String item : items) {
            // A null label leaves items unchanged; items "30" and "40" with label "min" become
            // "30min" and "40min".
            shown.add(label == null ? item : item + label);
        }
        SingleWheelView wheel = findViewById(R.id.wheelPicker);
        wheel.setItems(shown);
        // The wheel clamps an out-of-range index, so 7 on three items selects the third.
        wheel.setCurrentItem(selectedIndex);
        findViewById(R.id.tvPickerCancel).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            } else {
                dismiss();
            }
        });
        findViewById(R.id.tvPickerConfirm).setOnClickListener(v -> {
            // An empty list has no text to report, so confirm only closes the popup.
            if (listener != null && !shown.isEmpty()) {
                listener.onItemSelected(wheel.getCurrentItem(), wheel.getCurrentText());
            } else {
                dismiss();
            }
        });
    }
}
