/*
 * The setters store settings before the popup is shown. onCreate copies them into the title, the
 * labels and two SingleWheelViews; fields are read only there, so setter calls after the popup is
 * built do not change it. Confirm reports each wheel's index and text to the listener, and cancel
 * reaches the listener as well; in both cases the listener decides whether to dismiss. Without a
 * listener, both buttons only close the popup.
 */
package com.melnonex.smarklocking.ui.widget;

import android.content.Context;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.melnonex.smarklocking.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup with two wheels side by side, each followed by its label (e.g. hours and minutes).
 * The listener gets both picks on confirm and closes the picker.
 */
public class DoublePicker extends BottomPopupView {
    /**
     * The popup keeps its own copies, so later changes to the caller's lists do not reach the
     * wheels.
     */
    private final List<String> firstItems = new ArrayList<>();
    private final List<String> secondItems = new ArrayList<>();
    private String title;
    private String firstLabel;
    private String secondLabel;
    private int firstIndex;
    private int secondIndex;
    private PickerListener listener;

    public interface PickerListener {
        void onCancel();

        void onConfirm(int firstIndex, String first, int secondIndex, String second);
    }

    public DoublePicker(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.widget_double_picker;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabels(String firstLabel, String secondLabel) {
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
    }

    /**
     * A null list leaves that side empty, and confirm then only dismisses.
     */
    public void setItems(List<String> firstItems, List<String> secondItems) {
        this.firstItems.clear();
        this.secondItems.clear();
        if (firstItems != null) {
            this.firstItems.addAll(firstItems);
        }
        if (secondItems != null) {
            this.secondItems.addAll(secondItems);
        }
    }

    /**
     * Out-of-range indexes are clamped by the wheels; with 5 items, index 9 selects the last one.
     */
    public void setCurrentIndexes(int firstIndex, int secondIndex) {
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
    }

    public void setOnPickListener(PickerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ((TextView) findViewById(R.id.tvPickerTitle)).setText(title);
        ((TextView) findViewById(R.id.tvFirstLabel)).setText(firstLabel);
        ((TextView) findViewById(R.id.tvSecondLabel)).setText(secondLabel);
        SingleWheelView first = findViewById(R.id.wheelFirst);
        SingleWheelView second = findViewById(R.id.wheelSecond);
        first.setItems(firstItems);
        first.setCurrentItem(firstIndex);
        second.setItems(secondItems);
        second.setCurrentItem(secondIndex);
        findViewById(R.id.tvPickerCancel).setOnClickListener(v -> {
            if (listener != null) {
                // With a listener set, cancel does not dismiss here.
                listener.onCancel();
            } else {
                dismiss();
            }
        });
        findViewById(R.id.tvPickerConfirm).setOnClickListener(v -> {
            // Both wheels must have items; an empty wheel has no text, so confirm then just closes
            // the popup.
            if (listener != null && !firstItems.isEmpty() && !secondItems.isEmpty()) {
                listener.onConfirm(first.getCurrentItem(), first.getCurrentText(),
                        second.getCurrentItem(), second.getCurrentText());
            } else {
                dismiss();
            }
        });
    }
}
