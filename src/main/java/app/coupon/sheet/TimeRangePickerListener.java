/*
 * Receives the confirmed hour and minute from the two-wheel picker that
 * LockTimeOptionSheet.showTimePicker opens. The title it was built with decides whether the values
 * become the sheet's start fields or its end fields. Each value is stored through the sheet's
 * setters and shown in the matching text view, so that onConfirmClick and the next preselection in
 * the sheet both see it. Both confirm and cancel dismiss the picker held in the sheet's
 * doublePicker field.
 */
package app.coupon.sheet;

import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.melnonex.smarklocking.ui.widget.DoublePicker;

import app.ui.styleables.ViewIds;

import kotlin.jvm.internal.Intrinsics;

/**
 * Writes the picked start or end time back into the sheet.
 */
public final class TimeRangePickerListener implements DoublePicker.PickerListener {

    /**
     * The picker title, which is compared with the start title that onStartTimeClick passes.
     */
    public final String title;
    public final LockTimeOptionSheet sheet;

    public TimeRangePickerListener(String title, LockTimeOptionSheet sheet) {
        this.title = title;
        this.sheet = sheet;
    }

    @Override
    public void onCancel() {
        BottomPopupView doublePicker = LockTimeOptionSheet.getDoublePicker(sheet);
        if (doublePicker != null) {
            doublePicker.dismiss();
        }
    }

    @Override
    public void onConfirm(int hourIndex, String hour, int minuteIndex, String minute) {
        View view;
        // Only an exact match with the start title writes the start fields. Every other title,
        // including the one from onEndTimeClick, writes the end fields.
        if (Intrinsics.areEqual(title, "开始时间")) {
            LockTimeOptionSheet.setStartHour(sheet, hour);
            view = sheet.getView();
            TextView startHourView = view != null ? view.findViewById(ViewIds.tvStartHour) : null;

            if (startHourView != null) {
                startHourView.setText(hour);
            }

            LockTimeOptionSheet.setStartMinute(sheet, minute);
            view = sheet.getView();
            TextView startMinuteView = view != null ? view.findViewById(ViewIds.tvStartMinute) : null;

            if (startMinuteView != null) {
                startMinuteView.setText(minute);
            }
        } else {
            LockTimeOptionSheet.setEndHour(sheet, hour);
            view = sheet.getView();
            TextView endHourView = view != null ? view.findViewById(ViewIds.tvEndHour) : null;
            if (endHourView != null) {
                endHourView.setText(hour);
            }

            LockTimeOptionSheet.setEndMinute(sheet, minute);
            view = sheet.getView();
            TextView endMinuteView = view != null ? view.findViewById(ViewIds.tvEndMinute) : null;
            if (endMinuteView != null) {
                endMinuteView.setText(minute);
            }
        }

        // Dismisses the current picker after the values are written, the same way onCancel does.
        BottomPopupView doublePicker = LockTimeOptionSheet.getDoublePicker(sheet);
        if (doublePicker != null) {
            doublePicker.dismiss();
        }
    }

}
