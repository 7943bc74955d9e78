/*
 * Shows a dialog that lists subjects in a three-column grid, where the user toggles items and
 * confirms. Companion.newInstance packs the title, member level and items into the arguments and
 * shows the fragment. Once the view exists, the buttons are wired and the arguments fill the
 * adapter and set the selection limit. Each tap flips an item's flag and opens a member tip when
 * the count passes the limit. Confirm dismisses the dialog and hands the selected items to the
 * listener set through setListener.
 */
package app.coupon.sheet;

import android.app.Activity;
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.styleables.ViewIds;
import app.adapter.MultipleChoiceAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.SubjectsInfoResp;
import com.melnonex.smarklocking.ui.widget.MemberTipDialog;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class MultipleChoiceSheet extends DialogFragment {
    /**
     * Holds the factory; the static newInstance below delegates to it.
     */
    public static final Companion Companion = new Companion();
    public BasePopupView popupView;
    /**
     * Selection limit, set in initRecyclerView from the member level; 1 applies when that argument
     * is absent.
     */
    public int maxSelect = 1;
    /**
     * Receives the confirmed selection; when it is null, confirming only dismisses.
     */
    public OnSelectListener listener;
    public MultipleChoiceAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Window.requestFeature must be called before content is added to the window.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.popup_window_anim);
        }
        /*设置点击空白处消失*/
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }
        // Inflated without a parent, so the root's layout parameters are not applied; the width is
        // set on the window in onStart instead.
        return inflater.inflate(R.layout.widget_multiple_choice, null, false);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog exists by onStart, so the window layout set here takes effect; type 1 makes
        // it full width.
        updateDialogWidth(1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public final void initRecyclerView() {
        View view = getView();
        RecyclerView rv = view == null ? null : view.findViewById(ViewIds.recycler_view);
        if (rv != null) {
            // Three items per row.
            rv.setLayoutManager(new GridLayoutManager(getContext(), 3));
        }
        adapter = new MultipleChoiceAdapter();
        View listRoot = getView();
        View listView = listRoot == null ? null : listRoot.findViewById(ViewIds.recycler_view);
        RecyclerView recyclerView = (RecyclerView) listView;
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
        if (adapter != null) {
            // onItemClick ignores the adapter and view passed here and works on the sheet's
            // adapter field.
            adapter.setOnItemClickListener((quickAdapter, itemView, position) -> onItemClick(this, quickAdapter, itemView, position));
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("title")) {
                View titleRoot = getView();
                View titleView = titleRoot == null ? null : titleRoot.findViewById(ViewIds.tv_title);
                TextView tvTitle = (TextView) titleView;
                if (tvTitle != null) {
                    tvTitle.setText(bundle.getString("title"));
                }
            }
            if (bundle.containsKey("member_level")) {
                String level = bundle.getString("member_level");
                // Intrinsics.areEqual is null-safe, so a null level falls to the last branch.
                // Level "3" lifts the limit, "2" allows 3 and anything else allows 1. newInstance
                // always stores this key, so a null level still sets 1.
                if (Intrinsics.areEqual(level, "3")) {
                    this.maxSelect = Integer.MAX_VALUE;
                } else if (Intrinsics.areEqual(level, "2")) {
                    this.maxSelect = 3;
                } else {
                    this.maxSelect = 1;
                }
            }
            if (bundle.containsKey("data") && adapter != null) {
                // Items must be SubjectsInfoResp, since onItemClick and onConfirmClick cast them.
                adapter.setList(bundle.getParcelableArrayList("data"));
            }
        }
    }

    public final void initViews() {
        View view = getView();
        View btnClose = view == null ? null : view.findViewById(ViewIds.btn_close);
        if (btnClose != null) {
            btnClose.setOnClickListener(v -> onCloseClick(this, v));
        }
        View cancelRoot = getView();
        View cancelView = cancelRoot == null ? null : cancelRoot.findViewById(ViewIds.tv_cancel);
        TextView tvDismiss = (TextView) cancelView;
        if (tvDismiss != null) {
            tvDismiss.setOnClickListener(v -> onDismissClick(this, v));
        }
        View confirmRoot = getView();
        View confirmView = confirmRoot == null ? null : confirmRoot.findViewById(ViewIds.tv_confirm);
        TextView tvConfirm = (TextView) confirmView;
        if (tvConfirm != null) {
            tvConfirm.setOnClickListener(v -> onConfirmClick(this, v));
        }
        // Needs getView(), so it only takes effect once the view has been created.
        initRecyclerView();
    }

    public final void updateDialogWidth(int type) {
        if (getDialog() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            Activity activity = getActivity();
            if (activity != null) {
                WindowManager windowManager = activity.getWindowManager();
                if (windowManager != null) {
                    Display display = windowManager.getDefaultDisplay();
                    if (display != null) {
                        display.getMetrics(metrics);
                    }
                }
            }
            // On a 1080 px wide display, type 0 gives 864 px and any type other than 0 or 1 gives
            // 432 px. If no activity or display filled the metrics, widthPixels stays 0 and those
            // types get width 0.
            switch (type) {
                case 0:
                    if (getDialog() != null && getDialog().getWindow() != null) {
                        getDialog().getWindow().setLayout((int) (metrics.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                        break;
                    }
                    break;
                case 1:
                    if (getDialog() != null && getDialog().getWindow() != null) {
                        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        break;
                    }
                    break;
                default:
                    if (getDialog() != null && getDialog().getWindow() != null) {
                        getDialog().getWindow().setLayout((int) (metrics.widthPixels * 0.4), ViewGroup.LayoutParams.WRAP_CONTENT);
                        break;
                    }
            }
        }
    }

    public final void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Position indexes the adapter's data directly; an index outside the list throws.
     */
    public static final void onItemClick(MultipleChoiceSheet sheet, BaseQuickAdapter adapter, View view, int position) {
        BaseQuickAdapter itemAdapter = sheet.adapter;
        SubjectsInfoResp item = null;
        if (itemAdapter != null) {
            List list = itemAdapter.getData();
            if (list != null) {
                item = (SubjectsInfoResp) list.get(position);
            }
        }
        if (item != null) {
            Boolean selectStatus = item.getSelectStatus();
            // A null status counts as unselected, so it becomes true.
            item.setSelectStatus(!(Intrinsics.areEqual(Boolean.TRUE, selectStatus)));
        }
        RecyclerView.Adapter recyclerAdapter = sheet.adapter;
        if (recyclerAdapter != null) {
            // Redraws only the tapped cell.
            recyclerAdapter.notifyItemChanged(position);
        }
        BaseQuickAdapter quickAdapter = sheet.adapter;
        int selectedCount = 0;
        if (quickAdapter != null) {
            List items = quickAdapter.getData();
            if (items != null) {
                ArrayList selected = new ArrayList();
                for (Object element : items) {
                    SubjectsInfoResp selectedItem = (SubjectsInfoResp) element;
                    if (Intrinsics.areEqual(selectedItem.getSelectStatus(), Boolean.TRUE)) {
                        selected.add(element);
                    }
                }
                selectedCount = selected.size();
            }
        }
        // With level "2" the limit is 3, so selecting a fourth item gives a count of 4 and shows
        // the tip; the fourth item stays selected.
        if (selectedCount > sheet.maxSelect) {
            sheet.showMemberTip(1);
        }
    }

    public static final void onCloseClick(MultipleChoiceSheet sheet, View v) {
        sheet.dismiss();
    }

    public static final void onDismissClick(MultipleChoiceSheet sheet, View v) {
        sheet.dismiss();
    }

    public static final void onConfirmClick(MultipleChoiceSheet sheet, View v) {
        // Dismissing first does not stop the rest; the selection is still read from the adapter
        // and delivered.
        sheet.dismiss();
        BaseQuickAdapter quickAdapter = sheet.adapter;
        List data;
        if (quickAdapter != null) {
            List items = quickAdapter.getData();
            if (items != null) {
                ArrayList selected = new ArrayList();
                for (Object element : items) {
                    SubjectsInfoResp item = (SubjectsInfoResp) element;
                    if (Intrinsics.areEqual(item.getSelectStatus(), Boolean.TRUE)) {
                        selected.add(element);
                    }
                }
                // Keeps the adapter's order. An empty list is passed when nothing is selected, and
                // null only when the adapter or its data is missing.
                data = selected;
            }
            else {
                data = null;
            }
        }
        else {
            data = null;
        }
        OnSelectListener onSelectListener = sheet.listener;
        if (onSelectListener != null) {
            onSelectListener.onSelected(data);
        }
    }

    public final void showMemberTip(int level) {
        // requireActivity throws if the fragment is not attached.
        FragmentActivity context = requireActivity();
        // The popup closes on an outside touch or on back, is kept rather than destroyed on
        // dismiss, cannot be dragged and does not open the keyboard.
        BasePopupView popup = new XPopup.Builder(context).dismissOnTouchOutside(true).dismissOnBackPressed(true).isDestroyOnDismiss(false).enableDrag(false).autoOpenSoftInput(false).asCustom(new MemberTipDialog(requireActivity(), level));
        this.popupView = popup;
        if (popup != null) {
            popup.show();
        }
    }

    /** For Kotlin callers: the same as Companion.newInstance, taking any list. */
    public static MultipleChoiceSheet newInstance(FragmentManager fm, List<SubjectsInfoResp> data, String title, String memberLevel) {
        // A Bundle stores parcelable lists only as ArrayList, so any other list is copied; null
        // stays null.
        return Companion.newInstance(fm, data == null ? null : new ArrayList<>(data), title, memberLevel);
    }

    /**
     * Gets the checked items on confirm; the list is null when the adapter or its data is missing.
     */
    public interface OnSelectListener {
        void onSelected(List<SubjectsInfoResp> list);
    }

    public static final class Companion {
        public Companion() {
        }

        public final MultipleChoiceSheet newInstance(
                FragmentManager fm, ArrayList<SubjectsInfoResp> data, String title,
                String memberLevel) {
            MultipleChoiceSheet fragment = new MultipleChoiceSheet();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("member_level", memberLevel);
            args.putParcelableArrayList("data", data);
            fragment.setArguments(args);
            // The sheet is shown right away under the tag option_sheet. setListener can still be
            // called on the returned sheet, because the listener is read only on confirm.
            fragment.show(fm, "option_sheet");
            return fragment;
        }
    }
}
