package app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.RespUserSettingContent;

import org.jetbrains.annotations.NotNull;

import e.d.a.c.a.i.f_2;
import e.d.a.c.a.i.i_2;
import e.d.a.c.a.i.j_2;

@SuppressWarnings("all")
public final class UserSettingAdapter extends BaseQuickAdapter<RespUserSettingContent, BaseViewHolder> implements j_2 {
    public UserSettingAdapter() {
        super(R.layout.item_user_setting, null);
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, @NotNull RespUserSettingContent item) {
        holder.setText(R.id.tvTitle, item.getLogTime() == null ? "" : item.getLogTime());
        holder.setText(R.id.tvLog, item.getDescription() == null ? "" : item.getDescription());
    }

    @Override
    public f_2 a(BaseQuickAdapter adapter) {
        return i_2.a(this, adapter);
    }
}
