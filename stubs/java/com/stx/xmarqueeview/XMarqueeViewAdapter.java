// Stand-in for XMarqueeView (com.stx.xmarqueeview), not served on Maven Central: only the members
// the app calls. Supplies the item views an XMarqueeView flips through.
package com.stx.xmarqueeview;

import android.view.View;

import java.util.List;

public abstract class XMarqueeViewAdapter<T> {

    protected List<T> mDatas;
    private XMarqueeView marqueeView;

    public XMarqueeViewAdapter(List<T> datas) {
        this.mDatas = datas;
    }

    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /** Creates the view of one item. */
    public abstract View onCreateView(XMarqueeView parent);

    /** Fills {@code view} with the item at {@code position}. */
    public abstract void onBindView(View parent, View view, int position);

    /** Replaces the items and rebuilds the marquee showing them. */
    public void setData(List<T> datas) {
        this.mDatas = datas;
        if (marqueeView != null) {
            marqueeView.rebuild();
        }
    }

    void attach(XMarqueeView view) {
        this.marqueeView = view;
    }
}
