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

/** Logs a phone number in at the stand-in; ClientTypeActivity stores the session as after the login screen. */
public final class AccountSession {
    private static int next = (int) (System.nanoTime() % 9000);

    private AccountSession() {
    }

    public static ApiService api() {
        return RetrofitClient.Companion.getInstance().create(ApiService.class);
    }

    /** A phone number no other test uses. */
    public static String freshPhone() {
        return "1398800" + String.format("%04d", next++ % 10000);
    }

    public static LoginResponse login(String phone) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "about-" + phone);
        String idCode = api().sendSms(new SmsRequestBody(phone)).blockingFirst().getData().getIdCode();
        LoginRequestBody body = new LoginRequestBody();
        body.setDeviceCode("about-" + phone);
        body.setPhoneNumber(phone);
        body.setIdCode(idCode);
        body.setVerifyCode(AppTestBase.smsCode(phone));
        LoginResponse login = api().loginByVerifyCode(body).blockingFirst().getData();
        ClientTypeActivity type = Robolectric.buildActivity(ClientTypeActivity.class,
                new Intent(app, ClientTypeActivity.class).putExtra("PARAM_DATA", login)).setup().get();
        AppTestBase.click(type, "mlv_type0");
        AppTestBase.waitFor(() -> login.getToken().equals(SharedPreferencesUtil.INSTANCE.getString(app, "SLS", "TOKEN", null)));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the permission wizard that follows is not part of these jobs
        }
        return login;
    }
}
