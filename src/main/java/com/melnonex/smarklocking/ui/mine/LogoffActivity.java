/*
 * Deletes the user's account after SMS verification. initViews reads the phone number from the
 * app's MMKV store, shows it masked, and gives that same value to the send-code and confirm
 * handlers. Sending a code requires a non-empty number, clears idCode, and on a reply with a
 * non-empty idCode stores it and runs a 60-second countdown on the button. Confirm requires a
 * typed code and a stored idCode, then posts both with the number. On success it calls
 * IntentUtil's clearSP and closes the screen.
 */
package com.melnonex.smarklocking.ui.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.network.BaseObserver;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.StatusBarUtil;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.request.ReqLogoff;
import com.melnonex.smarklocking.bean.request.SmsRequestBody;
import com.melnonex.smarklocking.bean.response.SmsResponse;
import com.melnonex.smarklocking.utils.IntentUtil;

import app.network.api.ApiService;
import com.hjq.toast.ToastUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public final class LogoffActivity extends Activity {

    /**
     * One shared launcher instance; the screen takes no extras, and nothing is started when the
     * context is null.
     */
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        public final void start(Context context) {
            if (context != null) {
                context.startActivity(new Intent(context, LogoffActivity.class));
            }
        }
    }

    /**
     * Starts as "" rather than null and is reset to "" at each send, so onConfirmClick can call
     * length() without a null check.
     */
    public String idCode = "";

    /**
     * Holds the SMS request and countdown subscriptions for onDestroy; the postWriteOff request is
     * not added.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * submitLogoff replaces this with a fresh object on each attempt, so no values carry over from
     * an earlier attempt.
     */
    public ReqLogoff request = new ReqLogoff();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setLightMode(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);

        setContentView(R.layout.activity_logoff);
        initViews();
    }

    public final void initViews() {
        // The number is read once here, and both click handlers keep this value, so a change in
        // storage after onCreate is not seen until the screen is created again.
        String phoneNumber = APP.Companion.getInstance().getMmkv().decodeString("PHONE_NUMBER");
        TextView phoneView = (TextView) findViewById(R.id.tv_phone);
        // Same masking as the password screen: "12345678901" shows as "123****8901", and a null or
        // shorter number leaves the field blank.
        if (phoneView != null) {
            // 只显示前三位和后四位
            phoneView.setText(phoneNumber != null && phoneNumber.length() >= 11
                    ? phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, 11)
                    : null);
        }
        ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        if (backButton != null) {
            backButton.setOnClickListener(view -> onBackClick(view));
        }
        TextView smsButton = (TextView) findViewById(R.id.tv_get_sms_code);
        if (smsButton != null) {
            smsButton.setOnClickListener(view -> onSendSmsClick(phoneNumber, view));  //获取验证码
        }
        TextView confirmButton = (TextView) findViewById(R.id.tv_confirm);
        if (confirmButton != null) {
            confirmButton.setOnClickListener(view -> onConfirmClick(phoneNumber, view));    // 确认
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSendSmsClick(String phoneNumber, View view) {
        // A null or empty number shows a toast asking the user to log in again, and no request is
        // sent.
        if (phoneNumber == null || phoneNumber.length() == 0) {
            ToastUtils.show("手机号码为空，请重新登录后再试！");
            return;
        }
        sendSmsCode(phoneNumber);
    }

    private void onConfirmClick(String phoneNumber, View view) {
        EditText smsInput = (EditText) findViewById(R.id.et_sms);
        Editable smsText = smsInput != null ? smsInput.getText() : null;
        String verifyCode = smsText != null ? smsText.toString() : null;
        // Both a typed code and an idCode from a successful send are needed; if either is empty,
        // login_null_code2 is shown and nothing is posted.
        if (verifyCode == null || verifyCode.length() == 0 || idCode.length() == 0) {
            ToastUtils.show(R.string.login_null_code2);
            return;
        }
        submitLogoff(phoneNumber, verifyCode);
    }

    public final void submitLogoff(String phoneNumber, String verifyCode) {   // 提交注销申请
        // The request carries the number given to the click handler, not the masked text shown on
        // screen.
        request = new ReqLogoff();
        request.setPhoneNumber(phoneNumber);
        request.setIdCode(idCode);
        request.setVerifyCode(verifyCode);

        // The post runs on the io scheduler, and its callbacks run on the main thread so they can
        // show toasts and finish the activity.
        RetrofitClient.Companion    // 提交
                .getInstance()
                .create(ApiService.class)
                .postWriteOff(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        // Only a successful reply reaches this point: clearSP runs first, then the
                        // toast, then the screen closes.
                        IntentUtil.INSTANCE.clearSP();
                        ToastUtils.show("账户已注销");
                        LogoffActivity.this.finish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        // Failure shows the server message alone, with no prefix.
                        ToastUtils.show(msg);
                    }
                });
    }

    public final void sendSmsCode(String phone) {
        // Clearing idCode first means confirm is refused until this new send succeeds.
        idCode = "";
        RetrofitClient.Companion    //发送短信
                .getInstance()
                .create(ApiService.class)
                .sendSms(new SmsRequestBody(phone))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<SmsResponse>() {
                    @Override
                    public void onSuccess(SmsResponse response) {
                        String code = response != null ? response.getIdCode() : null;
                        if (code == null || code.length() == 0) {
                            ToastUtils.show(R.string.login_sms_error);
                        } else {
                            // idCode is stored before the countdown starts, so confirm can be used
                            // as soon as the timer shows "60秒".
                            idCode = code;
                            // 发送成功后开始倒计时
                            startCountdown();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        ToastUtils.show(R.string.login_sms_error);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Registering the request lets onDestroy cancel it while it is still
                        // pending.
                        disposables.add(d);
                    }
                });
    }

    @SuppressLint("CheckResult")
    public final void startCountdown() {
        // Same countdown as the password screen: ticks 0 to 59 map to 60 down to 1, and the button
        // is disabled at subscription so no second code can be sent meanwhile.
        Observable.interval(0L, 1L, TimeUnit.SECONDS).take(60L).map(count -> 60 - (count == null ? 0L : count)).observeOn(
                AndroidSchedulers.mainThread()
        ).doOnSubscribe(d -> {
            TextView smsButton = (TextView) findViewById(R.id.tv_get_sms_code);
            if (smsButton != null) {
                smsButton.setEnabled(false);
            }
        }).subscribe(new Observer<Long>() {

            @Override
            public void onNext(Long t) {
                TextView smsButton = (TextView) findViewById(R.id.tv_get_sms_code);
                if (smsButton != null) {
                    smsButton.setText(t.longValue() + "秒");
                }
            }

            @Override
            public void onError(Throwable e) {
                TextView smsButton = (TextView) findViewById(R.id.tv_get_sms_code);
                if (smsButton != null) {
                    smsButton.setEnabled(true);
                }
                TextView resendButton = (TextView) findViewById(R.id.tv_get_sms_code);
                if (resendButton != null) {
                    resendButton.setText("重新发送");
                }
            }

            @Override
            public void onComplete() {
                TextView smsButton = (TextView) findViewById(R.id.tv_get_sms_code);
                if (smsButton != null) {
                    smsButton.setEnabled(true);
                }
                TextView resendButton = (TextView) findViewById(R.id.tv_get_sms_code);
                if (resendButton != null) {
                    resendButton.setText("重新发送");
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Registering the timer lets onDestroy stop it before any later tick reaches the
                // views of a destroyed screen.
                disposables.add(d);
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the SMS request and the countdown are cancelled here; a postWriteOff request in
        // flight is not added to disposables.
        disposables.dispose();
    }
}
