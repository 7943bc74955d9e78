/*
 * Binds RespWechatInfo accounts to item_bind_wechat rows. The nickname goes into both tvTitle and
 * tvNickName, along with the creation date, and Glide loads the avatar from the item's head image
 * URL.
 */
package app.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.RespWechatInfo;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("all")
public final class WechatBindAdapter extends BaseQuickAdapter<RespWechatInfo, BaseViewHolder> {
    public WechatBindAdapter() {
        super(R.layout.item_bind_wechat, null);
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, @NotNull RespWechatInfo item) {
        // Glide is started with the adapter's getContext(). Calling into() on the same ImageView
        // replaces any earlier request for that view when the holder is reused.
        holder.setText(R.id.tvTitle, item.getNickname()).setText(R.id.tvNickName, item.getNickname()).setText(R.id.tvDate, item.getCreateTime());
        // Load the avatar, using the default header image while loading and on failure
        Glide.with(getContext())
                .load(item.getHeadimgurl())
                .placeholder(R.drawable.ic_mine_header)
                .error(R.drawable.ic_mine_header)
                .into((ImageView) holder.getView(R.id.ivHeader));
    }
}
