/*
 * Drives MainActivity's Home and Mine tabs with Robolectric after logging in through the login
 * screens, then compares what the views show with the server's state. setUp writes each test's
 * device id as ANDROID_ID. login() creates a random phone account and stores its token for the
 * direct api() calls. Every MainActivity a test builds is kept in mains, so tearDown can wait for
 * its loading popups to close before destroying it. waitFor polls until asynchronous responses
 * have reached the views.
 */
package app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.core.network.RetrofitClient;
import com.core.utils.SharedPreferencesUtil;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.bean.request.AnswerRequestBody;
import com.melnonex.smarklocking.bean.request.UserSecretReq;
import com.melnonex.smarklocking.ui.ClientTypeActivity;
import com.melnonex.smarklocking.ui.MainActivity;
import com.melnonex.smarklocking.ui.login.LoginActivity;
import com.melnonex.smarklocking.ui.mine.ManagerPsdActivity;
import com.melnonex.smarklocking.ui.widget.MyRelative;
import com.melnonex.smarklocking.utils.ParamsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import app.network.api.ApiService;
import app.ui.BaseFragment;
import harness.AppTestBase;

/** Home and Mine tabs of MainActivity after a real login against the backend stand-in. */
public class MainTabsTest extends AppTestBase {
    /**
     * The manager secret that login(true) sets on the account before the UI login; the password
     * tests type it to pass.
     */
    private static final String SECRET = "246810";
    /**
     * JUnit makes a new instance per test, so each test appears as a different device whose server
     * state starts empty.
     */
    private final String device = "dev-" + UUID.randomUUID();
    private Application app;
    private String token;
    /**
     * Activities for tearDown to destroy; a test that destroys its own activity leaves it out.
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same value the direct api() calls pass as their device argument.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // INSTANCE keeps this flag across tests run in the same JVM, so it is reset before every
        // test.
        ParamsUtil.INSTANCE.setSTATUS_PSD_DIALOG(false); // a fresh process
    }

    /**
     * The fragments keep their event-bus subscriptions until their views are destroyed; each test's
     * MainActivity is destroyed, once its loads are done, so that a later test's logout event
     * does not reach its fragments.
     */
    @After
    public void tearDown() {
        for (ActivityController<MainActivity> c : mains) {
            // The activity is only destroyed once no attached BaseFragment still shows its loading
            // popup, that is, once its loads have answered.
            waitFor(() -> c.get().getSupportFragmentManager().getFragments().stream().noneMatch(f ->
                    f instanceof BaseFragment && ((BaseFragment) f).loadingPopup != null
                            && ((BaseFragment) f).loadingPopup.isShow()));
            c.pause().stop().destroy();
        }
    }

    @Test
    public void homeShowsTheSummaryTheServerComputed() {
        login(false);
        // Two records, scores 80 and 55, are posted before Main starts, so the first summary load
        // already includes both.
        answer(80);
        answer(55);
        MainActivity main = startMain();
        // The goal text appearing shows the summary response has arrived; the other fields are
        // read right after without waiting.
        waitFor(() -> "60分".contentEquals(text(main, "tvGoal")));
        assertEquals(View.VISIBLE, view(main, "statLayout").getVisibility());
        assertEquals(View.GONE, view(main, "loginLayout").getVisibility());
        // 2 matches the two posted records; the account is new, hence 0 active and day 1.
        assertEquals("2", text(main, "tvDayAnswerCount"));
        assertEquals("0", text(main, "tvDayActiveCount"));
        assertEquals("1", text(main, "tvUseDay"));
        // Advances the main looper's clock 1.1 seconds so work posted with a delay up to that long
        // has run before scoreView is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        MyRelative score = view(main, "scoreView");
        assertEquals("80", ((TextView) score.getChildAt(0)).getText().toString());
    }

    @Test
    public void mineShowsNameAndMembership() {
        String phone = login(false);
        MainActivity main = mineTab();
        // The phone has 11 digits, so substring(7) is its last four; for 13912345678 the name must
        // start with the shown prefix followed by 5678.
        waitFor(() -> text(main, "tv_user_name").startsWith("用户" + phone.substring(7)));
        assertEquals("普通会员", text(main, "tv_user_grade"));
        assertEquals("续费", text(main, "tv_member_info"));
        assertEquals("分享数：0", text(main, "tv_share_count"));
    }

    @Test
    public void passwordPopupRefusesWrongSecretAndAcceptsRightOne() {
        login(true);
        MainActivity main = mineTab();
        click(main, "layout_password");
        ((TextView) view(main, "et_management_password")).setText("135791");
        click(main, "tv_confirm");
        // The wrong value only produces the refusal toast; the assertNull checks that no activity
        // was started.
        waitFor(() -> "权限验证失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).peekNextStartedActivity());
        ((TextView) view(main, "et_management_password")).setText(SECRET);
        click(main, "tv_confirm");
        // With the right secret the popup starts ManagerPsdActivity; getNextStartedActivity then
        // takes it off the queue.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(ManagerPsdActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheSession() {
        login(true);
        MainActivity main = mineTab();
        // The member tag opens the same password field; here confirming with the secret ends the
        // session.
        click(main, "iv_member_tag");
        ((TextView) view(main, "et_management_password")).setText(SECRET);
        click(main, "tv_confirm");
        // Local logout shows as the token gone from the SLS preferences, and next from MMKV.
        waitFor(() -> SharedPreferencesUtil.INSTANCE.getString(app, "SLS", "TOKEN", null) == null);
        assertNull(APP.app.getMmkv().decodeString("TOKEN"));
        // The old token now gets 401 from the server, so the session ended there too, not only on
        // the device.
        assertEquals(401, (int) api().getMyInfo(device, token).blockingFirst().getCode());
        waitFor(() -> view(main, "loginLayout").getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRecognisedFingerDoesNotPassWhenTheServerRefuses() {
        login(true);
        // Turns the fingerprint option on; with the shadow reporting strong biometrics available,
        // the click on the password layout shows a biometric prompt, as the wait below expects.
        APP.app.getMmkv().encode("SECRET_FINGER", true);
        ShadowBiometricManager biometric = Shadow.extract(app.getSystemService(BiometricManager.class));
        biometric.setCanAuthenticate(true);
        biometric.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        MainActivity main = mineTab();
        // Waits for the user info first, so the tab has loaded with a valid session before the
        // server logout.
        waitFor(() -> text(main, "tv_user_name").startsWith("用户"));
        api().logout(device, token).blockingFirst(); // the session has ended at the server
        click(main, "layout_password");
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // A recognised finger alone does not pass: the server's refusal surfaces as a toast with
        // the shown prefix, and no screen is opened.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("提示："));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void homeDropsATokenTheServerNoLongerKnows() {
        login(false);
        // The session is ended before Main starts, so its first load meets a token the server no
        // longer knows.
        api().logout(device, token).blockingFirst();
        MainActivity main = startMain();
        waitFor(() -> SharedPreferencesUtil.INSTANCE.getString(app, "SLS", "TOKEN", null) == null);
        assertEquals(View.VISIBLE, view(main, "loginLayout").getVisibility());
        assertEquals(View.GONE, view(main, "statLayout").getVisibility());
    }

    /**
     * Main resumed again (back from a screen opened at once) while both tabs' requests are on their
     * way: each round's waiting thread ends with its own requests.
     */
    @Test
    public void resumingWhileTheTabsLoadLeavesNoWaitingThread() {
        login(false);
        // Built by hand instead of with setup(), so the tab switch happens before the activity is
        // made visible; it still goes into mains for tearDown.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        mains.add(c);
        view(c.get(), "tab_mine").performClick();
        // Runs the pending transaction at once, so MineFragment is attached and its requests start
        // alongside Home's before the pause.
        c.get().getSupportFragmentManager().executePendingTransactions();
        // A pause and resume while both tabs' first requests are out starts a second round; the
        // wait passes only once both rounds' threads have ended.
        c.pause().resume().visible();
        waitFor(() -> !running("app.device.stats.HomeFragment") && !running("app.mine.MineFragment"));
    }

    /** Main left (back) before its requests answer, with a token the server has ended: nothing crashes. */
    @Test
    public void leavingBeforeTheTabsAnswerCrashesNothing() {
        login(false);
        api().logout(device, token).blockingFirst();
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        // Not added to mains: this test destroys the activity itself, before its requests answer.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        view(c.get(), "tab_mine").performClick();
        c.get().getSupportFragmentManager().executePendingTransactions();
        c.pause().stop().destroy();
        waitFor(() -> !running("app.device.stats.HomeFragment") && !running("app.mine.MineFragment"));
        // List.of() equals an empty CopyOnWriteArrayList by List.equals, so this passes only if no
        // uncaught exception was recorded.
        assertEquals(List.of(), uncaught);
    }

    /** Logs in through LoginActivity and ClientTypeActivity; with a manager secret set first. */
    private String login(boolean withSecret) {
        // Eight random digits from 10,000,000 to 99,999,999 after "139" make an 11-digit number,
        // so each call creates a new account.
        String phone = "139" + (10_000_000 + ThreadLocalRandom.current().nextInt(90_000_000));
        if (withSecret) {
            // An API login gives a token to set the secret with; the UI login below then signs in
            // to an account that already has it.
            String first = apiLogin(phone, device, false).getToken();
            UserSecretReq req = new UserSecretReq();
            req.setNewPassword(SECRET);
            req.setSms(false);
            assertEquals(200, (int) api().putUserSecret(device, first, req).blockingFirst().getCode());
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) view(login, "edPhoneNum")).setText(phone);
        click(login, "tvGainCode");
        TextView gain = view(login, "tvGainCode");
        // The button turning disabled and showing text is the sign the code request went through,
        // before smsCode(phone) is asked for the code.
        waitFor(() -> !gain.isEnabled() && gain.length() > 0); // the code was sent
        ((TextView) view(login, "edVerifyCode")).setText(smsCode(phone));
        ((CheckBox) view(login, "cbPrivacy")).setChecked(true);
        click(login, "btnLogin");
        waitFor(login::isFinishing);
        ClientTypeActivity type = startNext(ClientTypeActivity.class);
        // Choosing the first client type completes the login and stores the token in the SLS
        // preferences.
        click(type, "mlv_type0");
        waitFor(() -> SharedPreferencesUtil.INSTANCE.getString(app, "SLS", "TOKEN", null) != null);
        token = SharedPreferencesUtil.INSTANCE.getString(app, "SLS", "TOKEN", null);
        // getNextStartedActivity removes one started intent per call and returns null when none
        // remain, so the loop empties the queue; later peekNextStartedActivity checks then see
        // only what the test itself starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the permission wizard ClientTypeActivity opens is not part of these jobs
        }
        return phone;
    }

    /** Posts one answer record of this device, as the lock page does. */
    private void answer(int score) {
        // The score is sent as its decimal string, 80 as "80".
        AnswerRequestBody body = new AnswerRequestBody(String.valueOf(score), null, "60", null, null);
        assertEquals(200, (int) api().postQuestionRecord(device, token, body).blockingFirst().getCode());
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible; the
     * controller goes into mains for tearDown.
     */
    private MainActivity startMain() {
        mains.add(Robolectric.buildActivity(MainActivity.class).setup());
        return mains.get(mains.size() - 1).get();
    }

    private MainActivity mineTab() {
        MainActivity main = startMain();
        click(main, "tab_mine");
        return main;
    }

    private static String text(MainActivity main, String id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    private static ApiService api() {
        // Builds a service from the shared RetrofitClient instance on each call; these calls
        // bypass the UI and pass device and token themselves.
        return RetrofitClient.getInstance().create(ApiService.class);
    }
}
