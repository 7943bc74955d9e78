/*
 * Adapter for rows that only display a fixed layout chosen by the caller. Items of any type are
 * accepted, and only the item count matters, since convert binds nothing.
 */
package app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import org.jetbrains.annotations.NotNull;

public final class PlaceholderAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {
    public PlaceholderAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, @NotNull Object item) {
        // The layout is static; nothing to bind
    }
}
