// Stand-in for XPopup (com.lxj.xpopup), not served on Maven Central: only the members the app
// calls, handing the work to Android. A popup whose content sits at the bottom, full width.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * The content appears at once and cannot be dragged down to close, unlike XPopup's bottom popup,
 * which slides in and out.
 */
public class BottomPopupView extends BasePopupView {

    /** Holds the content; getImplLayoutId() is inflated into it. */
    protected FrameLayout bottomPopupContainer;

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        bottomPopupContainer = new FrameLayout(getContext());
        bottomPopupContainer.setClickable(true);
        addView(bottomPopupContainer, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        int layoutId = getImplLayoutId();
        if (layoutId != 0) {
            LayoutInflater.from(getContext()).inflate(layoutId, bottomPopupContainer, true);
        }
    }
}
