/*
 * Forwards each fling that a GestureDetector reports to the wheel view, passing on only the
 * vertical velocity; returning true marks the fling as consumed.
 */
package app.coupon.sheet;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melnonex.smarklocking.ui.widget.SingleWheelView;

public final class FlingListener extends GestureDetector.SimpleOnGestureListener {
    public final SingleWheelView wheelView;

    public FlingListener(SingleWheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        wheelView.fling(velocityY);
        return true;
    }
}
