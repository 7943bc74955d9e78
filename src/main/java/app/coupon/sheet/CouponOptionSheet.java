/*
 * Shows a coupon picker as a dialog fragment. Factory.newInstance puts the title, the chosen
 * coupon id and the coupon list into the arguments and shows the sheet. onCreateView sets up the
 * window before inflating the layout, and onViewCreated runs initViews. initViews wires the close
 * and cancel controls and then calls setupList, which marks the matching coupon as selected and
 * loads the list into the adapter. Tapping an item passes that coupon to the listener, if one is
 * set, and dismisses the sheet; onStart sizes the window each time the sheet starts.
 */
package app.coupon.sheet;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.styleables.ViewIds;
import app.adapter.CouponPickerAdapter;

import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.CouponsResp;

import androidx.fragment.app.DialogFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.List;

public final class CouponOptionSheet extends DialogFragment {
    /**
     * Shared factory instance; sheets are meant to be created and shown through
     * FACTORY.newInstance.
     */
    public static final Factory FACTORY = new Factory();
    /**
     * Null until setupList runs; onItemClick reads the tapped coupon from its data.
     */
    public CouponPickerAdapter adapter;
    /**
     * Null until setListener is called; with no listener, tapping an item only dismisses the
     * sheet.
     */
    public CouponSelectListener listener;

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs once the dialog window exists, so the layout set here takes effect. Mode 1
        // is fixed, so the sheet spans the full width on every start.
        setDialogWidth(1);
    }

    // 0: 80% of the screen width, 1: full width, anything else: 40% of the screen width
    public final void setDialogWidth(int mode) {
        // With no dialog there is no window to size, so the call does nothing.
        if (getDialog() != null) {
            // The metrics stay zero if the activity, window manager or display is missing, and
            // then modes 0 and default compute a width of 0.
            DisplayMetrics metrics = new DisplayMetrics();
            Activity activity = getActivity();
            if (activity != null) {
                WindowManager windowManager = activity.getWindowManager();
                if (windowManager != null) {
                    Display defaultDisplay = windowManager.getDefaultDisplay();
                    if (defaultDisplay != null) {
                        defaultDisplay.getMetrics(metrics);
                    }
                }
            }
            switch (mode) {
                case 0: {
                    Dialog dialog = getDialog();
                    if (dialog != null) {
                        Window window = dialog.getWindow();
                        if (window != null) {
                            // The cast truncates, e.g. 1081 px wide gives 864 px (864.8), and the
                            // height follows the content.
                            window.setLayout((int) (metrics.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    }
                    return;
                }
                case 1: {
                    Dialog dialog = getDialog();
                    if (dialog != null) {
                        Window window = dialog.getWindow();
                        if (window != null) {
                            // Full width needs no screen metrics.
                            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    }
                    return;
                }
                default: {
                    Dialog dialog = getDialog();
                    if (dialog != null) {
                        Window window = dialog.getWindow();
                        if (window != null) {
                            // For example, 1080 px wide gives 432 px.
                            window.setLayout((int) (metrics.widthPixels * 0.4), ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Throws if the view is null, as Kotlin requires for a non-null parameter.
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // initViews has to run here, after the view exists, because it finds everything through
        // getView.
        initViews();
    }

    public final void initViews() {
        View root = this.getView();
        View closeView = root == null ? null : root.findViewById(ViewIds.closeArea);
        if (closeView != null) {
            // Closing this way does not notify the listener.
            closeView.setOnClickListener(v -> CouponOptionSheet.onCancelClick(this, v));
        }

        root = this.getView();
        TextView cancelView = (TextView) (root == null ? null : root.findViewById(ViewIds.cancelButton));
        if (cancelView != null) {
            cancelView.setOnClickListener(v -> CouponOptionSheet.onDismissClick(this, v));
        }

        root = this.getView();
        TextView confirmView = (TextView) (root == null ? null : root.findViewById(ViewIds.confirmButton));
        if (confirmView != null) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE. A tap on an item
            // selects and closes at once, so there is nothing to confirm.
            confirmView.setVisibility(View.INVISIBLE);
        }

        this.setupList();
    }

    public final void setupList() {
        View root = this.getView();
        RecyclerView recyclerView = (RecyclerView) (root == null ? null : root.findViewById(ViewIds.optionList));
        if (recyclerView != null) {
            // Lays the coupons out as a single scrolling list.
            recyclerView.setLayoutManager((new LinearLayoutManager(this.getContext())));
        }

        // A new adapter is created each time setupList runs, and the item listener is attached to
        // that instance below.
        this.adapter = new CouponPickerAdapter();
        root = this.getView();
        recyclerView = (RecyclerView) (root == null ? null : root.findViewById(ViewIds.optionList));
        if (recyclerView != null) {
            recyclerView.setAdapter(this.adapter);
        }

        CouponPickerAdapter pickerAdapter = this.adapter;
        if (pickerAdapter != null) {
            CouponOptionSheet sheet = this;
            pickerAdapter.setOnItemClickListener((clicked, itemView, position) -> CouponOptionSheet.onItemClick(sheet, clicked, itemView, position));
        }

        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // The factory always stores the title key, even when the title is null, so this branch
            // runs for sheets made by the factory.
            if (arguments.containsKey("title")) {
                root = this.getView();
                TextView titleView = (TextView) (root == null ? null : root.findViewById(ViewIds.titleText));
                if (titleView != null) {
                    titleView.setText(arguments.getString("title"));
                }
            }

            if (arguments.containsKey("data")) {
                ArrayList<CouponsResp> parcelableArrayList = arguments.getParcelableArrayList("data");
                if (parcelableArrayList != null) {
                    for (CouponsResp coupon : parcelableArrayList) {
                        // Only coupons whose id equals couponId are flagged. For example, couponId
                        // "A" with coupons A and B sets A to selected and B to not selected.
                        // areEqual treats two nulls as equal, so a null couponId also flags any
                        // coupon with a null id. The flags are set on the same objects that are
                        // then passed to setList.
                        coupon.setSelected(Intrinsics.areEqual(arguments.getString("couponId"), coupon.getId()));
                    }
                }

                CouponPickerAdapter listAdapter = this.adapter;
                if (listAdapter != null) {
                    listAdapter.setList(parcelableArrayList);
                }
            }
        }

    }

    public static final void onCancelClick(CouponOptionSheet sheet, View view) {
        Intrinsics.checkNotNullParameter(sheet, "this$0");
        sheet.dismiss();
    }

    public static final void onDismissClick(CouponOptionSheet sheet, View view) {
        Intrinsics.checkNotNullParameter(sheet, "this$0");
        sheet.dismiss();
    }

    /**
     * position indexes the adapter's current data. The listener gets the coupon at that position,
     * or null if there is no adapter. The sheet is dismissed in every case, after the listener
     * call.
     */
    public static final void onItemClick(CouponOptionSheet sheet, BaseQuickAdapter adapter, View view, int position) {
        Intrinsics.checkNotNullParameter(sheet, "this$0");
        Intrinsics.checkNotNullParameter(adapter, "adapter");
        Intrinsics.checkNotNullParameter(view, "view");
        CouponSelectListener selectListener = sheet.listener;
        if (selectListener != null) {
            CouponPickerAdapter pickerAdapter = sheet.adapter;
            CouponsResp coupon = null;
            if (pickerAdapter != null) {
                List list = pickerAdapter.getData();
                if (list != null) {
                    coupon = (CouponsResp) list.get(position);
                }
            }
            // The listener runs before the dismiss, while the sheet is still attached.
            selectListener.onCouponSelected(coupon);
        }

        sheet.dismiss();
    }

    public final void setListener(CouponSelectListener listener) {
        // Rejects null, so clearing a listener is not possible through this method.
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background lets the inflated layout's own background define
                // the sheet's visible shape.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // A window feature must be requested before
                // content is added, which is why this runs ahead of the inflate below.
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }
        }

        dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.popup_window_anim);
            }
        }

        dialog = getDialog();
        if (dialog != null) {
            // Touching outside cancels the sheet without notifying the listener, like the close
            // and cancel controls.
            dialog.setCanceledOnTouchOutside(true);
        }

        // Inflated with no parent, so the root's layout attributes are not applied; the window
        // size comes from setDialogWidth in onStart.
        return inflater.inflate(R.layout.widget_multiple_choice, null, false);
    }


    public static final class Factory {
        /**
         * Builds the arguments that setupList reads and shows the sheet right away. Callers attach
         * the listener to the returned sheet.
         */
        public final CouponOptionSheet newInstance(FragmentManager manager, ArrayList<CouponsResp> data, String couponId, String title) {
            Intrinsics.checkNotNullParameter(manager, "manager");
            Intrinsics.checkNotNullParameter(data, "data");
            CouponOptionSheet sheet = new CouponOptionSheet();
            Bundle arguments = new Bundle();
            arguments.putString("title", title);
            arguments.putString("couponId", couponId);
            // The list is stored in the arguments bundle as parcelables, so CouponsResp must be
            // Parcelable.
            arguments.putParcelableArrayList("data", data);
            sheet.setArguments(arguments);
            // Shown under the tag "option_sheet" in the given fragment manager.
            sheet.show(manager, "option_sheet");
            return sheet;
        }

        public Factory() {

        }
    }

    /**
     * Receives the tapped coupon, or null when the adapter is missing.
     */
    public interface CouponSelectListener {
        void onCouponSelected(CouponsResp coupon);
    }
}
