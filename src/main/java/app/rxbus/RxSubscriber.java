/*
 * Adapts an Observer for bus events so subclasses implement only onEvent. Exceptions thrown by
 * onEvent and stream errors both end up in onErrorMessage, which does nothing unless overridden.
 */
package app.rxbus;

import com.melnonex.smarklocking.rxbus.event.BaseEventMsg;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public abstract class RxSubscriber<T extends BaseEventMsg> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T tEvent) {
        // Catching here keeps the subscription alive after a failing event; the message passed on
        // may be null.
        try {
            onEvent(tEvent);
        } catch (Exception e) {
            onErrorMessage(e.getMessage());
        }
    }

    @Override
    public void onError(Throwable e) {
        onErrorMessage(e.getMessage());
    }

    @Override
    public void onComplete() {

    }

    public abstract void onEvent(T t);

    public void onErrorMessage(String msg) {

    }
}
