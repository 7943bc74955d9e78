/*
 * Binds CouponListContent items to rows of the layout passed in, with load-more paging from
 * LoadMoreModule. Each row shows the name, end time and description. It then fills tvType and
 * tvDiscount by coupon type code 1, 2 or 3, and shows btnUse only for status "1".
 */
package app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.CouponListContent;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import com.chad.library.adapter.base.module.LoadMoreModule;

@SuppressWarnings("all")
public final class CouponListAdapter extends BaseQuickAdapter<CouponListContent, BaseViewHolder> implements LoadMoreModule {
    public CouponListAdapter(int mLayoutResId) {
        super(mLayoutResId, null);
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, @NotNull CouponListContent item) {
        holder.setText(R.id.tvCouponTitle, item.getName())
                .setText(R.id.tvCouponDate, "" + item.getEffectiveEndTime())
                .setText(R.id.tvTips, item.getDescription());
        // type is a boxed Integer, and each comparison checks for null first, so a null type is
        // never unboxed. A null type, or any code outside 1 to 3, sets neither tvType nor
        // tvDiscount.
        Integer type = item.getType();
        if (type == null || type != 1) {
            if (type == null || type != 2) {
                if (type != null && type == 3) {
                    // Type 3 strips trailing zeros and then moves the point right by the resulting
                    // scale, turning the significant digits into a whole number. For example, 8.5
                    // has scale 1 and shows 85, 0.85 has scale 2 and shows 85, and 80 strips to
                    // 8E+1 with scale -1 and shows 8.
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
            holder.setText(R.id.tvType, "")
                    .setText(R.id.tvDiscount, item.getAmount() + "");
        }
        // The status is compared as "1".equals(status), so a null status hides the button instead
        // of throwing.
        holder.setVisible(R.id.btnUse, "1".equals(item.getStatus()));
    }
}
