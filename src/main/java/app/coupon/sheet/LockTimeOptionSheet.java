/*
 * A dialog that collects one lock period (a day type, a start time and an end time) and hands it
 * to a LockTimeListener. Companion.newInstance stores the existing periods in the arguments and
 * shows the dialog. onViewCreated wires the clicks and reads those periods back. The day-type and
 * time clicks open XPopup pickers, and DayTypePickerListener and TimeRangePickerListener write the
 * picks back into this sheet's fields and text views through the static accessors. onConfirmClick
 * validates those fields against the existing periods before it dismisses and reports the new
 * period.
 */
package app.coupon.sheet;

import com.lxj.xpopup.XPopup;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.LockTimeResp;
import com.melnonex.smarklocking.ui.widget.DoublePicker;
import com.melnonex.smarklocking.ui.widget.SinglePicker;

import app.ui.styleables.ViewIds;
import com.hjq.toast.ToastUtils;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 锁屏：锁屏时段设置
 */
public final class LockTimeOptionSheet extends DialogFragment {

    /**
     * Holds newInstance, which builds the sheet with its arguments and shows it.
     */
    public static final Companion companion = new Companion();

    /**
     * The day type as a 1-based picker position, set together with dayTypeName by
     * DayTypePickerListener. It is null until a day type is picked.
     */
    public Integer dayType;
    public String dayTypeName;
    /**
     * Two-digit strings such as "08", written by TimeRangePickerListener. onConfirmClick refuses
     * to continue while any of them is null or empty, and it joins each hour and minute into one
     * string.
     */
    public String startHour;
    public String startMinute;
    public String endHour;
    public String endMinute;
    /**
     * These lists are rebuilt each time a picker opens. While the day-type picker is open,
     * hourOptions holds the day-type labels.
     */
    public List<String> hourOptions;
    public List<String> minuteOptions;
    /**
     * The pickers currently shown. Each show call replaces them, and the listeners dismiss the
     * popup through these fields.
     */
    public SinglePicker singlePicker;
    public DoublePicker doublePicker;
    public LockTimeListener listener;
    /**
     * Wheel positions preselected when a time picker opens. They start at 0 and keep their last
     * value when the shown text matches no option.
     */
    public int startHourIndex;
    public int startMinuteIndex;
    public int endHourIndex;
    public int endMinuteIndex;
    /**
     * Existing lock periods from the arguments, used only for the per-type limit and the duplicate
     * check. The field stays null when no arguments were set.
     */
    public ArrayList<LockTimeResp> lockTimes;

    /**
     * These static accessors let DayTypePickerListener and TimeRangePickerListener read the
     * current pickers and write the selection fields.
     */
    public static final SinglePicker getSinglePicker(LockTimeOptionSheet sheet) {
        return sheet.singlePicker;
    }

    public static final DoublePicker getDoublePicker(LockTimeOptionSheet sheet) {
        return sheet.doublePicker;
    }

    public static final void setEndHour(LockTimeOptionSheet sheet, String endHour) {
        sheet.endHour = endHour;
    }

    public static final void setEndMinute(LockTimeOptionSheet sheet, String endMinute) {
        sheet.endMinute = endMinute;
    }

    public static final void setStartHour(LockTimeOptionSheet sheet, String startHour) {
        sheet.startHour = startHour;
    }

    public static final void setStartMinute(LockTimeOptionSheet sheet, String startMinute) {
        sheet.startMinute = startMinute;
    }

    public static final void setDayType(LockTimeOptionSheet sheet, Integer dayType) {
        sheet.dayType = dayType;
    }

    public static final void setDayTypeName(LockTimeOptionSheet sheet, String dayTypeName) {
        sheet.dayTypeName = dayTypeName;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Type 1 gives a full-width dialog. Because this runs on every start, the width is set
        // again each time the dialog becomes visible.
        setDialogWidth(1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view from onCreateView exists at this point, so the lookups through getView can find
        // the controls they attach to.
        bindClickListeners();
        loadLockTimes();
    }

    /**
     * Reads the list that Companion.newInstance stored under PARAM_DATA. Without arguments,
     * lockTimes stays null and onConfirmClick skips both checks against it.
     */
    public final void loadLockTimes() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            lockTimes = arguments.getParcelableArrayList("PARAM_DATA");
        }
    }

    /**
     * Attaches one click handler per control. A control that is missing from the layout is skipped
     * rather than causing a failure.
     */
    public final void bindClickListeners() {
        View view = getView();
        View closeView = view != null ? view.findViewById(ViewIds.btnClose) : null;
        if (closeView != null) {
            closeView.setOnClickListener(v -> onCloseClick(LockTimeOptionSheet.this, v));
        }

        View view2 = getView();
        TextView cancelView = view2 != null ? view2.findViewById(ViewIds.tvCancel) : null;
        if (cancelView != null) {
            cancelView.setOnClickListener(v -> onCancelClick(LockTimeOptionSheet.this, v));
        }

        View view3 = getView();
        TextView dayTypeView = view3 != null ? view3.findViewById(ViewIds.tvDayType) : null;
        if (dayTypeView != null) {
            dayTypeView.setOnClickListener(v -> onDayTypeClick(LockTimeOptionSheet.this, v));
        }

        View view4 = getView();
        LinearLayout startTimeView = view4 != null ? view4.findViewById(ViewIds.llStartTime) : null;
        if (startTimeView != null) {
            startTimeView.setOnClickListener(v -> onStartTimeClick(LockTimeOptionSheet.this, v));
        }

        View view5 = getView();
        LinearLayout endTimeView = view5 != null ? view5.findViewById(ViewIds.llEndTime) : null;
        if (endTimeView != null) {
            endTimeView.setOnClickListener(v -> onEndTimeClick(LockTimeOptionSheet.this, v));
        }

        View view6 = getView();
        TextView confirmView = view6 != null ? view6.findViewById(ViewIds.tvConfirm) : null;
        if (confirmView != null) {
            confirmView.setOnClickListener(v -> onConfirmClick(LockTimeOptionSheet.this, v));
        }
    }

    // 0: 80% of the screen width, 1: full width, otherwise 40%
    public final void setDialogWidth(int dialogType) {
        // Without an attached activity, the metrics stay zero, so type 0 and the other types would
        // set a width of 0. With widthPixels 1080, type 0 gives 864 and the other types give 432.
        if (getDialog() != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Activity activity = getActivity();
            if (activity != null) {
                WindowManager wm = activity.getWindowManager();
                Display d = wm != null ? wm.getDefaultDisplay() : null;
                if (d != null) {
                    d.getMetrics(displayMetrics);
                }
            }

            if (dialogType == 0) {
                Dialog dialog = getDialog();
                Window window = dialog != null ? dialog.getWindow() : null;
                if (window != null) {
                    window.setLayout((int) (displayMetrics.widthPixels * 0.8D), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            } else if (dialogType == 1) {
                Dialog dialog = getDialog();
                Window window = dialog != null ? dialog.getWindow() : null;
                if (window != null) {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            } else {
                Dialog dialog = getDialog();
                Window window = dialog != null ? dialog.getWindow() : null;
                if (window != null) {
                    window.setLayout((int) (displayMetrics.widthPixels * 0.4D), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window setup runs before inflation: a transparent background so that only the layout's
        // own drawing shows, the popup animation style, and dismissal on a touch outside the
        // dialog.
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog = getDialog();
        Window window2 = dialog != null ? dialog.getWindow() : null;
        if (window2 != null) {
            // FEATURE_NO_TITLE has to be requested before content is set, which
            // is why it sits in onCreateView.
            window2.requestFeature(Window.FEATURE_NO_TITLE);
        }

        dialog = getDialog();
        Window window3 = dialog != null ? dialog.getWindow() : null;
        if (window3 != null) {
            window3.setWindowAnimations(R.style.popup_window_anim);
        }

        dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
        }

        // Inflates without a parent; the DialogFragment places the returned view in its dialog.
        return inflater.inflate(R.layout.widget_lock_time, null, false);
    }

    public static final void onCloseClick(LockTimeOptionSheet this$0, View v) {
        this$0.dismiss();
    }

    public static final void onCancelClick(LockTimeOptionSheet this$0, View v) {
        this$0.dismiss();
    }

    public static final void onDayTypeClick(LockTimeOptionSheet this$0, View v) {
        // Four labels in picker order, where position 0 becomes dayType 1. The list goes into
        // hourOptions, which the time pickers overwrite when they open.
        this$0.hourOptions = new ArrayList<>(Arrays.asList("寒暑假", "节假日", "休息日", "工作日"));
        // Picker id 1 is the only id on which DayTypePickerListener stores a selection.
        this$0.showDayTypePicker("日期类型", 1, this$0.hourOptions);
    }

    public static final void onStartTimeClick(LockTimeOptionSheet this$0, View v) {
        this$0.hourOptions = new ArrayList<>();
        this$0.minuteOptions = new ArrayList<>();

        // Builds "00" to "23", so each position equals its hour: a shown start hour of "07"
        // selects position 7. If the shown text matches no option, startHourIndex keeps its
        // earlier value.
        for (int hour = 0; hour <= 23; hour++) {
            if (hour < 10) {
                this$0.hourOptions.add("0" + hour);
            } else {
                this$0.hourOptions.add(String.valueOf(hour));
            }

            // preselect the hour currently shown
            View root = this$0.getView();
            TextView hourView = root != null ? root.findViewById(ViewIds.tvStartHour) : null;
            CharSequence hourText = hourView != null ? hourView.getText() : null;
            if (Intrinsics.areEqual(hourText != null ? hourText.toString() : null, this$0.hourOptions.get(hour))) {
                this$0.startHourIndex = hour;
            }
        }

        // Twelve minute options in steps of 5, from "00" to "55", where the position is minute /
        // 5: "35" maps to position 7. A shown minute that is not a multiple of 5 matches nothing.
        for (int minute = 0; minute <= 55; minute += 5) {
            if (minute < 10) {
                this$0.minuteOptions.add("0" + minute);
            } else {
                this$0.minuteOptions.add(String.valueOf(minute));
            }

            // preselect the minute currently shown
            View root = this$0.getView();
            TextView minuteView = root != null ? root.findViewById(ViewIds.tvStartMinute) : null;
            CharSequence minuteText = minuteView != null ? minuteView.getText() : null;
            if (Intrinsics.areEqual(minuteText != null ? minuteText.toString() : null, this$0.minuteOptions.get(minute / 5))) {
                this$0.startMinuteIndex = minute / 5;
            }
        }

        // TimeRangePickerListener compares the title passed here to decide that the result is a
        // start time.
        this$0.showTimePicker("开始时间", "时", "分", this$0.hourOptions, this$0.minuteOptions, this$0.startHourIndex, this$0.startMinuteIndex);
    }

    /**
     * Mirrors onStartTimeClick but reads the end views and end indexes. It passes the end title,
     * and TimeRangePickerListener treats any title other than the start title as an end time.
     */
    public static final void onEndTimeClick(LockTimeOptionSheet this$0, View v) {
        this$0.hourOptions = new ArrayList<>();
        this$0.minuteOptions = new ArrayList<>();

        for (int hour = 0; hour <= 23; hour++) {
            if (hour < 10) {
                this$0.hourOptions.add("0" + hour);
            } else {
                this$0.hourOptions.add(String.valueOf(hour));
            }

            // preselect the hour currently shown
            View root = this$0.getView();
            TextView hourView = root != null ? root.findViewById(ViewIds.tvEndHour) : null;
            CharSequence hourText = hourView != null ? hourView.getText() : null;
            if (Intrinsics.areEqual(hourText != null ? hourText.toString() : null, this$0.hourOptions.get(hour))) {
                this$0.endHourIndex = hour;
            }
        }

        for (int minute = 0; minute <= 55; minute += 5) {
            if (minute < 10) {
                this$0.minuteOptions.add("0" + minute);
            } else {
                this$0.minuteOptions.add(String.valueOf(minute));
            }

            // preselect the minute currently shown
            View root = this$0.getView();
            TextView minuteView = root != null ? root.findViewById(ViewIds.tvEndMinute) : null;
            CharSequence minuteText = minuteView != null ? minuteView.getText() : null;
            if (Intrinsics.areEqual(minuteText != null ? minuteText.toString() : null, this$0.minuteOptions.get(minute / 5))) {
                this$0.endMinuteIndex = minute / 5;
            }
        }

        this$0.showTimePicker("结束时间", "时", "分", this$0.hourOptions, this$0.minuteOptions, this$0.endHourIndex, this$0.endMinuteIndex);
    }

    /**
     * The checks run in this order and stop at the first failure with a toast: a day type is
     * chosen, the per-type limit, the start time, the end time, and no duplicate. Only when all of
     * them pass is the sheet dismissed and the listener given a new LockTimeResp.
     */
    public static final void onConfirmClick(LockTimeOptionSheet this$0, View v) {
        CharSequence dayTypeName = this$0.dayTypeName;
        if (dayTypeName == null || dayTypeName.length() == 0) {
            ToastUtils.show("请选择日期");
            return;
        }

        // each day type allows at most three lock periods
        int sameTypeCount = 0;
        // Counts the existing periods whose type equals dayType. With three already present the
        // count is 3, which is above 2, so the new period is refused.
        if (this$0.lockTimes != null) {
            for (LockTimeResp lockTime : this$0.lockTimes) {
                if (Intrinsics.areEqual(lockTime.getType(), this$0.dayType)) {
                    sameTypeCount++;
                }
            }
        }
        if (sameTypeCount > 2) {
            ToastUtils.show(this$0.dayTypeName + " 类型设置已达上限！请选择其他日期");
            return;
        }

        if (TextUtils.isEmpty(this$0.startHour) || TextUtils.isEmpty(this$0.startMinute)) {
            ToastUtils.show("请选择开始时间");
            return;
        }

        if (TextUtils.isEmpty(this$0.endHour) || TextUtils.isEmpty(this$0.endMinute)) {
            ToastUtils.show("请选择结束时间");
            return;
        }

        // A period counts as a duplicate only when its type, start and end all match. Start and
        // end are the hour and minute joined, so "08" and "30" give "0830".
        int duplicateCount = 0;
        if (this$0.lockTimes != null) {
            for (LockTimeResp lockTime : this$0.lockTimes) {
                if (Intrinsics.areEqual(lockTime.getType(), this$0.dayType)
                        && Intrinsics.areEqual(lockTime.getStart(), this$0.startHour + this$0.startMinute)
                        && Intrinsics.areEqual(lockTime.getEnd(), this$0.endHour + this$0.endMinute)) {
                    duplicateCount++;
                }
            }
        }
        if (duplicateCount > 0) {
            ToastUtils.show("请勿重复设置");
            return;
        }

        // The listener receives the new period after the dialog is dismissed. With no listener
        // set, the selection is dropped.
        this$0.dismiss();
        Integer type = this$0.dayType;
        String start = this$0.startHour + this$0.startMinute;
        String end = this$0.endHour + this$0.endMinute;
        LockTimeResp lockTime = new LockTimeResp(null, null, type, start, end);
        LockTimeListener lockTimeListener = this$0.listener;
        if (lockTimeListener != null) {
            lockTimeListener.onLockTimeSelected(lockTime);
        }
    }

    public final void setListener(LockTimeListener listener) {
        this.listener = listener;
    }

    /**
     * Creates a new SinglePicker on every call and stores it in singlePicker before showing it,
     * because DayTypePickerListener dismisses the picker through that field.
     */
    public final void showDayTypePicker(String title, int index, List<String> items) {
        this.singlePicker = new SinglePicker(this.requireContext());
        SinglePicker picker = this.singlePicker;
        if (picker != null) {
            picker.setItems(items);
        }

        picker = this.singlePicker;
        if (picker != null) {
            picker.setTitle(title);
        }

        picker = this.singlePicker;
        if (picker != null) {
            picker.setListener(new DayTypePickerListener(index, this));
        }

        // XPopup displays the configured picker as a custom popup.
        new XPopup.Builder(this.requireContext()).asCustom(this.singlePicker).show();
    }

    /**
     * Follows the same pattern for the two-wheel time picker. The indexes preselect the wheels,
     * and the title goes to TimeRangePickerListener to select start or end.
     */
    public final void showTimePicker(String title, String hourLabel, String minuteLabel, List<String> hourItems, List<String> minuteItems, Integer hourIndex, Integer minuteIndex) {
        this.doublePicker = new DoublePicker(this.requireContext());
        DoublePicker picker = this.doublePicker;
        if (picker != null) {
            picker.setTitle(title);
        }

        picker = this.doublePicker;
        if (picker != null) {
            picker.setLabels(hourLabel, minuteLabel);
        }

        picker = this.doublePicker;
        if (picker != null) {
            picker.setItems(hourItems, minuteItems);
        }

        picker = this.doublePicker;
        if (picker != null) {
            picker.setCurrentIndexes(hourIndex, minuteIndex);
        }

        picker = this.doublePicker;
        if (picker != null) {
            picker.setOnPickListener(new TimeRangePickerListener(title, this));
        }

        new XPopup.Builder(this.requireContext()).asCustom(this.doublePicker).show();
    }

    /** For Kotlin callers: the same as companion.newInstance. */
    public static LockTimeOptionSheet newInstance(FragmentManager manager, ArrayList<LockTimeResp> lockTimes) {
        return companion.newInstance(manager, lockTimes);
    }

    public static final class Companion {

        public Companion() {
        }

        /**
         * The arguments are set before show, so loadLockTimes finds them once the view is created.
         * The sheet is shown under the tag option_sheet and returned so that the caller can set a
         * listener.
         */
        public final LockTimeOptionSheet newInstance(FragmentManager manager, ArrayList<LockTimeResp> lockTimes) {
            LockTimeOptionSheet picker = new LockTimeOptionSheet();
            Bundle data = new Bundle();
            data.putParcelableArrayList("PARAM_DATA", lockTimes);
            picker.setArguments(data);
            picker.show(manager, "option_sheet");
            return picker;
        }

    }

    /**
     * Receives a confirmed period, called at most once per confirm click and only after the sheet
     * is dismissed.
     */
    public interface LockTimeListener {
        void onLockTimeSelected(LockTimeResp lockTime);
    }

}
