/*
 * Lets a freshly logged-in user pick one of two client types and registers that choice with the
 * server before moving on. The launcher puts a LoginResponse into the intent under PARAM_DATA and
 * finishes the caller, and initViews wires two tiles to requestTerminalType with "0" or "1".
 * requestTerminalType reads that LoginResponse back and sends the terminal id, a derived
 * controller value and the login token. Only on success does it save the choice and the login
 * fields into MMKV and the "SLS" preferences, fill HeaderConfig for later requests and open a
 * brand-specific permissions page.
 */
package com.melnonex.smarklocking.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.core.network.BaseObserver;
import com.core.network.HeaderConfig;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.SharedPreferencesUtil;
import com.core.utils.StatusBarUtil;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.request.UsrTerminalTypeReq;
import com.melnonex.smarklocking.bean.response.LoginResponse;
import com.melnonex.smarklocking.ui.permission.PermissionsActivity;
import com.melnonex.smarklocking.ui.permission.PermissionsActivity2;
import com.melnonex.smarklocking.utils.OSUtils;

import app.ui.styleables.ViewIds;
import app.network.api.ApiService;
import app.network.api.ApiServiceDefaults;

import com.hjq.toast.ToastUtils;
import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

/**
 * 页面功能：选择登陆客户端种类页面。
 */
public final class ClientTypeActivity extends Activity {

    /**
     * Shared launcher instance; callers use ClientTypeActivity.Companion.start(...) to open this
     * page with the login result.
     */
    public static final ClientTypeLauncher Companion = new ClientTypeLauncher();

    /**
     * Gives the three labels the bundled dfdakai_regular font and binds the two type tiles; each
     * lookup is null-checked, so a view missing from the layout is skipped.
     */
    public final void initViews() {
        TextView tvServer = (TextView) findViewById(ViewIds.tv_server);
        if (tvServer != null) {
            tvServer.setTypeface(ResourcesCompat.getFont(ClientTypeActivity.this, R.font.dfdakai_regular));
        }

        TextView tvSelectType1 = (TextView) findViewById(ViewIds.tv_select_type1);
        if (tvSelectType1 != null) {
            tvSelectType1.setTypeface(ResourcesCompat.getFont(ClientTypeActivity.this, R.font.dfdakai_regular));
        }

        TextView tvSelectType2 = (TextView) findViewById(ViewIds.tv_select_type2);
        if (tvSelectType2 != null) {
            tvSelectType2.setTypeface(ResourcesCompat.getFont(ClientTypeActivity.this, R.font.dfdakai_regular));
        }

        LinearLayout mlv_type0 = (LinearLayout) findViewById(ViewIds.mlv_type0);
        if (mlv_type0 != null) {
            mlv_type0.setOnClickListener( view -> onTypeZeroClicked(ClientTypeActivity.this, view) );
        }

        LinearLayout mlv_type1 = (LinearLayout) findViewById(ViewIds.mlv_type1);
        if (mlv_type1 != null) {
            mlv_type1.setOnClickListener( view -> onTypeOneClicked(ClientTypeActivity.this, view) );
        }
    }

    /**
     * The request and the success handler both use the responseData read here. If the PARAM_DATA
     * extra is missing, a null id and token are sent and every per-field save below is skipped,
     * while CLIENT_TYPE and the headers are still written.
     */
    public final void requestTerminalType(String controller) {
        Intent intent = getIntent();
        LoginResponse responseData = intent != null ? (LoginResponse) intent.getParcelableExtra("PARAM_DATA") : null;
        UsrTerminalTypeReq req = new UsrTerminalTypeReq();
        req.setId(responseData == null ? null : responseData.getTerminalId());
        // The server gets the opposite of the tapped code: "1" becomes "0", and "0" or any other
        // value becomes "1". The unchanged code is what gets stored as CLIENT_TYPE on success.
        req.setController(Intrinsics.areEqual(controller,"1") ? "0" : "1");
        ApiService service = RetrofitClient.Companion.getInstance().create(ApiService.class);
        // The call runs on the IO scheduler and is observed on the main thread, so the toast, the
        // preference writes and the activity start in the callbacks all happen on the UI thread.
        ApiServiceDefaults.putUsrTerminalType$default(service, null, (responseData == null ? null : responseData.getToken()) ,req,1,null).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseObserver<Object>() {
                @Override
                public void onFailure(int errorCode , String errorMsg) {
                    super.onFailure(errorCode,errorMsg);
                    // String.valueOf turns a null message into the text "null" before it reaches
                    // the toast.
                    ToastUtils.show(String.valueOf(errorMsg));
                }
                @Override
                public void onSuccess(Object response) {

                    // The tapped code, not the value sent to the server, is saved under
                    // CLIENT_TYPE in both the "SLS" preferences and MMKV.
                    SharedPreferencesUtil.INSTANCE.putBase(ClientTypeActivity.this, "SLS", "CLIENT_TYPE", controller);
                    APP.companion.getApp().getMmkv().putString("CLIENT_TYPE", controller);

                    // Each field is written only when it is non-null, so a null field leaves any
                    // earlier saved value in place. Stores differ by field: token, terminal id and
                    // phone number go to both, terminal name, user name, level and secret only to
                    // preferences, and user id and fingerprint flag only to MMKV.
                    if (responseData != null ) {
                        String TokenResult = responseData.getToken();
                        if (TokenResult != null) {
                            APP.companion.getApp().getMmkv().putString("TOKEN", TokenResult);
                            SharedPreferencesUtil.INSTANCE.putBase(ClientTypeActivity.this, "SLS", "TOKEN", TokenResult);
                        }
                    }
                    if (responseData != null ) {
                        String TerminalId = responseData.getTerminalId();
                        if (TerminalId != null) {
                            APP.companion.getApp().getMmkv().putString("TERMINAL_ID", TerminalId);
                            SharedPreferencesUtil.INSTANCE.putBase(ClientTypeActivity.this, "SLS", "TERMINAL_ID", TerminalId);
                        }

                    }
                    if (responseData != null ) {
                        String TerminalName = responseData.getTerminalName();
                        if (TerminalName != null) {
                            //存terminalName
                            SharedPreferencesUtil.INSTANCE.putBase(ClientTypeActivity.this, "SLS", "TERMINAL_NAME", TerminalName);
                        }
                    }
                    if (responseData != null ) {
                        String userName = responseData.getUsername();
                        if (userName != null) {
                            //存UserName
                            SharedPreferencesUtil.INSTANCE.putBase(ClientTypeActivity.this, "SLS", "USER_NAME", userName);
                        }
                    }
                    if (responseData != null ) {
                        String USER_ID = responseData.getUserId();
                        if (USER_ID != null) {
                            APP.companion.getApp().getMmkv().putString("USER_ID", USER_ID);
                        }
                    }
                    if (responseData != null ) {
                        String PHONE_NUMBER = responseData.getPhoneNumber();
                        if (PHONE_NUMBER != null) {
                            APP.companion.getApp().getMmkv().putString("PHONE_NUMBER", PHONE_NUMBER);
                            SharedPreferencesUtil.INSTANCE.putBase(ClientTypeActivity.this, "SLS", "PHONE_NUMBER", PHONE_NUMBER);
                        }
                    }
                    if (responseData != null ) {
                        // The response's level is saved under the USER_MEMBER key.
                        String USER_MEMBER = responseData.getLevel();
                        if (USER_MEMBER != null) {
                            SharedPreferencesUtil.INSTANCE.putBase(ClientTypeActivity.this, "SLS", "USER_MEMBER", USER_MEMBER);
                        }
                    }
                    if (responseData != null ) {
                        // The secret is stored as an int through intValue(), so any fractional
                        // part is dropped; for example 3.7 is saved as 3.
                        Number secret = responseData.getSecret();
                        if (secret != null) {
                            SharedPreferencesUtil.INSTANCE.putBase(ClientTypeActivity.this, "SLS", "SECRET", secret.intValue());
                        }

                    }
                    if (responseData != null ) {
                        Boolean secret_finger = responseData.getFingerprintSecret();
                        if (secret_finger != null) {
                            APP.companion.getApp().getMmkv().putBoolean("SECRET_FINGER", secret_finger);
                        }

                    }
                    // The headers are read back from MMKV rather than from responseData, so they
                    // depend on the writes above. If the response had no token or terminal id,
                    // whatever MMKV already held under TOKEN or TERMINAL_ID is used.
                    HeaderConfig.INSTANCE.setAuthorization( APP.companion.getApp().getMmkv().decodeString("TOKEN"));
                    HeaderConfig.INSTANCE.setDeviceCode( OSUtils.INSTANCE.getAndroidId());
                    // The version header uses the same literal that GuideActivity and
                    // SplashActivity compare CLIENT_VERSION against.
                    HeaderConfig.INSTANCE.setDeviceApVersion("1.0.3.4");
                    HeaderConfig.INSTANCE.setTerminalId(APP.companion.getApp().getMmkv().decodeString("TERMINAL_ID"));
                    // Lower-casing with Locale.ROOT makes the match independent of letter case and
                    // device locale. For example, a BRAND of "Redmi" becomes "redmi" and opens
                    // PermissionsActivity2, while any brand not listed opens PermissionsActivity.
                    String BRAND = Build.BRAND.toLowerCase(Locale.ROOT);

                    switch (BRAND) {
                        case "huawei":
                        case "xiaomi" :
                        case "vivo" :
                        case "redmi" :
                        case "oppo" :
                            PermissionsActivity2.Companion.start(ClientTypeActivity.this);
                            break;
                        default:
                            PermissionsActivity.Companion.start(ClientTypeActivity.this);
                    }
                }
            });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucent(this, 0);
        StatusBarUtil.setLightMode(this);

        setContentView(R.layout.activity_client_type);

        initViews();
    }

    /**
     * Back presses do nothing because super is not called, so the user has to choose a type.
     */
    @Override
    public void onBackPressed() {
    }


    /**
     * 页面启动类
     */
    public static final class ClientTypeLauncher {

        public ClientTypeLauncher() {

        }

        /**
         * 启动公共函数
         */
        public final void start(Context context, LoginResponse loginResponse) {
            // The intent is built even when the context is null; in that case only startActivity
            // is skipped. The PARAM_DATA key must match the one requestTerminalType reads.
            Intent intent = new Intent(context, ClientTypeActivity.class);
            intent.putExtra("PARAM_DATA", loginResponse);
            if (context != null) {
                context.startActivity(intent);
            }
            // When the caller is an Activity it is finished, so pressing back from this page
            // cannot return to it.
            Activity activity = (context instanceof Activity) ? (Activity) context : null;
            if (activity != null) {
                activity.finish();
            }
        }

    }

    /**
     * Static bridge for the first tile's click lambda; the view is ignored and the code "0" is
     * sent.
     */
    public static final void onTypeZeroClicked(ClientTypeActivity activity, View view) {
        activity.requestTerminalType("0");
    }

    /**
     * Static bridge for the second tile's click lambda; the view is ignored and the code "1" is
     * sent.
     */
    public static final void onTypeOneClicked(ClientTypeActivity activity,View view) {
        activity.requestTerminalType("1");
    }
}
