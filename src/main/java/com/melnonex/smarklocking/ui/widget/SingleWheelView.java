/*
 * totalScrollY, in pixels measured from the item at initPosition, is the only position state.
 * Drags write it on the UI thread and timer tasks write it through setTotalScrollY, while onDraw
 * and getCurrentItem read it; this sharing is why it is volatile. Every gesture, fling or
 * programmatic change first cancels the running task through stopScroll, so only one task moves
 * the wheel at a time. A fling or drag ends by snapping the remainder to a whole item, and
 * onScrollFinished rounds the position exactly onto one.
 */
package com.melnonex.smarklocking.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.coupon.sheet.FlingListener;
import app.coupon.sheet.FlingScrollTask;
import app.coupon.sheet.ScrollTask;
import app.coupon.sheet.WheelHandler;

/**
 * One wheel of text items; the item on the middle line is the current one. Dragging moves the
 * wheel, a fling (FlingListener, FlingScrollTask) spins it, and a smooth scroll (ScrollTask) then
 * snaps it onto an item; the tasks run on a timer thread and hand redraws to WheelHandler.
 */
public class SingleWheelView extends View {

    /**
     * The action decides how smoothScroll finds its distance: CLICK uses the given distance, while
     * FLING and DRAG snap to the nearest item.
     */
    public enum ScrollAction {
        CLICK, FLING, DRAG
    }

    /**
     * Five rows tall by default; onDraw also paints one extra row past each edge.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * One daemon thread is shared by every wheel in the process, so the tasks never keep the
     * process alive and wheels take turns on it.
     */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "SingleWheelView");
        thread.setDaemon(true);
        return thread;
    });

    private final WheelHandler wheelHandler;
    private final GestureDetector gestureDetector;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private final float touchSlop;

    private List<String> items = new ArrayList<>();
    private ScheduledFuture<?> future;
    private volatile int totalScrollY;
    /**
     * Index of the item at scroll 0. It is changed only by setItems and setCurrentItem, which also
     * reset totalScrollY.
     */
    private int initPosition;
    /**
     * downY is where the touch began and tells a tap from a drag; previousY is the last move's y
     * and gives each move's delta.
     */
    private float downY;
    private float previousY;

    public SingleWheelView(Context context) {
        this(context, null);
    }

    public SingleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rounded to whole pixels, so every item boundary (index * itemHeight) is an exact int for
        // totalScrollY.
        itemHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics()));
        touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics());
        textPaint.setColor(0xFFAAAAAA);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(0xFF333333);
        centerPaint.setTextSize(textSize * 1.1F);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFF09D0B2);
        linePaint.setStrokeWidth(2);
        wheelHandler = new WheelHandler(this);
        gestureDetector = new GestureDetector(context, new FlingListener(this));
        // With long press off, a touch held before moving can still end in a fling.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setItems(List<String> items) {
        stopScroll();
        // The wheel keeps a copy, so the caller's list can change without moving it; the old
        // position is clamped into the new list and the scroll is reset.
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        initPosition = clamp(initPosition);
        totalScrollY = 0;
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int index) {
        stopScroll();
        initPosition = clamp(index);
        totalScrollY = 0;
        invalidate();
    }

    /** The item on the middle line. */
    public int getCurrentItem() {
        // Rounds the scroll to the nearest item. For example, with itemHeight 132, initPosition 2
        // and totalScrollY 200, 200 / 132 ≈ 1.52 rounds to 2, giving item 4 clamped to the list.
        return clamp(initPosition + Math.round(totalScrollY / itemHeight));
    }

    public String getCurrentText() {
        // Returns null only when there are no items; otherwise the index is already in range.
        return items.isEmpty() ? null : items.get(getCurrentItem());
    }

    private int clamp(int index) {
        // On an empty list, size - 1 is -1 and max(0, -1) gives 0, so callers must check for items
        // before using the result as a position.
        return Math.max(0, Math.min(index, items.size() - 1));
    }

    public boolean isLoop() {
        // Always false, so the wheel ends at its first and last item.
        return false;
    }

    public float getItemHeight() {
        return itemHeight;
    }

    public int getInitPosition() {
        return initPosition;
    }

    public int getItemsCount() {
        return items.size();
    }

    public int getTotalScrollY() {
        return totalScrollY;
    }

    /**
     * When called from a timer task, the volatile field makes the new value visible to onDraw on
     * the UI thread.
     */
    public void setTotalScrollY(int totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    /** The timer tasks send their redraw, snap and finish codes here. */
    @Override
    public Handler getHandler() {
        // Returns WheelHandler instead of the attached window's handler, including before the view
        // is attached.
        return wheelHandler;
    }

    public void fling(float velocityY) {
        stopScroll();
        // The previous task is cancelled first, so a new fling replaces a running snap or fling;
        // steps run every 5 ms with no start delay.
        future = TIMER.scheduleWithFixedDelay(new FlingScrollTask(this, velocityY), 0, 5, TimeUnit.MILLISECONDS);
    }

    public void smoothScroll(ScrollAction action) {
        smoothScroll(action, 0);
    }

    private void smoothScroll(ScrollAction action, int clickDistance) {
        stopScroll();
        int distance = clickDistance;
        if (action == ScrollAction.FLING || action == ScrollAction.DRAG) {
            // The remainder within one item, kept positive for negative scrolls. For example, with
            // itemHeight 132 and totalScrollY -40: (-40 % 132 + 132) % 132 = 92. Since 92 > 66,
            // the distance is 132 - 92 = 40, which brings the scroll to 0.
            float rest = ((totalScrollY % itemHeight) + itemHeight) % itemHeight;
            distance = (int) (rest > itemHeight / 2 ? itemHeight - rest : -rest);
        }
        // ScrollTask receives the pixel distance to cover and steps every 10 ms.
        future = TIMER.scheduleWithFixedDelay(new ScrollTask(this, distance), 0, 10, TimeUnit.MILLISECONDS);
    }

    public void stopScroll() {
        if (future != null) {
            // cancel(false) lets a step that is already running finish, so one more update may
            // arrive after this returns.
            future.cancel(false);
            future = null;
        }
    }

    /** Puts the wheel exactly onto the item nearest to the middle line. */
    public void onScrollFinished() {
        // Drops leftover pixels by recomputing whole items from initPosition; item 4 with
        // initPosition 2 and height 132 gives 264.
        totalScrollY = Math.round((getCurrentItem() - initPosition) * itemHeight);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer task so it no longer updates a wheel that has left the window.
        stopScroll();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Five item rows by default; a parent's exact size replaces this height and an at-most
        // size caps it.
        int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2F;
        // The two lines frame the middle row that holds the current item.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (items.isEmpty()) {
            return;
        }
        int scrollY = totalScrollY;
        // change truncates toward zero and offset keeps the sign of scrollY, so rows land in the
        // same place either way. For example, scrollY 200 and itemHeight 132 give change 1 and
        // offset 68, so item initPosition + 1 is drawn 68 px above the middle.
        int change = (int) (scrollY / itemHeight);
        float offset = scrollY % itemHeight;
        int center = initPosition + change;
        // i runs from -3 to 3: the five visible rows plus one partly scrolled-in row beyond each
        // edge.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = center + i;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            float y = centerY + i * itemHeight - offset;
            // The row within half an item of the middle is drawn with centerPaint, whose text is
            // 1.1 times larger.
            Paint paint = Math.abs(y - centerY) < itemHeight / 2 ? centerPaint : textPaint;
            // Because ascent is negative, subtracting half of descent + ascent centers the glyphs
            // vertically on y.
            canvas.drawText(items.get(index), getWidth() / 2F, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the gesture detector first. It returns true when its listener
        // handles the event, for example an UP taken as a fling, and no snap is started below in
        // that case.
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling or snap at once, leaving the wheel where it is.
                stopScroll();
                downY = event.getY();
                previousY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // These limits keep the drag between the first item (top) and the last (bottom).
                // For example, initPosition 2, 6 items and height 132 give a range of -264 to 396.
                float top = -initPosition * itemHeight;
                float bottom = (items.size() - 1 - initPosition) * itemHeight;
                // A finger moving up (y decreasing) raises totalScrollY and brings later items to
                // the middle.
                float moved = totalScrollY + previousY - event.getY();
                totalScrollY = (int) Math.max(top, Math.min(bottom, moved));
                previousY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!flung) {
                    // A release less than 8 dp from the press counts as a tap.
                    if (Math.abs(event.getY() - downY) < touchSlop) {
                        // a tap on an item above or below the middle line scrolls to it
                        int steps = Math.round((event.getY() - getHeight() / 2F) / itemHeight);
                        int target = clamp(getCurrentItem() + steps);
                        smoothScroll(ScrollAction.CLICK, Math.round((target - initPosition) * itemHeight) - totalScrollY);
                    } else {
                        // A release after a drag snaps to the nearest item.
                        smoothScroll(ScrollAction.DRAG);
                    }
                }
                break;
            default:
                break;
        }
        // Every event is consumed so the wheel receives the whole gesture.
        return true;
    }
}
