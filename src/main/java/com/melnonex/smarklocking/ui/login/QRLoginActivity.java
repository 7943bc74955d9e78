/*
 * Logs a device in with an authorization code typed by the user. The confirm button checks
 * READ_PHONE_STATE and requests it when missing. Once the permission is held, submitAuthCode reads
 * the input, requires a non-empty code and a ticked policy checkbox, then builds a
 * LoginRequestBody and sends it. QRLoginObserver gets the reply on the main thread. To unbind and
 * retry, the observer calls submitAuthCodeFromDialog with deleteOldBinding set to true, which
 * reads the input field again instead of reusing the earlier code.
 */
package com.melnonex.smarklocking.ui.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.baidu.mobads.action.BaiduAction;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.SharedPreferencesUtil;
import com.core.utils.StatusBarUtil;
import com.hjq.toast.ToastUtils;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.request.LoginRequestBody;
import com.melnonex.smarklocking.ui.MainActivity;
import com.melnonex.smarklocking.utils.IntentUtil;
import com.melnonex.smarklocking.utils.OSUtils;

import app.ui.styleables.ViewIds;
import app.network.api.ApiService;
import app.ui.BaseActivity;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public final class QRLoginActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    public static final Launcher Companion = new Launcher();
    /**
     * Unlike AddTerminalActivity, only the phone-state permission is needed here, because no
     * camera is used.
     */
    public final String[] permissions = {
            Manifest.permission.READ_PHONE_STATE};

    /**
     * Shared entry point for the confirm button and for the grant callback, so a login is sent
     * only after the permission is held.
     */
    public final void checkPermissionAndLogin() {
        // Have permissions, do the thing!
        if (EasyPermissions.hasPermissions(this, Arrays.copyOf(this.permissions, this.permissions.length))) {
            submitAuthCode(false);
        } else {
            // Ask for one permission
            requestLoginPermission();
        }
    }

    /**
     * Reads the code from the input field at call time, so a retry from the unbind dialog sends
     * whatever text the field holds at that moment.
     */
    public final void submitAuthCode(boolean deleteOldBinding) {
        EditText authCodeInput = findViewById(ViewIds.authCodeInput);
        String authCode = "";
        if (authCodeInput != null) {
            Editable text = authCodeInput.getText();
            if( null != text ){
                authCode = text.toString();
            }
        }
        // A missing input field or empty text stops here with a toast, before the policy check and
        // before any request.
        if (null == authCode || authCode.length() == 0) {
            ToastUtils.show("请输入授权码");
            return;
        }
        // A checkbox missing from the layout counts as unchecked, so no login can be sent without
        // it.
        CheckBox cbPolicy = findViewById(ViewIds.policyCheckBox);
        if (cbPolicy == null || !cbPolicy.isChecked()) {
            ToastUtils.show(R.string.login_null_policy);
            return;
        }
        LoginRequestBody loginRequestBody = new LoginRequestBody();
        loginRequestBody.setDeviceCode(OSUtils.INSTANCE.getAndroidId());
        loginRequestBody.setLoginCode(authCode);
        loginRequestBody.setDeleteOldBinding(deleteOldBinding);
        // Same OAID source as AddTerminalActivity: the "SLS" preferences under "KEY_OAID", and an
        // empty string when absent.
        loginRequestBody.setOaid(SharedPreferencesUtil.INSTANCE.getString(this, "SLS", "KEY_OAID", ""));
        loginRequestBody.setImei(OSUtils.INSTANCE.getImei(this));//IMEI

        // The reply is observed on the main thread because QRLoginObserver shows toasts and
        // dialogs and starts ClientTypeActivity.
        RetrofitClient.Companion.getInstance()
                .create(ApiService.class)
                .loginByLoginCode(loginRequestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QRLoginObserver(loginRequestBody, this));

    }

    public final void requestLoginPermission() {
        // The request code 1001 is not checked again anywhere in this class.
        EasyPermissions.requestPermissions(this, "小蜡笔锁屏需要电话、存储权限", 1001,
                Arrays.copyOf(this.permissions, this.permissions.length));
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The settings dialog appears only for a permanent denial. An ordinary denial leaves the
        // user on the screen to tap confirm again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // settings dialog texts and buttons
            new AppSettingsDialog.Builder(this)
                    .setTitle("管控码登录需要电话、存储权限")
                    .setRationale("小蜡笔锁屏没有相关权限可能无法正常使用。")
                    .setNegativeButton("取消")
                    .setPositiveButton("去授权")
                    .build()
                    .show();
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The request code is not checked, so any grant runs the full check again and, when the
        // permission is now held, goes straight on to submit the typed code.
        checkPermissionAndLogin();
    }


    @Override
    public void onBackPressed() {
        // Here super.onBackPressed runs before MainActivity is started, which is the reverse of
        // the order in AddTerminalActivity.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setLightMode(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        setContentView(R.layout.activity_login_qr);

        View confirmButton = findViewById(ViewIds.confirmButton);
        if( null != confirmButton ) {
            // The button is null-checked, so the screen still opens, with no way to submit, if the
            // layout lacks it.
            confirmButton.setOnClickListener(v->checkPermissionAndLogin());
        }
        IntentUtil.INSTANCE.clearSP();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // channel-specific Baidu tracking
        if ("Andr00000000007".equals("Andr169519308732")) {
            for (String str : permissions) {
                if ("android.permission.READ_PHONE_STATE".equals(str)) {
                    BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    return;
                }
            }
        }
    }

    public static final void onConfirmClick(QRLoginActivity this_, View view){
        this_.checkPermissionAndLogin();
    }

    public static final class Launcher{
        public Launcher(){}

        /**
         * A null context is ignored. The intent carries no extras.
         */
        public final void start(Context context){
            if( null != context ){
                context.startActivity(new Intent(context, QRLoginActivity.class));
            }
        }

    }

    /**
     * Static bridge used by QRLoginObserver's unbind dialog. It runs the same input and policy
     * checks as a normal submit.
     */
    public static final void submitAuthCodeFromDialog(QRLoginActivity this_, boolean deleteOldBinding){
        this_.submitAuthCode(deleteOldBinding);
    }

}
