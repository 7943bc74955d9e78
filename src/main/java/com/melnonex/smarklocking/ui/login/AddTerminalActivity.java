/*
 * Binds this device to an account by scanning a QR code. A tap on the scan icon or label checks
 * the phone-state and camera permissions, then opens the scanner through scanLauncher, and the
 * scanned text goes to submitLogin. submitLogin builds a LoginRequestBody from the Android ID, the
 * stored OAID and the IMEI, and sends it on the IO scheduler. The reply is delivered on the main
 * thread to an AddTerminalLoginObserver, which can call back with deleteOldBinding set to true to
 * retry. Other taps switch to code entry, password login or the home screen, or close the screen.
 */
package com.melnonex.smarklocking.ui.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.baidu.mobads.action.BaiduAction;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.SharedPreferencesUtil;
import com.core.utils.StatusBarUtil;
import com.hjq.toast.ToastUtils;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.request.LoginRequestBody;
import com.melnonex.smarklocking.ui.MainActivity;
import com.melnonex.smarklocking.ui.permission.CaptureActivity;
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

public final class AddTerminalActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Shared Launcher instance that callers use to open this screen, as in
     * AddTerminalActivity.Companion.start(context).
     */
    public static final Launcher Companion = new Launcher();
    /**
     * Sent with the permission request and compared in onPermissionsGranted, so only grants from
     * this request reopen the scan flow.
     */
    public final int requestCode = 1001;
    /**
     * Both permissions must be held before the scanner opens, and a missing one triggers a request
     * for the whole array.
     */
    public final String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA};

    /**
     * Registered while the field is initialised, which happens before the activity starts. The
     * Activity Result API needs registration at that point, so moving this call into a click
     * handler would fail at runtime.
     */
    public final ActivityResultLauncher<ScanOptions> scanLauncher = registerForActivityResult(new ScanContract(),
            result -> onScanResult(this, result));

    public final void ensureScanPermission() {
        // A fresh copy of the array is passed to EasyPermissions on each call, so the field array
        // itself is never handed to the library.
        if (!EasyPermissions.hasPermissions(this, Arrays.copyOf(permissions, permissions.length))) {
            // When a permission is missing, this call only sends the request. The scanner opens
            // later, after the result reaches onPermissionsGranted through
            // onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, "小蜡笔锁屏需要电话、存储、相机权限", requestCode,
                    Arrays.copyOf(permissions, permissions.length));
        } else {
            launchScanner();
        }
    }

    /**
     * Builds the scan request: QR codes only, camera index 0, beep on, the barcode image kept, and
     * the app's own CaptureActivity as the scanner screen. The outcome arrives in onScanResult
     * through scanLauncher's callback.
     */
    public final void launchScanner() {
        ScanOptions scanOptions = new ScanOptions();
        scanOptions.setDesiredBarcodeFormats("QR_CODE");
        scanOptions.setPrompt("请对准二维码");
        scanOptions.setCameraId(0);
        // boolean scanner switches
        scanOptions.setBeepEnabled(true);
        scanOptions.setBarcodeImageEnabled(true);
        scanOptions.setCaptureActivity(CaptureActivity.class);
        scanLauncher.launch(scanOptions);
    }

    /**
     * The first submit for a scanned code passes false. True comes only from the observer's unbind
     * dialog, through submitScannedCode.
     */
    public final void submitLogin(String loginCode, boolean deleteOldBinding) {
        LoginRequestBody loginRequestBody = new LoginRequestBody();
        loginRequestBody.setDeviceCode(OSUtils.INSTANCE.getAndroidId());
        loginRequestBody.setLoginCode(loginCode);
        loginRequestBody.setDeleteOldBinding(deleteOldBinding);
        // The OAID is read from the "SLS" preferences under "KEY_OAID" and is an empty string when
        // nothing has been stored.
        loginRequestBody.setOaid(SharedPreferencesUtil.INSTANCE.getString(this, "SLS", "KEY_OAID", ""));

        loginRequestBody.setImei(OSUtils.INSTANCE.getImei(this));//IMEI
        // The request runs on the IO scheduler, and the reply is observed on the main thread
        // because the observer shows toasts and dialogs and starts activities. The observer keeps
        // loginCode so that a retry resends the same code.
        RetrofitClient.Companion.getInstance()
                .create(ApiService.class)
                .loginByLoginCode(loginRequestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AddTerminalLoginObserver(loginRequestBody, this, loginCode));
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The settings dialog appears only when a permission was denied with "don't ask again". An
        // ordinary denial does nothing, and the user can tap scan again to get a new prompt.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // settings dialog texts and buttons
            new AppSettingsDialog.Builder(this)
                    .setTitle("扫码登录需要电话、存储、相机权限")
                    .setRationale("小蜡笔锁屏没有相关权限可能无法正常使用。")
                    .setNegativeButton("取消")
                    .setPositiveButton("去授权")
                    .build()
                    .show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Runs the full check again, so the scanner opens only when every permission in the array
        // is held. Grants carrying a different request code are ignored.
        if (this.requestCode == requestCode) {
            ensureScanPermission();
        }
    }

    @Override
    public void onBackPressed() {
        // MainActivity is started before super.onBackPressed, which finishes this screen by
        // default.
        startActivity(new Intent(this, MainActivity.class));
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setDarkMode(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.mine_09d0b2), 0);
        setContentView(R.layout.activity_login_add_terminal);

        // Lets the anonymous listeners below refer to the activity, because inside them "this"
        // means the listener.
        final AddTerminalActivity this_ = this;
        View scanIcon = findViewById(ViewIds.scanIcon);
        // Each view is null-checked, so a layout that lacks one of these ids leaves that action
        // unbound instead of crashing.
        if (scanIcon != null) {

            scanIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AddTerminalActivity.this.ensureScanPermission();
                }
            });
        }
        View scanLabel = findViewById(ViewIds.scanLabel);
        if (scanLabel != null) {
            scanLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AddTerminalActivity.this.ensureScanPermission();
                }
            });
        }
        View qrLoginIcon = findViewById(ViewIds.qrLoginIcon);
        if (qrLoginIcon != null) {
            qrLoginIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    QRLoginActivity.Companion.start(this_);
                }
            });
        }

        View qrLoginLabel = findViewById(ViewIds.qrLoginLabel);
        if (qrLoginLabel != null) {
            qrLoginLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    QRLoginActivity.Companion.start(this_);
                }
            });
        }
        View closeIcon = findViewById(ViewIds.closeIcon);
        if (closeIcon != null) {
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AddTerminalActivity.this.finish();
                }
            });
        }
        View loginLabel = findViewById(ViewIds.loginLabel);
        if (loginLabel != null) {
            loginLabel.setOnClickListener(v -> LoginActivity.Companion.start(this_) );
        }
        View homeLabel = findViewById(ViewIds.homeLabel);
        if( homeLabel != null ){
            homeLabel.setOnClickListener(v-> startActivity(new Intent(this_, MainActivity.class)));
        }
        IntentUtil.INSTANCE.clearSP();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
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


    public static final void onScanResult(AddTerminalActivity activity, ScanIntentResult result) {

        // Null contents come back when the scanner is closed without a result. Null and empty text
        // both end with a toast, and no request is sent.
        if (result.getContents() == null || result.getContents().length() == 0) {
            ToastUtils.show("空二维码，请重新扫码");
            return;
        }

        // A scan always makes its first attempt without unbinding. Unbinding is offered only after
        // the server reports the device as already bound.
        activity.submitLogin(result.getContents(), false);

    }

    /**
     * The context is null-checked. The intent carries no extras, and the activity reads none.
     */
    public static final class Launcher{
        public Launcher(){}

        public final void start(Context context){
            if( null != context ){
                context.startActivity(new Intent(context, AddTerminalActivity.class));
            }
        }

    }

    public static final void onScanIconClick(AddTerminalActivity this_, View view){
        this_.ensureScanPermission();
    }

    public static final void onScanLabelClick(AddTerminalActivity this_, View view){
        this_.ensureScanPermission();
    }


    public static final void onQrLoginIconClick(AddTerminalActivity this_, View view){
        QRLoginActivity.Companion.start(this_);
    }

    public static final void onQrLoginLabelClick(AddTerminalActivity this_, View view){
        QRLoginActivity.Companion.start(this_);
    }

    public static final void onCloseClick(AddTerminalActivity this_, View view){
        this_.finish();
    }

    public static final void onLoginClick(AddTerminalActivity this_, View view){
        LoginActivity.Companion.start(this_);
    }

    public static final void onHomeClick(AddTerminalActivity this_, View view){
        this_.startActivity(new Intent(this_, MainActivity.class));
    }

    /**
     * Used by the unbind-and-retry path in AddTerminalLoginObserver, which passes true for deleteOldBinding.
     */
    public static final void submitScannedCode(AddTerminalActivity activity, String loginCode, boolean deleteOldBinding) {
        activity.submitLogin(loginCode, deleteOldBinding);
    }

}
