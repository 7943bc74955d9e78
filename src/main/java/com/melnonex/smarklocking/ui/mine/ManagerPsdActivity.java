/*
 * Lets the user change a six-character manager password and links to the fingerprint and
 * forgot-password screens. changePassword reads the old and new fields, checks that each is
 * present and exactly six characters long, then sends both with the Android ID and the stored
 * token in the "SLS" preferences. A success result sets the "SECRET" flag in those preferences,
 * and a failure shows the server message.
 */
package com.melnonex.smarklocking.ui.mine;

import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.network.BaseObserver;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.SharedPreferencesUtil;
import com.core.utils.StatusBarUtil;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.request.UserSecretReq;
import com.melnonex.smarklocking.bean.response.RespBiometric;
import com.melnonex.smarklocking.utils.OSUtils;

import com.hjq.toast.ToastUtils;
import app.network.api.ApiService;
import app.ui.styleables.ViewIds;

public final class ManagerPsdActivity extends androidx.fragment.app.FragmentActivity {
    /**
     * Shared launcher; start does nothing when the context is null, so callers need no null check.
     */
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        public final void start(Context ctx) {
            if (ctx != null) {
                ctx.startActivity(new Intent(ctx, ManagerPsdActivity.class));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setLightMode(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.mine_common_bg), 0);
        setContentView(R.layout.activity_manager_psd);
        // Must run after setContentView: before inflation every findViewById returns null, and the
        // null checks in initViews would skip every listener without error.
        initViews();
    }

    public final void initViews() {
        ImageView back = findViewById(ViewIds.ivBack);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }

        TextView fingerPrint = findViewById(ViewIds.tvFingerPrint);
        if (fingerPrint != null) {
            fingerPrint.setOnClickListener(v -> FingerPrintActivity.launcher.start(this));
        }

        TextView forgetPsd = findViewById(ViewIds.tvForgetPsd);
        if (forgetPsd != null) {
            forgetPsd.setOnClickListener(v -> {
                // The forgot-password screen opens with Boolean.TRUE, and this screen finishes, so
                // pressing back from there does not return here.
                ForgetManagerPsdActivity.launcher.start(this, Boolean.TRUE);
                finish();
            });
        }

        TextView confirm = findViewById(ViewIds.tvConfirm);
        if (confirm != null) {
            confirm.setOnClickListener(v -> changePassword());
        }
    }

    /**
     * Checks run in a fixed order: old password empty, old length, new password empty, new length.
     * The first failure shows its toast and returns before any request. Example: old "12345" has
     * length 5, not 6, so only the six-character old-password toast appears. Only length is
     * checked, so "abc!@#" passes.
     */
    public final void changePassword() {
        EditText oldPsdView = findViewById(ViewIds.etOldPsd);
        String oldPwd = null;
        Editable oldText;
        if (oldPsdView != null && (oldText = oldPsdView.getText()) != null) {
            oldPwd = oldText.toString();
        }
        // A null here covers both a missing view and a field with no text.
        if (oldPwd == null || oldPwd.length() == 0) {
            ToastUtils.show("请输入旧密码");
            return;
        }
        if (oldPwd.length() != 6) {
            ToastUtils.show("请输入6位旧密码");
            return;
        }
        EditText newPsdView = findViewById(ViewIds.etNewPsd);
        String newPwd = null;
        if (newPsdView != null) {
            Editable newText = newPsdView.getText();
            if (newText != null) {
                newPwd = newText.toString();
            }
        }
        if (newPwd == null || newPwd.length() == 0) {
            ToastUtils.show("请输入新密码");
            return;
        }
        if (newPwd.length() != 6) {
            ToastUtils.show("请输入6位新密码");
            return;
        }
        UserSecretReq data = new UserSecretReq();
        data.setOldPassword(oldPwd);
        data.setNewPassword(newPwd);
        // The call runs on the IO scheduler and its callbacks on the main thread, so the toasts
        // and the preference write run on the UI thread.
        RetrofitClient.Companion
                .getInstance().create(ApiService.class)
                .putUserSecret(OSUtils.INSTANCE.getAndroidId(),
                        SharedPreferencesUtil.INSTANCE.getString(this, "SLS", "TOKEN", ""), data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<RespBiometric>() {
                    @Override
                    public void onSuccess(RespBiometric resp) {
                        ToastUtils.show("修改密码成功");
                        // Stores 1 under "SECRET" in the "SLS" preferences; the screen stays open
                        // after success.
                        SharedPreferencesUtil.INSTANCE.putBase(ManagerPsdActivity.this, "SLS", "SECRET", 1);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // The base observer's failure handling runs first, then the server message
                        // is shown after the fixed failure text.
                        super.onFailure(code, msg);
                        ToastUtils.show("修改密码失败：" + msg);
                    }
                });
    }
}
