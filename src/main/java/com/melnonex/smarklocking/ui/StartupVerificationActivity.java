/*
 * Gates app startup behind a secret check that can be passed by password or by fingerprint. On the
 * password path, the submit handler accepts exactly six characters, puts them in a
 * ValidateSecretReq and hands it to sendValidation. On the fingerprint path, onCreate opens the
 * prompt at once when the sensor is available and the stored CLIENT_TYPE is "0", and a recognised
 * finger sends a request carrying type 3 and no secret. Both paths post to validateSecret with the
 * stored device id and token. A true result runs proceedToMain, which picks MainActivity or
 * GuideActivity from the stored client version, and then closes this screen.
 */
package com.melnonex.smarklocking.ui;

import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;

import com.core.network.BaseObserver;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.StatusBarUtil;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.request.ValidateSecretReq;
import com.melnonex.smarklocking.utils.FingerprintUtils;

import app.ui.styleables.ViewIds;
import app.network.api.ApiService;

import com.hjq.toast.ToastUtils;
public final class StartupVerificationActivity extends androidx.fragment.app.FragmentActivity {
    public static final Companion companion = new Companion();

    /**
     * Bound to the fingerprint icon's click listener in onCreate, and reuses the FingerprintUtils
     * built there to reopen the prompt after it was dismissed.
     */
    public static final void onFingerprintIconClicked(StartupVerificationActivity activity, FingerprintUtils fingerprintUtils, View view) {
        activity.showFingerprintPrompt(fingerprintUtils);
    }

    public static final void onSubmitClicked(final StartupVerificationActivity activity, View v) {
        EditText etPassword = (EditText)activity.findViewById(R.id.etPassword);
        // 将输入的内容转换为字符串
        String password = (etPassword==null?null:etPassword.getText())==null?null:etPassword.getText().toString();
        // 检查输入的内容是否为空，并验证文本长度是否满足六位数
        if (password != null && password.length() != 0 && password.length() == 6) { // 校验
            ValidateSecretReq req = new ValidateSecretReq();
            //设置密码
            req.setSecret(password);
            activity.sendValidation(req);
        } else {
            ToastUtils.show("请输入6位数密码");
        }
    }

    public static final void onCancelClicked(StartupVerificationActivity activity, View v) {
        activity.finish();
    }

    public final void proceedToMain() {
        String version = APP.companion.getApp().getMmkv().decodeString("CLIENT_VERSION");
        if (version != null && version.length() != 0 && version.equals("1.0.3.4")) {
            Intent activity = new Intent(this, MainActivity.class);
            startActivity(activity);
        } else {
            GuideActivity.launcher.start(this); // 引导界面
        }
    }

    /**
     * Shared by the password and fingerprint paths; the device id and token are read from MMKV on
     * every call, so values saved after this screen opened are used.
     */
    public final void sendValidation(ValidateSecretReq req) {
        ApiService request = RetrofitClient.Companion.getInstance().create(ApiService.class);
        // ====== 设置请求参数 ======
        String deviceId = APP.companion.getApp().getMmkv().decodeString("DEVICE_ID");
        String token = APP.companion.getApp().getMmkv().decodeString("TOKEN");
        // The request runs on the IO scheduler and its callbacks run on the main thread, so the
        // toasts and activity starts below happen on the UI thread.
        request.validateSecret(deviceId, token, req).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseObserver<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    // Boolean.TRUE.equals treats a null body the same as false, so a null result
                    // shows the wrong-password toast.
                    boolean value = Boolean.TRUE.equals(data); // Object.equals()判断
                    if (value) {
                        //跳转到首页
                        proceedToMain();
                        // Finishing after the next screen starts removes this gate from the back
                        // stack.
                        finish();
                    } else {
                        ToastUtils.show("密码错误");
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                    // The message is concatenated as is, so a null msg shows the prefix followed
                    // by "null".
                    ToastUtils.show("提示：" + msg);
                }
            });
    }

    public final void showFingerprintPrompt(FingerprintUtils fingerprintUtils) {
        fingerprintUtils.authenticateFingerprint(
            "指纹验证",
            "使用指纹进行权限验证",
            "取消",
            new BiometricPrompt.AuthenticationCallback() {
                @Override // androidx.biometric.BiometricPrompt.AuthenticationCallback
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    // BiometricPrompt also reports cancellation through this callback, so pressing
                    // the cancel button shows the system's error text as well.
                    ToastUtils.show(errString);
                }

                @Override // androidx.biometric.BiometricPrompt.AuthenticationCallback
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    // Called when a finger is not recognised; the prompt stays open for another
                    // try.
                    ToastUtils.show("指纹认证失败！");
                }

                @Override // androidx.biometric.BiometricPrompt.AuthenticationCallback
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    ValidateSecretReq req = new ValidateSecretReq();
                    // The fingerprint request sets only the type and no secret, and its result is
                    // handled by the same observer as the password request.
                    req.setType(3);
                    sendValidation(req);
                }
            }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setLightMode(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(
                this,
                getResources().getColor(R.color.mine_common_bg),
                0
        );
        setContentView(R.layout.activity_startup_verification);
        // Each view lookup is null-checked before a listener is attached, so a layout without the
        // view skips that button.
        TextView btnSubmit = (TextView)findViewById(ViewIds.btnSubmit);
        if(btnSubmit != null) {
            btnSubmit.setOnClickListener(view -> onSubmitClicked(this, view));
        }
        //取消按钮
        TextView btnCancel = (TextView)findViewById(ViewIds.btnCancel);
        if(btnCancel != null) {
            btnCancel.setOnClickListener(view -> onCancelClicked(this, view));
        }

        // 设置指纹验证按钮的点击事件
        FingerprintUtils fingerprintUtils = new FingerprintUtils(this);
        if (fingerprintUtils.isFingerprintAvailable()) {
            // A missing CLIENT_TYPE key reads as "0", so the fingerprint icon and prompt appear
            // unless another value was stored.
            String clientNumber = APP.companion.getApp().getMmkv().getString("CLIENT_TYPE", "0");
            if ("0".equals(clientNumber)) {
                //设备指纹扫描
                ImageView fingerprintImg = (ImageView)findViewById(ViewIds.client_fingerprint_img);
                if(fingerprintImg != null) {
                    fingerprintImg.setVisibility(View.VISIBLE);
                }
                ImageView iv = (ImageView)findViewById(ViewIds.client_fingerprint_img);
                if(iv != null) {
                    iv.setOnClickListener(view -> onFingerprintIconClicked(this, fingerprintUtils, view));
                }
                //显示指纹识别弹窗
                showFingerprintPrompt(fingerprintUtils);
            } else {
                //设备指纹扫描
                ImageView fingerprintImg = (ImageView)findViewById(ViewIds.client_fingerprint_img);
                if(fingerprintImg != null) {
                    fingerprintImg.setVisibility(View.GONE);
                }
            }
        } else {
            //隐藏指纹验证按钮
            ImageView fingerprintImg = (ImageView)findViewById(ViewIds.client_fingerprint_img);
            if(fingerprintImg != null) {
                fingerprintImg.setVisibility(View.GONE);
            }
        }
    }

    public static final class Companion{}

}
