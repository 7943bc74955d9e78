/*
 * Provides one app-wide event bus built on a PublishSubject. Publishers call post with any object,
 * and subscribers obtain a typed stream through toObservable; getDefault, getInstance and
 * Companion.getDefault all return the single bus held in RxBusHolder.
 */
package app.rxbus;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * 单例
 */
public final class RxBus {
    public static final Companion Companion = new Companion();
    public final Subject<Object> mBus;

    public RxBus() {
        // 线程安全的订阅源
        this.mBus = PublishSubject.create().toSerialized();
    }

    /**
     * 将数据存放到订阅源
     */
    public final void post(Object value) {
        mBus.onNext(value);
    }

    /** RxBus.getDefault() and RxBus.getInstance() for Kotlin callers. */
    public static RxBus getDefault() {
        return RxBusHolder.INSTANCE.getBus();
    }

    public static RxBus getInstance() {
        return RxBusHolder.INSTANCE.getBus();
    }

    /**
     * 将订阅源转为指定类型的可观察者对象Observable
     */
    public final <T> Observable<T> toObservable(Class<T> tClass) {
        // ofType passes instances of the class and its subclasses, dropping everything else on the
        // bus.
        return mBus.ofType(tClass);
    }

    public static final class Companion {

        public final RxBus getDefault() {
            return RxBusHolder.INSTANCE.getBus();
        }
    }

    public static final class RxBusHolder {
        public static final RxBusHolder INSTANCE = new RxBusHolder();
        /**
         * Created when RxBusHolder is first loaded; the constructor is public, so new RxBus()
         * makes a separate bus that these accessors never return.
         */
        public static final RxBus bus = new RxBus();

        public final RxBus getBus() {
            return bus;
        }
    }
}
