/*
 * Binds RespPermissionList items to item_permission_list rows. Each row shows the permission name
 * and a status image whose selected state follows whether the permission is owned. An icon is
 * chosen by matching the name against a fixed set of string literals, and each match also sets
 * tvContent. A null name, or one matching no case, gets the storage icon and leaves tvContent
 * untouched.
 */
package app.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.RespPermissionList;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("all")
public final class PermissionListAdapter extends BaseQuickAdapter<RespPermissionList, BaseViewHolder> {
    public PermissionListAdapter() {
        super(R.layout.item_permission_list, null);
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, @NotNull RespPermissionList item) {
        // The name is guarded here and again before the switch, because switching on a null String
        // throws NullPointerException.
        holder.setText(R.id.tvTitle, item.getPermission() == null ? "" : item.getPermission());
        ImageView ivStatus = holder.getView(R.id.ivStatus);
        Boolean owned = item.getOwned();
        // owned drives only the selected state of ivStatus. A null value counts as not owned,
        // which also resets a reused view.
        ivStatus.setSelected(owned == null ? false : owned);
        ImageView ivIcon = holder.getView(R.id.ivIcon);
        String permission = item.getPermission();
        if (permission != null) {
            // Pick the icon and hint text by the permission's display name
            switch (permission) {
                // Matching uses exact String equality, so a name differing in any character falls
                // to default. Each matched case sets the icon and tvContent and returns at once,
                // so the fallback icon below is applied only to unmatched names.
                case "\u65e0\u969c\u788d\u6743\u9650":
                    ivIcon.setImageResource(R.drawable.ic_permission_accessibility);
                    holder.setText(R.id.tvContent, "");
                    return;
                // Cases differ only in the drawable and in the literal given to tvContent. Some
                // literals join segments with ->.
                case "\u60ac\u6d6e\u7a97\u3001\u540e\u53f0\u542f\u52a8\u9875\u9762\u6743\u9650":
                    ivIcon.setImageResource(R.drawable.ic_permission_floaty);
                    holder.setText(R.id.tvContent,
                            "\u5e94\u7528\u6743\u9650->\u60ac\u6d6e\u7a97\u3001\u540e\u53f0\u542f\u52a8\u9875\u9762");
                    return;
                case "\u5e94\u7528\u5217\u8868\u6743\u9650":
                    ivIcon.setImageResource(R.drawable.ic_permission_all_packages);
                    holder.setText(R.id.tvContent, "\u5e94\u7528\u5217\u8868\u4fe1\u606f");
                    return;
                case "\u5e94\u7528\u81ea\u542f\u6743\u9650":
                    ivIcon.setImageResource(R.drawable.ic_permission_self_start);
                    holder.setText(R.id.tvContent,
                            "\u5e94\u7528\u6743\u9650->\u7535\u6c60/\u8017\u7535\u7ba1\u7406->\u5e94\u7528\u81ea\u542f");
                    return;
                // Uses the same drawable as the fallback after the switch. Unlike the fallback, it
                // also sets tvContent.
                case "\u5b58\u50a8\u6743\u9650":
                    ivIcon.setImageResource(R.drawable.ic_permission_storage);
                    holder.setText(R.id.tvContent, "");
                    return;
                case "\u8bbe\u5907\u7ba1\u7406\u5668\u6743\u9650":
                    ivIcon.setImageResource(R.drawable.ic_permission_device_admin);
                    holder.setText(R.id.tvContent, "");
                    return;
                case "\u7535\u8bdd\u6743\u9650":
                    ivIcon.setImageResource(R.drawable.ic_permission_phone);
                    holder.setText(R.id.tvContent, "");
                    return;
                case "\u901a\u77e5\u6743\u9650":
                    ivIcon.setImageResource(R.drawable.ic_permission_notice);
                    holder.setText(R.id.tvContent, "");
                    return;
                case "\u4f7f\u7528\u60c5\u51b5\u8bbf\u95ee\u6743\u9650":
                    ivIcon.setImageResource(R.drawable.ic_permission_record);
                    holder.setText(R.id.tvContent, "\u5e94\u7528\u4f7f\u7528\u60c5\u51b5");
                    return;
                case "\u5ffd\u7565\u7535\u6c60\u4f18\u5316":
                    ivIcon.setImageResource(R.drawable.ic_permission_battery);
                    holder.setText(R.id.tvContent, "");
                    return;
                case "\u4f4d\u7f6e\u4fe1\u606f\u6743\u9650":
                    ivIcon.setImageResource(R.drawable.ic_permission_location);
                    holder.setText(R.id.tvContent, "");
                    return;
                // Breaks out to the shared fallback icon below.
                default:
                    break;
            }
        }
        // Reached for a null name or an unmatched one. tvContent is not set on this path.
        ivIcon.setImageResource(R.drawable.ic_permission_storage);
    }
}
