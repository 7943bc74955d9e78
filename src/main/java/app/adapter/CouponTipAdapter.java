/*
 * Binds RespDisplayCoupon items to item_coupon_tip rows with load-more paging. Each row shows the
 * coupon name and end time. Then, by type code 1, 2 or 3, it sets the type label and discount
 * text. Unlike the list and picker adapters, it sets no description, selection or use button.
 */
package app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.RespDisplayCoupon;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import com.chad.library.adapter.base.module.LoadMoreModule;

@SuppressWarnings("all")
public final class CouponTipAdapter extends BaseQuickAdapter<RespDisplayCoupon, BaseViewHolder> implements LoadMoreModule {
    public CouponTipAdapter() {
        super(R.layout.item_coupon_tip, null);
    }


    @Override
    public void convert(@NotNull BaseViewHolder holder, @NotNull RespDisplayCoupon item) {
        holder.setText(R.id.tvCouponTitle, item.getName()).setText(R.id.tvCouponDate, item.getEffectiveEndTime() + "");
        // The boxed type is null-checked before each comparison. A null type, or any code other
        // than 1, 2 or 3, leaves tvType and tvDiscount unset by this call.
        Integer type = item.getType();
        if (type == null || type != 1) {
            if (type == null || type != 2) {
                if (type != null && type == 3) {
                    // Stripping trailing zeros and shifting the point right by the new scale
                    // leaves the digits as an integer. For example, 9.5 has scale 1 and shows 95.
                    holder.setText(R.id.tvType, "")
                            .setText(R.id.tvDiscount, new BigDecimal(item.getAmount())
                                    .stripTrailingZeros()
                                    .movePointRight(new BigDecimal(item.getAmount())
                                            .stripTrailingZeros().scale()).toPlainString() + "");
                }
            } else {
                holder.setText(R.id.tvType, "")
                        .setText(R.id.tvDiscount, "" + item.getFullAmount() + "" + item.getAmount());
            }
        } else {
            // Type 1 shows the amount unchanged, as concatenated text.
            holder.setText(R.id.tvType, "")
                    .setText(R.id.tvDiscount, "" + item.getAmount());
        }
    }
}
