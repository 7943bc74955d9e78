/*
 * Receives the result of the day-type picker that LockTimeOptionSheet.showDayTypePicker opens.
 * When the picker id is 1, a pick writes the day type and its label into the sheet and shows the
 * label in the tvDayType view. Both a pick and a cancel then dismiss whichever picker the sheet's
 * singlePicker field holds.
 */
package app.coupon.sheet;

import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;

import app.ui.styleables.ViewIds;
import com.lxj.xpopupext.listener.CommonPickerListener;

/**
 * Handles the day-type picker. onCancel() only closes the picker, and onItemSelected() stores the
 * pick before closing it.
 */
public final class DayTypePickerListener implements CommonPickerListener {

    /**
     * The picker id, as distinct from the position parameter of onItemSelected. State is stored
     * only when it is 1, which is the value onDayTypeClick passes.
     */
    public final int index;
    public final LockTimeOptionSheet sheet;

    public DayTypePickerListener(int index, LockTimeOptionSheet sheet) {
        this.index = index;
        this.sheet = sheet;
    }

    @Override
    public void onCancel() {
        BottomPopupView singlePicker = LockTimeOptionSheet.getSinglePicker(sheet);
        if (singlePicker != null) {
            singlePicker.dismiss();
        }
    }

    @Override
    public void onItemSelected(int index, String item) {
        if (this.index == 1) {
            // Picker positions start at 0 while stored day types start at 1. Picking the third
            // label (position 2) stores dayType 3, which onConfirmClick compares with each
            // LockTimeResp type.
            LockTimeOptionSheet.setDayType(sheet, index + 1);
            LockTimeOptionSheet.setDayTypeName(sheet, item);
            View view = sheet.getView();
            TextView txtDayType = view != null ? view.findViewById(ViewIds.tvDayType) : null;
            if (txtDayType != null) {
                txtDayType.setText(item);
            }
        }

        BottomPopupView singlePicker = LockTimeOptionSheet.getSinglePicker(sheet);
        if (singlePicker != null) {
            singlePicker.dismiss();
        }
    }

}
