/*
 * Drives the login flows through real activities under Robolectric: phone-and-SMS login, choosing
 * a client type, login codes typed or scanned from a parent device, rebinding a device already
 * bound to another account, and the startup password gate. Each test instance writes a random
 * ANDROID_ID in setUp, so the server sees a new device every time. The helpers chain together:
 * phoneLogin calls requestCode and then submit, waits for the login screen to finish, and returns
 * the ClientTypeActivity it started, whose intent extra loginData reads back. Server-side state is
 * prepared directly through api() calls that block on the first result.
 */
package com.melnonex.smarklocking.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.core.network.RetrofitClient;
import com.core.utils.SharedPreferencesUtil;
import com.google.zxing.client.android.Intents;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.request.ReqLoginCode;
import com.melnonex.smarklocking.bean.request.UserSecretReq;
import com.melnonex.smarklocking.bean.response.LoginResponse;
import com.melnonex.smarklocking.ui.ClientTypeActivity;
import com.melnonex.smarklocking.ui.GuideActivity;
import com.melnonex.smarklocking.ui.StartupVerificationActivity;
import com.melnonex.smarklocking.ui.permission.CaptureActivity;
import com.melnonex.smarklocking.ui.permission.PermissionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import app.network.api.ApiService;
import app.notify.NotificationHelper;
import harness.AppTestBase;

/** Login jobs, each through the real screens against the backend stand-in. */
public class LoginTest extends AppTestBase {
    /**
     * A new random id per test instance, written as ANDROID_ID in setUp; the rebinding and
     * startup-gate tests log in with this same id, so the app and the server refer to the same
     * device.
     */
    private final String device = "dev-" + UUID.randomUUID();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        // Granted before any screen is built, since setUp runs before each test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void phoneLoginReachesClientType() {
        String phone = newPhone();
        // The result is the extra the login screen handed to ClientTypeActivity, so this checks
        // what was passed forward rather than what was stored.
        LoginResponse r = loginData(phoneLogin(phone));
        assertEquals(phone, r.getPhoneNumber());
        assertNotNull(r.getToken());
    }

    @Test
    public void choosingTypeStoresSessionAndOpensPermissionWizard() {
        ClientTypeActivity ct = phoneLogin(newPhone());
        LoginResponse r = loginData(ct);
        // Picking the first type option is what makes CLIENT_TYPE read "0" in both stores below.
        click(ct, "mlv_type0");
        // The next activity is queued only after the click is processed, so the test waits until
        // one is there before taking it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(PermissionsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The session is checked in both the SLS shared preferences and MMKV; both must hold the
        // same token as the login response.
        assertEquals(r.getToken(), SharedPreferencesUtil.INSTANCE.getString(app, "SLS", "TOKEN", null));
        assertEquals(r.getTerminalId(), SharedPreferencesUtil.INSTANCE.getString(app, "SLS", "TERMINAL_ID", null));
        assertEquals("0", SharedPreferencesUtil.INSTANCE.getString(app, "SLS", "CLIENT_TYPE", null));
        assertEquals(r.getToken(), APP.app.mmkv.decodeString("TOKEN"));
        assertEquals("0", APP.app.mmkv.decodeString("CLIENT_TYPE"));
    }

    @Test
    public void wrongSmsCodeShowsServerMessage() {
        String phone = newPhone();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        requestCode(a, phone);
        // Picks a code certain to differ from the issued one: 111111 if the real code is 000000,
        // otherwise 000000.
        String wrong = "000000".equals(smsCode(phone)) ? "111111" : "000000";
        submit(a, wrong);
        waitFor(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A rejected code must leave the login screen open so the user can retry.
        assertFalse(a.isFinishing());
    }

    @Test
    public void emptyPhoneIsRefused() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both the code button and the login button must refuse an empty phone; the privacy box is
        // ticked before the second click so the empty phone, not the unticked box, causes the
        // refusal.
        click(a, "tvGainCode");
        assertEquals(app.getString(R.string.login_null_phone), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((CheckBox) view(a, "cbPrivacy")).setChecked(true);
        click(a, "btnLogin");
        assertEquals(app.getString(R.string.login_null_phone), ShadowToast.getTextOfLatestToast());
        // requestCode treats a non-empty tvGainCode text as the sign a request went out, so an
        // empty text here shows that none did.
        assertEquals("", ((TextView) view(a, "tvGainCode")).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void parentLoginCodeLogsSecondDeviceIn() {
        // The parent logs in through the API under its own random device id, so the login code it
        // creates is for a different device than this one.
        LoginResponse parent = apiLogin(newPhone(), "parent-" + UUID.randomUUID(), false);
        QRLoginActivity q = codeLogin(loginCode(parent));
        waitFor(q::isFinishing);
        LoginResponse child = loginData(startNext(ClientTypeActivity.class));
        // Same user but a new terminal: the code adds this device to the parent's account instead
        // of reusing the parent's terminal.
        assertEquals(parent.getUserId(), child.getUserId());
        assertNotEquals(parent.getTerminalId(), child.getTerminalId());
    }

    @Test
    public void scannedLoginCodeLogsDeviceIn() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        LoginResponse parent = apiLogin(newPhone(), "parent-" + UUID.randomUUID(), false);
        AddTerminalActivity a = Robolectric.buildActivity(AddTerminalActivity.class).setup().get();
        click(a, "scanIcon");
        // The scan icon starts the capture screen for a result; the test builds that screen to
        // show it opens, then hands the code back by hand as if it had been read.
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        Robolectric.buildActivity(CaptureActivity.class, scan).setup();
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, loginCode(parent)));
        waitFor(a::isFinishing);
        assertEquals(parent.getUserId(), loginData(startNext(ClientTypeActivity.class)).getUserId());
    }

    @Test
    public void deviceBoundElsewhereIsUnboundAfterConfirm() {
        // Logging this device in under another account first makes the code login hit the
        // already-bound case, which asks for confirmation in a popup.
        apiLogin(newPhone(), device, false);
        LoginResponse parent = apiLogin(newPhone(), "parent-" + UUID.randomUUID(), false);
        QRLoginActivity q = codeLogin(loginCode(parent));
        waitFor(() -> confirmPopup(q) != null);
        // Until the popup is confirmed, the code screen must stay open.
        assertFalse(q.isFinishing());
        confirmPopup(q).getConfirmTextView().performClick();
        waitFor(q::isFinishing);
        assertEquals(parent.getUserId(), loginData(startNext(ClientTypeActivity.class)).getUserId());
    }

    @Test
    public void startupGateAcceptsRightSecretAndRefusesWrongOne() {
        LoginResponse u = apiLogin(newPhone(), device, false);
        UserSecretReq secret = new UserSecretReq();
        secret.setNewPassword("246810");
        // Sets the user's secret to 246810 at the server; with TOKEN and DEVICE_ID in MMKV, the
        // gate can check typed passwords against it.
        api().putUserSecret(device, u.getToken(), secret).blockingFirst();
        APP.app.mmkv.encode("TOKEN", u.getToken());
        APP.app.mmkv.encode("DEVICE_ID", device);
        // the foreground notification's link opens the gate
        Intent link = shadowOf(NotificationHelper.createContentIntent(app)).getSavedIntent();
        // Resolving the notification's intent proves it targets the gate, and the same intent is
        // then used to start it.
        assertEquals(StartupVerificationActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        StartupVerificationActivity a = Robolectric.buildActivity(StartupVerificationActivity.class, link).setup().get();
        ((TextView) view(a, "etPassword")).setText("135790");
        // The wrong secret is tried first; the gate must show the error and stay open so the right
        // secret can follow on the same screen.
        click(a, "btnSubmit");
        waitFor(() -> "密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());
        ((TextView) view(a, "etPassword")).setText("246810");
        click(a, "btnSubmit");
        waitFor(a::isFinishing);
        // On success, the gate finishes and opens GuideActivity.
        assertEquals(GuideActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static String newPhone() {
        // nextInt(90_000_000) gives 0 to 89999999; adding 10_000_000 always yields eight digits,
        // so numbers run from 13910000000 to 13999999999.
        return "139" + (10_000_000 + ThreadLocalRandom.current().nextInt(90_000_000));
    }

    private ClientTypeActivity phoneLogin(String phone) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        requestCode(a, phone);
        submit(a, smsCode(phone));
        waitFor(a::isFinishing);
        return startNext(ClientTypeActivity.class);
    }

    private static void requestCode(LoginActivity a, String phone) {
        // The code held before the request lets the wait tell a newly issued code from an older
        // one for the same number; null means none was issued yet.
        String before = smsCode(phone);
        ((TextView) view(a, "edPhoneNum")).setText(phone);
        click(a, "tvGainCode");
        // Waits for both a new code at the server and a non-empty tvGainCode text, so the request
        // has finished on both sides before the test goes on.
        waitFor(() -> smsCode(phone) != null && !smsCode(phone).equals(before)
                && ((TextView) view(a, "tvGainCode")).length() > 0);
    }

    private static void submit(LoginActivity a, String code) {
        ((TextView) view(a, "edVerifyCode")).setText(code);
        ((CheckBox) view(a, "cbPrivacy")).setChecked(true);
        // The privacy box is ticked every time, so submit tests only the code.
        click(a, "btnLogin");
    }

    private static QRLoginActivity codeLogin(String code) {
        QRLoginActivity q = Robolectric.buildActivity(QRLoginActivity.class).setup().get();
        ((TextView) view(q, "authCodeInput")).setText(code);
        ((CheckBox) view(q, "policyCheckBox")).setChecked(true);
        click(q, "confirmButton");
        return q;
    }

    private static LoginResponse loginData(Activity clientType) {
        // Reads the LoginResponse that the login screen put in the PARAM_DATA extra of
        // ClientTypeActivity's intent.
        return clientType.getIntent().getParcelableExtra("PARAM_DATA");
    }

    private static ApiService api() {
        return RetrofitClient.getInstance().create(ApiService.class);
    }

    private static String loginCode(LoginResponse parent) {
        // Asks the server, as the parent, for a code tied to the parent's terminal, blocking until
        // the first response arrives.
        return api().createLoginCode(null, parent.getToken(), new ReqLoginCode(parent.getTerminalId(), "child"))
                .blockingFirst().getData().getLoginCode();
    }
}
