/*
 * Starts Alipay and WeChat payments from a static-style Companion. payAsync wraps the blocking
 * Alipay call in an Observable that runs on an IO thread and delivers the result map to the
 * listener on the main thread; sendWechatPay only hands a prepared request to the app-wide WeChat
 * API.
 */
package app.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.melnonex.smarklocking.APP;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.internal.operators.observable.ObservableCreate;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Map;

/**
 * 支付工具类
 */
public final class PayHelper {
    public static final Companion Companion = new Companion();

    public static final class Companion {

        /**
         * 同步阻塞任务执行
         */
        private static void doPay(Activity activity, String payInfo, ObservableEmitter<Map<String, String>> emitter) {
            PayTask task = new PayTask(activity);
            // payV2 blocks until the payment flow returns, which is why it must never run on the
            // main thread.
            Map<String, String> result = task.payV2(payInfo, true);
            // Only onNext is emitted, never onComplete; an exception thrown here reaches the
            // listener's onError through ObservableCreate.
            emitter.onNext(result);
        }

        /**
         * 支付宝支付业务 异步操作
         * @param activity activity
         * @param payInfo 订单信息
         */
        public final void payAsync(Activity activity, String payInfo, Observer<Map<String, String>> listener) {
            new ObservableCreate<Map<String, String>>(emitter -> doPay(activity, payInfo, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(listener);
        }

        /**
         * 微信支付业务
         * @param payReq 订单信息
         */
        public final void sendWechatPay(PayReq payReq) {
            //请求微信支付
            APP.Companion.getWxApi().sendReq(payReq);
        }
    }
}
