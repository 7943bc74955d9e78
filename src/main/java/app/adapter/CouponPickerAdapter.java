/*
 * Binds CouponsResp items to item_coupon_picker rows for choosing a coupon. Each row shows the
 * name, end time and description, and marks couponContainer selected from the item's isSelected
 * flag. tvType and tvDiscount are filled by type code 1, 2 or 3. Selection is read from the item
 * on each bind, so the highlight follows the flag as it stood at the row's last bind.
 */
package app.adapter;

import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.CouponsResp;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("all")
public final class CouponPickerAdapter extends BaseQuickAdapter<CouponsResp, BaseViewHolder> {
    public CouponPickerAdapter() {
        super(R.layout.item_coupon_picker, null);
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, @NotNull CouponsResp item) {
        holder.setText(R.id.tvCouponTitle, item.getName())
                .setText(R.id.tvCouponDate, "" + item.getEffectiveEndTime())
                .setText(R.id.tvTips, item.getDescription());
        LinearLayout mLlItem = (LinearLayout) holder.getView(R.id.couponContainer);
        Boolean isSelected = item.isSelected();
        // A null flag is treated as false. setSelected is called on every bind, so a reused holder
        // never keeps an earlier row's selected state.
        mLlItem.setSelected(isSelected == null ? false : isSelected);
        Integer num = item.getType();
        // Null-safe checks on the boxed type. A null type, or a code other than 1, 2 or 3, leaves
        // the type and discount views unset by this call.
        if (num == null || num != 1) {
            if (num == null || num != 2) {
                if (num != null && num == 3) {
                    // Trailing zeros are stripped and the point moved right by the new scale. For
                    // example, 0.85 keeps scale 2 and shows 85, and 9.5 shows 95.
                    holder.setText(R.id.tvType, "")
                            .setText(R.id.tvDiscount, new BigDecimal(item.getAmount())
                                    .stripTrailingZeros()
                                    .movePointRight(new BigDecimal(item.getAmount())
                                            .stripTrailingZeros().scale()).toPlainString() + "");
                }
            } else {
                holder.setText(R.id.tvType, "")
                        .setText(R.id.tvDiscount, "" + item.getFullAmount() + "" + item.getAmount() + "");
            }
        } else {
            // Type 1 shows the amount unchanged, converted by string concatenation.
            holder.setText(R.id.tvType, "")
                    .setText(R.id.tvDiscount, item.getAmount() + "");
        }
    }
}
