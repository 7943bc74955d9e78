/*
 * Animates a wheel fling one step per run. It takes over the start velocity, clamped to ±2000, and
 * moves the wheel's scroll total by a hundredth of it. The velocity then slows by 20 and message
 * 1000, which WheelHandler treats as a redraw, is sent. Once the speed is 20 or less, it stops the
 * scroll and sends message 2000 instead.
 */
package app.coupon.sheet;

import android.os.Handler;

import com.melnonex.smarklocking.ui.widget.SingleWheelView;

import java.util.TimerTask;

public final class FlingScrollTask extends TimerTask {
    public final SingleWheelView wheelView;
    public float velocity;
    public final float initialVelocity;

    public FlingScrollTask(SingleWheelView wheelView, float initialVelocity) {
        this.wheelView = wheelView;
        this.initialVelocity = initialVelocity;
        // Integer.MAX_VALUE marks that the initial velocity has not been taken over yet
        this.velocity = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (this.velocity == (float) Integer.MAX_VALUE) {
            float absVelocity = Math.abs(initialVelocity);
            // Clamps the magnitude: 3500 becomes 2000 and -2600 becomes -2000.
            if (absVelocity > (float) 2000) {
                if (initialVelocity > (float) 0) {
                    velocity = (float) 2000;
                }
                else {
                    velocity = -2000;
                }
            }
            else {
                this.velocity = initialVelocity;
            }
        }
        // Starting from 2000 and losing 20 per run, the speed reaches 20 after 99 runs, and this
        // branch ends the fling.
        if (Math.abs(velocity) >= (float) 0 && Math.abs(velocity) <= 20) {
            wheelView.stopScroll();
            Handler handler = wheelView.getHandler();
            handler.sendEmptyMessage(2000);
            return;
        }
        // The cast truncates toward zero, so a velocity of 150 moves 1 px, and under 100 moves
        // nothing while still slowing. A positive velocity lowers the scroll total.
        int offset = (int) (velocity / (float) 100);
        wheelView.setTotalScrollY(wheelView.getTotalScrollY() - offset);
        if (!wheelView.isLoop()) {
            float itemHeight = wheelView.getItemHeight();
            float top = -wheelView.getInitPosition() * itemHeight;
            float bottom = (float) (wheelView.getItemsCount() - 1 - wheelView.getInitPosition()) * itemHeight;
            // Within a quarter item of an edge, that bound becomes the position from before this
            // step, so the check below pins the wheel there.
            if ((double) wheelView.getTotalScrollY() - itemHeight * 0.25 < top) {
                top = (float) wheelView.getTotalScrollY() + (float) offset;
            }
            else if ((double) wheelView.getTotalScrollY() + itemHeight * 0.25 > bottom) {
                bottom = (float) wheelView.getTotalScrollY() + (float) offset;
            }
            if (wheelView.getTotalScrollY() <= top) {
                // After the decrement below this leaves 20, so the next run takes the stop branch.
                velocity = 40;
                wheelView.setTotalScrollY((int) top);
            }
            else if (wheelView.getTotalScrollY() >= bottom) {
                wheelView.setTotalScrollY((int) bottom);
                velocity = -40;
            }
        }
        if (velocity < 0) {
            velocity = velocity + 20;
        }
        else {
            velocity = velocity - 20;
        }
        Handler handler = wheelView.getHandler();
        handler.sendEmptyMessage(1000);
    }
}
