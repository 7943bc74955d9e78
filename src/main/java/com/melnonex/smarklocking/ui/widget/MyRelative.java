/*
 * A RelativeLayout that draws its own ring behind a centered TextView it adds to itself. setValues
 * starts a ValueAnimator whose updates store the count in shown, set the text and invalidate the
 * view. onDraw then fills the arc in proportion to shown over max. Only one animation runs at a
 * time: a new call or detaching from the window cancels the old one.
 */
package com.melnonex.smarklocking.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melnonex.smarklocking.R;

/**
 * Score ring of the home page: an arc filled by value/max, with the value counted up in the
 * middle over the given duration.
 */
public final class MyRelative extends RelativeLayout {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final TextView valueText;
    private ValueAnimator animator;
    private int max = 100;
    private int shown;

    public MyRelative(Context context) {
        this(context, null);
    }

    public MyRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layouts skip onDraw by default; without this call the ring would never be painted.
        setWillNotDraw(false);
        // 8 dp in pixels, shared by both paints and reused in onDraw as the inset that keeps the
        // round caps inside the view.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        for (Paint p : new Paint[]{trackPaint, progressPaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(stroke);
            p.setStrokeCap(Paint.Cap.ROUND);
        }
        trackPaint.setColor(ContextCompat.getColor(context, R.color.home_common_bg));
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        valueText.setText("0");
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(valueText, lp);
    }

    /** Shows value out of max, counting up from 0 over duration milliseconds. */
    public void setValues(int max, int value, int duration) {
        // A max of zero or less falls back to 100, so onDraw never divides by zero.
        this.max = max <= 0 ? 100 : max;
        if (animator != null) {
            animator.cancel();
        }
        // The count always starts from 0, even when a previous value was on screen.
        animator = ValueAnimator.ofInt(0, value);
        // duration must not be negative, since ValueAnimator rejects it.
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            shown = (int) a.getAnimatedValue();
            valueText.setText(String.valueOf(shown));
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = progressPaint.getStrokeWidth();
        // The ring sits in the largest centered square that fits, shrunk by one stroke width on
        // each side.
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        // A 135° start and a 270° sweep leave a 90° gap at the bottom; Android angles run
        // clockwise from 3 o'clock.
        canvas.drawArc(oval, 135, 270, false, trackPaint);
        // A value above max draws the full 270°. For example, max 100 and shown 40 give 270 * 40 /
        // 100 = 108°.
        canvas.drawArc(oval, 135, 270f * Math.min(shown, max) / max, false, progressPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so its updates no longer touch a detached view.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
