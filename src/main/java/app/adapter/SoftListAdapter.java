/*
 * Binds each app entry to an item_soft_list row and shows the checkbox only in white-list mode.
 * The mode is fixed when the adapter is created, and the rows are supplied later because the
 * adapter starts with none.
 */
package app.adapter;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.request.RespSoftList;

import org.jetbrains.annotations.NotNull;

/**
 * One app per row. In white-list mode each row has a checkbox, checked when the app is
 * white-listed (release 1); otherwise the row is only the app's name.
 */
public final class SoftListAdapter extends BaseQuickAdapter<RespSoftList, BaseViewHolder> {
    private final boolean isWhiteListMode;

    public SoftListAdapter(boolean isWhiteListMode) {
        super(R.layout.item_soft_list, null);
        this.isWhiteListMode = isWhiteListMode;
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, @NotNull RespSoftList item) {
        // When the name is null, the row shows the identity instead.
        holder.setText(R.id.tvTitle, item.getName() == null ? item.getIdentity() : item.getName());
        holder.setGone(R.id.checkBox, !isWhiteListMode);
        CheckBox checkBox = holder.getView(R.id.checkBox);
        // A null release counts as unchecked. The box is set on every bind so that a reused row
        // never keeps the previous item's state.
        checkBox.setChecked(item.getRelease() != null && item.getRelease() == 1);
    }
}
