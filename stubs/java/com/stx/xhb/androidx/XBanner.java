// Stand-in for XBanner (com.stx.xhb.androidx), not served on Maven Central: only the members the
// app calls, handing the work to Android. A FrameLayout holding one ImageView that shows the
// current item through the app's loader callback; a tap on the banner reports the current item.
package com.stx.xhb.androidx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.stx.xhb.androidx.entity.BaseBannerInfo;

import java.util.ArrayList;
import java.util.List;

public class XBanner extends FrameLayout {

    /** Loads one item's image into its view. */
    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    private final ImageView itemView;
    private final List<BaseBannerInfo> data = new ArrayList<>();
    private XBannerAdapter adapter;
    private OnItemClickListener itemClickListener;
    private int currentItem;

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemView = new ImageView(context);
        itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setOnClickListener(v -> {
            if (itemClickListener != null && currentItem < data.size()) {
                itemClickListener.onItemClick(this, data.get(currentItem), itemView, currentItem);
            }
        });
        addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBannerData(List<? extends BaseBannerInfo> models) {
        data.clear();
        if (models != null) {
            data.addAll(models);
        }
        currentItem = 0;
        showCurrent();
    }

    public void loadImage(XBannerAdapter adapter) {
        this.adapter = adapter;
        showCurrent();
    }

    /** Shows item N, as a swipe of the banner to it would. */
    public void setBannerCurrentItem(int position) {
        currentItem = position;
        showCurrent();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private void showCurrent() {
        if (adapter != null && currentItem < data.size()) {
            adapter.loadBanner(this, data.get(currentItem), itemView, currentItem);
        }
    }
}
