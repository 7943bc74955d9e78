/*
 * Lets the user turn fingerprint unlocking on or off with a switch whose starting state comes from
 * the SECRET_FINGER flag in the app's MMKV store. A user change goes through
 * onSwitchCheckedChanged, the warning dialog when turning it on, and a biometric prompt in
 * verifyFingerprint. On success it reaches setFingerprintEnabled, which sends the new state to the
 * server, and FingerprintStateObserver then saves the flag and closes the screen. When a step
 * fails or is cancelled, the code sets the switch to the opposite of the requested state. That
 * call re-enters onSwitchCheckedChanged and stops there, because the switch then matches the
 * stored flag again.
 */
package com.melnonex.smarklocking.ui.mine;

import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.biometric.BiometricPrompt;

import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.StatusBarUtil;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.RespBiometric;
import com.melnonex.smarklocking.utils.FingerprintUtils;
import com.melnonex.smarklocking.utils.OSUtils;

import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import app.network.api.ApiService;
import app.ui.styleables.ViewIds;

import androidx.fragment.app.FragmentActivity;
public final class FingerPrintActivity extends FragmentActivity {
    public static final FingerPrintNavigator launcher = new FingerPrintNavigator();
    /**
     * Replaced with a new instance on each verifyFingerprint call.
     */
    public FingerprintUtils fingerprintUtils;

    public static final class FingerPrintNavigator {
        public FingerPrintNavigator() {
        }

        public final void start(Context context) {
            if (context != null) {
                context.startActivity(new Intent(context, FingerPrintActivity.class));
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        StatusBarUtil.setLightMode(this);
        super.onCreate(bundle);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        setContentView(R.layout.activity_finger_print);
        ImageView backView = (ImageView) findViewById(ViewIds.ivBack);
        if (backView != null) {
            backView.setOnClickListener(view -> onBackClicked(this, view));
        }
        Switch fingerSwitch = (Switch) findViewById(ViewIds.switchFingerprint);
        if (fingerSwitch != null) {
            // The checked state is set before the listener is attached below, so showing the
            // stored value starts no flow.
            fingerSwitch.setChecked(APP.companion.getInstance().getMmkv().decodeBool("SECRET_FINGER"));
        }
        Switch fingerSwitch2 = (Switch) findViewById(ViewIds.switchFingerprint);
        if (fingerSwitch2 != null) {
            fingerSwitch2.setOnCheckedChangeListener((compoundButton, checked) -> onSwitchCheckedChanged(this, compoundButton, checked));
        }
    }

    public static final void onBackClicked(FingerPrintActivity fingerPrintActivity, View view) {
        fingerPrintActivity.finish();
    }

    /**
     * Turning the switch on first needs the warning dialog to be confirmed. Turning it off goes
     * straight to fingerprint verification. The switch put back to the stored state starts nothing.
     */
    public static final void onSwitchCheckedChanged(FingerPrintActivity fingerPrintActivity, CompoundButton compoundButton, boolean checked) {
        if (checked == APP.companion.getInstance().getMmkv().decodeBool("SECRET_FINGER")) {
            return;
        }
        if (checked) {
            // The dialog cannot be closed by an outside touch or by back, so only its two buttons
            // end it: confirm goes on to verification and cancel turns the switch back off.
            new XPopup.Builder(fingerPrintActivity).dismissOnTouchOutside(false).dismissOnBackPressed(false).asConfirm("提示", "为防止孩子使用指纹解锁权限，请确保家长端手机(设备)，没有录入孩子的指纹信息！", "取消", "已知晓", () -> onWarningConfirmed(fingerPrintActivity), () -> onWarningCancelled(fingerPrintActivity), false).show();
        } else {
            fingerPrintActivity.verifyFingerprint(false);
        }
    }

    public static final void onWarningConfirmed(FingerPrintActivity fingerPrintActivity) {
        fingerPrintActivity.verifyFingerprint(true);
    }

    public static final void onWarningCancelled(FingerPrintActivity fingerPrintActivity) {
        ToastUtils.show("取消");
        Switch fingerSwitch = (Switch) fingerPrintActivity.findViewById(ViewIds.switchFingerprint);
        if (fingerSwitch != null) {
            // Stored state is off on this path, so this setChecked(false) returns early in
            // onSwitchCheckedChanged.
            fingerSwitch.setChecked(false);
        }
    }

    public final void setFingerprintEnabled(boolean enable) {
        // Sends a RespBiometric with the requested state and false, using the token read from
        // MMKV. FingerprintStateObserver handles the reply on the main thread.
        RetrofitClient.Companion.getInstance().create(ApiService.class).putBiometricSecret(OSUtils.INSTANCE.getAndroidId(), APP.companion.getInstance().getMmkv().decodeString("TOKEN"), new RespBiometric(Boolean.valueOf(enable), false)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new FingerprintStateObserver(enable, this));
    }

    public final void verifyFingerprint(boolean enable) {
        FingerprintUtils fingerprintUtils2 = new FingerprintUtils(this);
        this.fingerprintUtils = fingerprintUtils2;
        boolean available = false;
        if (fingerprintUtils2 != null) {
            available = fingerprintUtils2.isFingerprintAvailable();
        }
        // No usable fingerprint hardware or no enrolled finger: the switch is put back to its
        // previous state and no prompt is shown.
        if (!available) {
            ToastUtils.show("本机不支持或者尚未录入指纹，无法管理指纹状态！");
            Switch fingerSwitch = (Switch) findViewById(ViewIds.switchFingerprint);
            if (fingerSwitch != null) {
                fingerSwitch.setChecked(!enable);
            }
            return;
        }
        FingerprintUtils fingerprintUtils3 = this.fingerprintUtils;
        if (fingerprintUtils3 != null) {
            fingerprintUtils3.authenticateFingerprint("指纹验证", "使用指纹进行权限验证", "取消", new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // Also reached when the user presses the prompt's cancel button; the switch is
                    // reverted the same way.
                    super.onAuthenticationError(errorCode, errString);
                    ToastUtils.show(errString);
                    Switch fingerSwitch = (Switch) FingerPrintActivity.this.findViewById(ViewIds.switchFingerprint);
                    if (fingerSwitch != null) {
                        fingerSwitch.setChecked(!enable);
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    // BiometricPrompt calls this for a finger that does not match while the prompt
                    // stays open, and this code reverts the switch at that point.
                    super.onAuthenticationFailed();
                    ToastUtils.show("指纹认证失败！");
                    Switch fingerSwitch = (Switch) FingerPrintActivity.this.findViewById(ViewIds.switchFingerprint);
                    if (fingerSwitch != null) {
                        fingerSwitch.setChecked(!enable);
                    }
                }

                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    // Only this path reaches the server; the local flag is not changed until the
                    // server accepts.
                    FingerPrintActivity.this.setFingerprintEnabled(enable);
                }
            });
        }
    }
}
