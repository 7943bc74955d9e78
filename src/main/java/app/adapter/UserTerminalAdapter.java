/*
 * Binds UserTerminalsContentResp entries to rows of a layout chosen by the caller. The device
 * model goes into both tvTitle and tvDevice, the remark into tvNickName, and the creation time
 * into tvRecent.
 */
package app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.UserTerminalsContentResp;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("all")
public final class UserTerminalAdapter extends BaseQuickAdapter<UserTerminalsContentResp, BaseViewHolder> {
    public UserTerminalAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, @NotNull UserTerminalsContentResp item) {
        // Every field is null-checked, and the model is read again for each of the two views that
        // show it.
        holder.setText(R.id.tvTitle, item.getDeviceModel() == null ? "" : item.getDeviceModel())
                .setText(R.id.tvDevice, item.getDeviceModel() == null ? "" : item.getDeviceModel())
                .setText(R.id.tvNickName, item.getRemark() == null ? "" : item.getRemark())
                .setText(R.id.tvRecent, item.getCreateTime() == null ? "" : item.getCreateTime());
    }
}
