/*
 * Runs wheel work on the handler's thread by message code: 1000 redraws the wheel, 2000 starts a
 * smooth scroll of the fling kind, and 3000 reports that scrolling finished. Other codes are
 * ignored.
 */
package app.coupon.sheet;

import android.os.Handler;
import android.os.Message;

import com.melnonex.smarklocking.ui.widget.SingleWheelView;

public final class WheelHandler extends Handler {
    public final SingleWheelView wheelView;

    public WheelHandler(SingleWheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                wheelView.invalidate();
                break;
            case 2000:
                wheelView.smoothScroll(SingleWheelView.ScrollAction.FLING);
                break;
            case 3000:
                wheelView.onScrollFinished();
                break;
            default:
                break;
        }
    }
}
