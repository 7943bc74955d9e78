/*
 * Binds SubjectsInfoResp items to item_multiple_choice rows. The name goes into tvContent, and the
 * item's select status is mirrored onto that view's selected state. Nothing here limits how many
 * items are selected at once.
 */
package app.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.SubjectsInfoResp;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("all")
public final class MultipleChoiceAdapter extends BaseQuickAdapter<SubjectsInfoResp, BaseViewHolder> {
    public MultipleChoiceAdapter() {
        super(R.layout.item_multiple_choice, null);
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, @NotNull SubjectsInfoResp item) {
        holder.setText(R.id.tvContent, item.getName());
        TextView tvContent = holder.getView(R.id.tvContent);
        Boolean selectStatus = item.getSelectStatus();
        // A null status maps to false, so a reused view never keeps an earlier row's selected
        // state.
        tvContent.setSelected(selectStatus == null ? false : selectStatus);
    }
}
