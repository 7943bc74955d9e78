/*
 * Binds UserTerminalsContentResp entries to item_device_list rows. Each row gets the device model
 * as its title, a PC or phone icon by platform code, and a green-outlined or plain white
 * background by selection status. ivFlag is shown on the entry whose device code equals this
 * device's Android ID from OSUtils.
 */
package app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.UserTerminalsContentResp;
import com.melnonex.smarklocking.utils.OSUtils;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

@SuppressWarnings("all")
public final class DeviceListAdapter extends BaseQuickAdapter<UserTerminalsContentResp, BaseViewHolder> {
    public DeviceListAdapter() {
        super(R.layout.item_device_list, null);
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, @NotNull UserTerminalsContentResp item) {
        holder.setText(R.id.tvTitle, item.getDeviceModel() == null ? "" : item.getDeviceModel());
        Integer platform = item.getPlatform();
        // Platform 1 selects the PC icon. A null platform or any other value falls back to the
        // phone icon.
        if (platform != null && 1 == platform) {
            holder.setImageResource(R.id.ivIcon, R.drawable.ic_pc);
        } else {
            holder.setImageResource(R.id.ivIcon, R.drawable.ic_phone);
        }
        // Boolean.TRUE.equals treats a null status as unselected without unboxing it.
        if (Boolean.TRUE.equals(item.getSelectStatus())) {
            holder.setBackgroundResource(R.id.llContain, R.drawable.shape_stroke_green_20);
        } else {
            holder.setBackgroundResource(R.id.llContain, R.drawable.shape_white_20);
        }
        // Mark the entry that is this device
        holder.setVisible(R.id.ivFlag, Objects.equals(item.getDeviceCode(), OSUtils.INSTANCE.getAndroidId()));
    }
}
