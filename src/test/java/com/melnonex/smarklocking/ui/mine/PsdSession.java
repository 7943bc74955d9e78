package com.melnonex.smarklocking.ui.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.core.network.RetrofitClient;
import com.core.utils.SharedPreferencesUtil;
import com.melnonex.smarklocking.bean.request.LoginRequestBody;
import com.melnonex.smarklocking.bean.request.SmsRequestBody;
import com.melnonex.smarklocking.bean.response.LoginResponse;
import com.melnonex.smarklocking.ui.ClientTypeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.network.api.ApiService;
import harness.AppTestBase;

/** Logs this device in with a fresh phone number, the way LoginActivity and ClientTypeActivity do. */
final class PsdSession {
    private static int next = (int) (System.nanoTime() % 9000);

    static ApiService api() {
        return RetrofitClient.Companion.getInstance().create(ApiService.class);
    }

    /** Returns the phone number; the session is stored by ClientTypeActivity. */
    static String login(String deviceCode) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceCode);
        String phone = "1391234" + String.format("%04d", next++ % 10000);
        String idCode = api().sendSms(new SmsRequestBody(phone)).blockingFirst().getData().getIdCode();
        LoginRequestBody body = new LoginRequestBody();
        body.setDeviceCode(deviceCode);
        body.setPhoneNumber(phone);
        body.setIdCode(idCode);
        body.setVerifyCode(AppTestBase.smsCode(phone));
        body.setDeleteOldBinding(true);
        LoginResponse login = api().loginByVerifyCode(body).blockingFirst().getData();
        ClientTypeActivity type = Robolectric.buildActivity(ClientTypeActivity.class,
                new Intent(app, ClientTypeActivity.class).putExtra("PARAM_DATA", login)).setup().get();
        AppTestBase.click(type, "mlv_type0");
        AppTestBase.waitFor(() -> login.getToken().equals(SharedPreferencesUtil.INSTANCE.getString(app, "SLS", "TOKEN", null)));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the permission wizard ClientTypeActivity opens next is not part of these jobs
        }
        return phone;
    }

    static String token() {
        return SharedPreferencesUtil.INSTANCE.getString(RuntimeEnvironment.getApplication(), "SLS", "TOKEN", null);
    }
}
