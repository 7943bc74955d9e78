/*
 * Draws max equal rounded bars separated by 4 dp gaps across the full width. The first progress
 * bars are painted in the primary color and the rest in the background color. max is read once
 * from android:max, defaults to 6 and is never below 1; setProgress clamps the value and redraws.
 */
package com.melnonex.smarklocking.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.melnonex.smarklocking.R;

/**
 * Step bar of the permission wizard: android:max segments side by side, the first
 * {@link #setProgress(int)} of them filled.
 */
public final class SegmentProgressBar extends View {
    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint todoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float gap;
    private int max;
    private int progress;

    public SegmentProgressBar(Context context) {
        this(context, null);
    }

    public SegmentProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max});
        // At least 1, so the division by max in onDraw is always defined.
        max = Math.max(1, a.getInt(0, 6));
        a.recycle();
        gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        donePaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        todoPaint.setColor(ContextCompat.getColor(context, R.color.home_common_bg));
    }

    public void setProgress(int progress) {
        // With max 6, setProgress(9) fills 6 bars and setProgress(-1) fills none.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each bar gets an equal share of what remains after max - 1 gaps. For example, a width of
        // 300 px, a 12 px gap and max 6 give (300 - 60) / 6 = 40 px per bar.
        float width = (getWidth() - gap * (max - 1)) / max;
        // A corner radius of half the height gives each bar semicircular ends.
        float radius = getHeight() / 2f;
        for (int i = 0; i < max; i++) {
            float left = i * (width + gap);
            canvas.drawRoundRect(left, 0, left + width, getHeight(), radius, radius,
                    i < progress ? donePaint : todoPaint);
        }
    }
}
