/*
 * Binds VipGoodsResp products to item_member_goods rows. Each row shows the title and either the
 * plain price or, when a discount price is present, the discount price with the original struck
 * through and a discount description. The price block's background depends on member level, and
 * its selected state follows the item's select status.
 */
package app.adapter;

import android.graphics.Paint;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.VipGoodsResp;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings("all")
public final class VipGoodsAdapter extends BaseQuickAdapter<VipGoodsResp, BaseViewHolder> {
    public VipGoodsAdapter() {
        super(R.layout.item_member_goods, null);
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, @NotNull VipGoodsResp item) {
        holder.setText(R.id.tvPriceTitle, item.getTitle());
        // A null or zero-length discount price means no discount. The regular price shows, and the
        // crossed-out price and description are hidden.
        if (item.getDiscountPrice() == null || item.getDiscountPrice().length() == 0) {
            holder.setText(R.id.tvPrice, "" + item.getPrice()).setVisible(R.id.tvCrossedPrice, false)
                    .setVisible(R.id.tvDiscountPriceDesc, false);
        } else {
            holder.setText(R.id.tvPrice, "" + item.getDiscountPrice())
                    .setText(R.id.tvCrossedPrice, "" + item.getPrice())
                    .setText(R.id.tvDiscountPriceDesc, item.getDiscountDesc()).setVisible(R.id.tvCrossedPrice, true)
                    .setVisible(R.id.tvDiscountPriceDesc, true);
        }
        LinearLayout mLLPrice = (LinearLayout) holder.getView(R.id.llPrice);
        // Level "3" picks selector_member_price_bg. Any other level, null included, picks the VIP
        // background; areEqual is null-safe.
        if (Intrinsics.areEqual("3", item.getMemberLevel())) {
            mLLPrice.setBackgroundResource(R.drawable.selector_member_price_bg);
        } else {
            mLLPrice.setBackgroundResource(R.drawable.selector_member_vip_price_bg);
        }
        // A null select status counts as unselected. The strike-through is set on every bind
        // because setFlags replaces all paint flags, so anti-aliasing is kept on explicitly.
        mLLPrice.setSelected(Intrinsics.areEqual(Boolean.TRUE, item.getSelectStatus()));
        ((TextView) holder.getView(R.id.tvCrossedPrice)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }
}
