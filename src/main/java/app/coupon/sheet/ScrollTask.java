/*
 * Scrolls the wheel across a fixed pixel distance in easing steps, one per run. Each step is a
 * tenth of what remains, at least 1 px, and is followed by redraw message 1000. Scrolling stops
 * with message 3000 when the remainder is within 1 px, or when a non-looping wheel reaches its
 * first or last item.
 */
package app.coupon.sheet;

import android.os.Handler;

import com.melnonex.smarklocking.ui.widget.SingleWheelView;

import java.util.TimerTask;

public final class ScrollTask extends TimerTask {
    public final SingleWheelView wheelView;
    public int distance;
    public int remaining;
    public int step;

    public ScrollTask(SingleWheelView wheelView, int distance) {
        this.wheelView = wheelView;
        this.distance = distance;
        // Integer.MAX_VALUE marks that the distance has not been taken over yet
        this.remaining = Integer.MAX_VALUE;
        this.step = 0;
    }

    @Override
    public final void run() {
        if (remaining == (Integer.MAX_VALUE)) {
            remaining = distance;
        }
        // For a distance of 55 the steps go 5, 5, 4, 4, 3 and keep shrinking until 1 px steps
        // carry the last pixels.
        step = (int) ((float) remaining * 0.1F);
        if (step == 0) {
            if (remaining < 0) {
                step = -1;
            }
            else {
                step = 1;
            }
        }
        if (Math.abs(remaining) <= 1) {
            wheelView.stopScroll();
            Handler handler = wheelView.getHandler();
            handler.sendEmptyMessage(3000);
        }
        else {
            wheelView.setTotalScrollY(wheelView.getTotalScrollY() + step);
            if (!wheelView.isLoop()) {
                float itemHeight = wheelView.getItemHeight();
                if ((float) wheelView.getTotalScrollY() <= -wheelView.getInitPosition() * itemHeight
                        || (float)wheelView.getTotalScrollY() >= (float)(wheelView.getItemsCount() - 1
                        - wheelView.getInitPosition()) * itemHeight) {

                    // Undoes the step that reached or crossed the bound, leaving the scroll inside
                    // it, and ends the scroll.
                    wheelView.setTotalScrollY(wheelView.getTotalScrollY() - step);
                    wheelView.stopScroll();
                    Handler handler = wheelView.getHandler();
                    handler.sendEmptyMessage(3000);
                    return;
                }
            }
            Handler handler = this.wheelView.getHandler();
            handler.sendEmptyMessage(1000);
            // The remaining distance drops only after a step has actually been applied.
            remaining = remaining - step;
        }
    }
}
