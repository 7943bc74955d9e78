/*
 * Binds RespUserSettingContent log entries to item_user_setting rows with load-more paging, using
 * the log time as the title and the description as the log text.
 */
package app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.RespUserSettingContent;

import org.jetbrains.annotations.NotNull;

import com.chad.library.adapter.base.module.LoadMoreModule;

@SuppressWarnings("all")
public final class UserSettingAdapter extends BaseQuickAdapter<RespUserSettingContent, BaseViewHolder> implements LoadMoreModule {
    public UserSettingAdapter() {
        super(R.layout.item_user_setting, null);
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, @NotNull RespUserSettingContent item) {
        // Both fields are null-checked before setText, so a missing time or description never
        // reaches the TextView as null.
        holder.setText(R.id.tvTitle, item.getLogTime() == null ? "" : item.getLogTime());
        holder.setText(R.id.tvLog, item.getDescription() == null ? "" : item.getDescription());
    }
}
