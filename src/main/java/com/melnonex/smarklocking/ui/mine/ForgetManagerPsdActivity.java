/*
 * Resets the user's six-digit password after SMS verification. initViews reads the mode extra and
 * the stored phone number, masks the number and wires the back, send-code and submit buttons.
 * sendSmsCode asks the server for a code and, once the reply carries a non-empty idCode, stores it
 * and starts a 60-second countdown on the send button. submitNewPassword refuses to run until that
 * idCode is set, then checks the typed code and password and sends them with the device id and
 * saved token. On success it stores a flag in preferences and may offer fingerprint setup before
 * closing.
 */
package com.melnonex.smarklocking.ui.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.core.network.BaseObserver;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.SharedPreferencesUtil;
import com.core.utils.StatusBarUtil;
import com.lxj.xpopup.XPopup;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.request.SmsRequestBody;
import com.melnonex.smarklocking.bean.request.UserSecretReq;
import com.melnonex.smarklocking.bean.response.RespBiometric;
import com.melnonex.smarklocking.bean.response.SmsResponse;
import com.melnonex.smarklocking.utils.OSUtils;

import app.network.api.ApiService;
import com.hjq.toast.ToastUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public final class ForgetManagerPsdActivity extends FragmentActivity {

    /**
     * One shared launcher instance, so callers write
     * ForgetManagerPsdActivity.launcher.start(context) instead of building the Intent themselves.
     */
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {

        /**
         * Passing FALSE opens the screen in management mode.
         */
        public final void start(Context context) {
            start(context, Boolean.FALSE);
        }

        /**
         * forgetMode goes into the "PARAM_TYPE" extra that initViews reads. True shows the
         * forgot-password title, false the management title. With a null context nothing is
         * started.
         */
        public final void start(Context context, Boolean forgetMode) {
            Intent intent = new Intent(context, ForgetManagerPsdActivity.class);
            intent.putExtra("PARAM_TYPE", forgetMode);
            if (context != null) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Holds the SMS request and countdown subscriptions so onDestroy can cancel them; the password
     * request in submitNewPassword is not added here.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set once in initViews from the intent and used only to choose the title text.
     */
    public boolean forgetMode;

    /**
     * Read from the "SLS" preferences with "" as the default, and sent unchanged as the SMS
     * target.
     */
    public String phoneNumber;
    /**
     * Server-issued id for the last SMS sent. It is null until a send succeeds and is set back to
     * null at every new send, and submitNewPassword checks it before anything else.
     */
    public String idCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Light status bar mode is requested before super.onCreate, and the bar colour is set to
        // mine_common_bg just after it.
        StatusBarUtil.setLightMode(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.mine_common_bg), 0);

        // The layout must be in place before initViews, because every findViewById there looks
        // inside it.
        setContentView(R.layout.activity_forget_manager_psd);
        initViews();
    }

    public final void initViews() {
        // 获取模式参数
        forgetMode = getIntent().getBooleanExtra("PARAM_TYPE", false);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        if (titleView != null) {
            // True shows "忘记密码" (forgot password), false shows "密码管理" (password management).
            if (forgetMode) titleView.setText("忘记密码");
            else titleView.setText("密码管理");
        }

        // 获取用户手机号码
        phoneNumber = SharedPreferencesUtil.INSTANCE.getString(this, "SLS", "PHONE_NUMBER", "");
        // Masking keeps characters 0–2 and 7–10: "12345678901" shows as "123****8901". Anything
        // after the eleventh character is dropped, and a null or shorter number leaves the field
        // blank.
        TextView phoneView = (TextView) findViewById(R.id.tv_phone);
        if (phoneView != null) {
            // 只显示前三位和后四位
            phoneView.setText(phoneNumber != null && phoneNumber.length() >= 11
                    ? phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, 11)
                    : null);
        }

        TextView submitButton = (TextView) findViewById(R.id.btn_submit);
        if (submitButton != null) {
            submitButton.setOnClickListener(view -> onSubmitClick(view));
        }
        TextView smsButton = (TextView) findViewById(R.id.tv_get_sms_code);
        if (smsButton != null) {
            smsButton.setOnClickListener(view -> onSendSmsClick(view));
        }

        ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        if (backButton != null) {
            backButton.setOnClickListener(view -> onBackClick(view));
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSendSmsClick(View view) {
        sendSmsCode();
    }

    private void onSubmitClick(View view) {
        submitNewPassword();
    }

    public final void sendSmsCode() {
        // idCode is cleared before the request goes out, so a submit made while the request is
        // pending, or after a failed send, stops at the "请发送短信验证码" check.
        idCode = null;
        // 发送手机短信
        ApiService apiService = RetrofitClient.Companion
                .getInstance()
                .create(ApiService.class);
        // The request runs on the io scheduler and its result is handled on the main thread, so
        // the toasts and the countdown start on the UI thread.
        apiService.sendSms(new SmsRequestBody(phoneNumber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<SmsResponse>() {
                    @Override
                    public void onSuccess(SmsResponse response) {
                        String code = response != null ? response.getIdCode() : null;
                        // A reply without an idCode counts as a failure. The countdown does not
                        // start, so the button stays enabled for another try.
                        if (code == null || code.length() == 0) {
                            ToastUtils.show(R.string.login_sms_error);
                        } else {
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
        // interval emits 0, 1, 2… with the first tick at once, take(60) keeps 0 to 59, and map
        // turns them into 60 down to 1. The button therefore reads "60秒" through "1秒" and
        // completes after the tick at 59 seconds.
        Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(60L)
                .map(count -> 60 - (count == null ? 0L : count))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> {
                    // The button is disabled at subscription, before the first tick, so no second
                    // code can be requested during the countdown.
                    TextView smsButton = (TextView) findViewById(R.id.tv_get_sms_code);
                    if (smsButton != null) {
                        smsButton.setEnabled(false);
                    }
                })
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the timer lets onDestroy stop it before any later tick
                        // reaches the views of a destroyed screen.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Long t) {
                        TextView smsButton = (TextView) findViewById(R.id.tv_get_sms_code);
                        if (smsButton != null) {
                            smsButton.setText(t + "秒");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // When the countdown finishes, the button is enabled again and relabelled
                        // "重新发送" (resend). Both lookups find the same view.
                        TextView smsButton = (TextView) findViewById(R.id.tv_get_sms_code);
                        if (smsButton != null) {
                            smsButton.setEnabled(true);
                        }
                        TextView resendButton = (TextView) findViewById(R.id.tv_get_sms_code);
                        if (resendButton != null) {
                            resendButton.setText("重新发送");
                        }
                    }
                });
    }

    public final void submitNewPassword() {
        // 验证短信验证码
        if (idCode == null || idCode.length() == 0) {
            ToastUtils.show("请发送短信验证码");
            return;
        }
        // The typed code is only checked for being non-empty here; the server compares it against
        // idCode.
        EditText smsInput = (EditText) findViewById(R.id.et_sms);
        Editable smsText = smsInput != null ? smsInput.getText() : null;
        String verifyCode = smsText != null ? smsText.toString() : null;
        if (verifyCode == null || verifyCode.length() == 0) {
            ToastUtils.show("请输入短信验证码");
            return;
        }

        EditText passwordInput = (EditText) findViewById(R.id.et_new_secret);
        Editable passwordText = passwordInput != null ? passwordInput.getText() : null;
        String newPassword = passwordText != null ? passwordText.toString() : null;
        // Exactly six characters are required, with no check on what they are: "12345" and
        // "1234567" are refused, and "abcdef" passes.
        if (newPassword == null || newPassword.length() == 0 || 6 != newPassword.length()) {
            ToastUtils.show("请输入6位密码");
            return;
        }

        // oldPassword is filled with the same typed value as newPassword, and the sms flag is set
        // TRUE next to the idCode and verifyCode pair.
        UserSecretReq body = new UserSecretReq();
        body.setNewPassword(newPassword);
        body.setOldPassword(newPassword);
        body.setIdCode(idCode);
        body.setVerifyCode(verifyCode);
        body.setSms(Boolean.TRUE);

        ApiService apiService = RetrofitClient.Companion
                .getInstance()
                .create(ApiService.class);
        // The device's Android id and the token saved under "SLS"/"TOKEN" (default "") are passed
        // along with the body.
        apiService.putUserSecret(OSUtils.INSTANCE.getAndroidId(),
                        SharedPreferencesUtil.INSTANCE.getString(this, "SLS", "TOKEN", ""), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<RespBiometric>() {
                    @Override
                    public void onSuccess(RespBiometric t) {
                        ToastUtils.show("成功");
                        // Stores SECRET = 1 in the "SLS" preferences before deciding whether to
                        // prompt for fingerprint setup.
                        SharedPreferencesUtil.INSTANCE.putBase(ForgetManagerPsdActivity.this, "SLS", "SECRET", 1);
                        // A null reply, or a fingerprintSecret that is not TRUE, opens a dialog
                        // that back and outside taps cannot dismiss. Confirm opens
                        // FingerPrintActivity and closes this screen, cancel only closes it;
                        // otherwise the screen closes at once.
                        if (t == null || !Boolean.TRUE.equals(t.getFingerprintSecret())) {
                            new XPopup.Builder(ForgetManagerPsdActivity.this)
                                    .dismissOnBackPressed(false).dismissOnTouchOutside(false)
                                    .asConfirm("提示", "尚未开启指纹功能，是否立即设置？", "取消", "确定", () -> {
                                        FingerPrintActivity.launcher.start(ForgetManagerPsdActivity.this);
                                        ForgetManagerPsdActivity.this.finish();
                                    }, () -> {
                                        ForgetManagerPsdActivity.this.finish();
                                    }, false).show();
                        } else {
                            ForgetManagerPsdActivity.this.finish();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        // The failure toast shows the server message after "失败：".
                        ToastUtils.show("失败：" + msg);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposal covers only what was added to disposables, meaning the SMS request and the
        // countdown; the password request is not cancelled by it.
        disposables.dispose();
    }
}
