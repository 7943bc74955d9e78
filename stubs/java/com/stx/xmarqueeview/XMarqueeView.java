// Stand-in for XMarqueeView (com.stx.xmarqueeview), not served on Maven Central: only the members
// the app calls, handing the work to Android. A ViewFlipper holding one view per adapter item;
// startFlipping()/stopFlipping() come from ViewFlipper.
package com.stx.xmarqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

public class XMarqueeView extends ViewFlipper {

    private XMarqueeViewAdapter<?> adapter;
    private boolean flipRequested;

    public XMarqueeView(Context context) {
        super(context);
    }

    public XMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(XMarqueeViewAdapter<?> adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.attach(this);
        }
        rebuild();
    }

    /** Flips only while there is more than one item to flip between. */
    @Override
    public void startFlipping() {
        flipRequested = true;
        if (getChildCount() > 1) {
            super.startFlipping();
        }
    }

    @Override
    public void stopFlipping() {
        flipRequested = false;
        super.stopFlipping();
    }

    void rebuild() {
        super.stopFlipping();
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View item = adapter.onCreateView(this);
            adapter.onBindView(this, item, i);
            addView(item);
        }
        if (flipRequested) {
            startFlipping();
        }
    }
}
