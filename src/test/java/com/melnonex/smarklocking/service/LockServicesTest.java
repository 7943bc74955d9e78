/*
 * Robolectric tests drive the child phone from login to locking. childWithRules logs a fresh
 * device in and posts a lock config, one lock period and one white-listed app to the backend.
 * wizard then runs the client-type and permission screens, which copy those rules into the
 * greenDAO tables and start the services. Each test builds the service it needs from those intents
 * with start, which keeps its controller so stopServices destroys it afterwards. Locking is driven
 * by onTop and screen broadcasts, given time by settle, and read back by lockPageStarted.
 * childWithRules must run before wizard, because wizard hands on the stored login.
 */
package com.melnonex.smarklocking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import com.core.network.RetrofitClient;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.bean.request.ConfigReq;
import com.melnonex.smarklocking.bean.request.LockConfigReq;
import com.melnonex.smarklocking.bean.request.LockTimeReq;
import com.melnonex.smarklocking.bean.request.ReqWhiteListUpdate;
import com.melnonex.smarklocking.bean.request.RespSoftList;
import com.melnonex.smarklocking.bean.response.LoginResponse;
import com.melnonex.smarklocking.db.LockConfigEntity;
import com.melnonex.smarklocking.db.LockTimeEntity;
import com.melnonex.smarklocking.db.PeriodConfigEntity;
import com.melnonex.smarklocking.ui.ClientTypeActivity;
import com.melnonex.smarklocking.ui.permission.PermissionsActivity;
import com.melnonex.smarklocking.ui.web.AnswerActivity;
import com.melnonex.smartlocking.greendao.DaoSession;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.coupon.sheet.SecretVerifier;
import app.network.api.ApiService;
import app.network.api.SoftListApi;
import harness.AppTestBase;

/**
 * A child phone logs in, runs the permission wizard and starts the guard services; the parent's
 * rules (same account, set through the stand-in) then decide whether the lock page comes up.
 */
public class LockServicesTest extends AppTestBase {
    private static final String WHITE_APP = "com.example.reader";
    private static final String OTHER_APP = "com.example.game";
    /**
     * Seeded from nanoTime mod 9000 so that runs against the same backend get different phone
     * numbers, then increased on every login. For example, 1234 gives the phone 13712341234.
     */
    private static int next = (int) (System.nanoTime() % 9000);

    /**
     * Filled by start so that stopServices destroys every service a test created.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    private LoginResponse login;
    /**
     * Type of today's first period config. The lock time is posted with this type, and the first
     * test checks that the stored rows carry it.
     */
    private int dayType;

    @After
    public void stopServices() {
        for (ServiceController<?> s : services) {
            s.destroy();
        }
    }

    private static ApiService api() {
        return RetrofitClient.Companion.getInstance().create(ApiService.class);
    }

    /** Logs this phone in; the parent then sets today's lock period start..end and one white-listed app. */
    private void childWithRules(String deviceCode, String start, String end) {
        Application app = RuntimeEnvironment.getApplication();
        // The same code goes into ANDROID_ID and into MMKV under DEVICE_ID, so softList later
        // queries the device that logged in.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceCode);
        APP.companion.getApp().getMmkv().encode("DEVICE_ID", deviceCode); // as SplashActivity stores it
        String phone = "1371234" + String.format("%04d", next++ % 10000);
        login = apiLogin(phone, deviceCode, true);
        String token = login.getToken();
        // Blocks for the first response and takes the type of the first period config in its data
        // list.
        dayType = api().getTodayPeriodConfigs(deviceCode, token).blockingFirst().getData().get(0).getType();

        ConfigReq config = new ConfigReq();
        LockConfigReq lock = new LockConfigReq();
        lock.setStatus(1);
        config.setLockConfig(lock);
        LockTimeReq time = new LockTimeReq();
        time.setType(dayType);
        time.setStart(start);
        time.setEnd(end);
        config.setLockTimeList(new ArrayList<>(List.of(time)));
        // Each post must answer with code 200, so a rule the backend rejects fails the test here
        // rather than later in the wizard.
        assertEquals(200, (int) api().postTerminalBaseConfig(deviceCode, token, login.getTerminalId(), config)
                .blockingFirst().getCode());
        ReqWhiteListUpdate white = new ReqWhiteListUpdate();
        white.setTerminalId(login.getTerminalId());
        white.setIdentity(List.of(WHITE_APP));
        white.setRelease(1);
        assertEquals(200, (int) RetrofitClient.Companion.getInstance().create(SoftListApi.class)
                .updateWhiteList(deviceCode, token, white).blockingFirst().getCode());
    }

    /** Picks the client type and runs the wizard with every permission granted; returns the started services. */
    private List<Intent> wizard() {
        Application app = RuntimeEnvironment.getApplication();
        turnOnSystemSettings();

        // The login from childWithRules travels as PARAM_DATA. Calling wizard first would pass
        // null.
        ClientTypeActivity type = Robolectric.buildActivity(ClientTypeActivity.class,
                new Intent(app, ClientTypeActivity.class).putExtra("PARAM_DATA", login)).setup().get();
        click(type, "mlv_type1");
        // Choosing the type starts the next activity asynchronously, so the test waits for it
        // before startNext builds it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        PermissionsActivity permissions = startNext(PermissionsActivity.class);
        // The wizard moves on only after exactly one white-list app, one lock time and one period
        // config are stored locally, so later checks see the posted rules.
        waitFor(() -> dao().getWhiteListEntityDao().count() == 1 && dao().getLockTimeEntityDao().count() == 1
                && dao().getPeriodConfigEntityDao().count() == 1);

        click(permissions, "btn_next"); // the granted steps pass; auto start asks
        confirmPopup(permissions).getConfirmTextView().performClick();
        ShadowActivity shadow = shadowOf(permissions);
        // Answers the activity the auto-start prompt launched for a result with RESULT_OK, as if
        // the user came back from that page.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        confirmPopup(permissions).getConfirmTextView().performClick(); // "已开启": on to accessibility, then the services
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        List<Intent> started = new ArrayList<>();
        // Drains the started-service queue in start order; the first test relies on that order.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i);
        }
        // Empties the started-activity queue so that lockPageStarted only sees activities started
        // after the wizard.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the settings page and what follows the wizard are not part of these jobs
        }
        return started;
    }

    private static DaoSession dao() {
        return APP.Companion.getDaoSession();
    }

    /**
     * Builds the first started intent whose component is the given service class, runs create and
     * then startCommand(0, 1), and tracks the controller for teardown. It throws AssertionError
     * when the wizard never started that class.
     */
    private <T extends android.app.Service> T start(Class<T> type, List<Intent> started) {
        for (Intent intent : started) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
                services.add(controller);
                return controller.get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** Installs an app with a launcher activity on the phone. */
    private static void install(String packageName) {
        // Registers the app for a MAIN/LAUNCHER query. Its name and label are what the soft-list
        // test later expects back from the server.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".MainActivity";
        info.nonLocalizedLabel = packageName + " label";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    /** The terminal's whole soft list at the stand-in. */
    private List<RespSoftList> softList() {
        // Queries with the device code kept in MMKV and the stored login, then blocks for the
        // first response's data.
        return RetrofitClient.Companion.getInstance().create(SoftListApi.class)
                .getSoftList(APP.companion.getApp().getMmkv().decodeString("DEVICE_ID"), login.getToken(), login.getTerminalId(), 0).blockingFirst().getData();
    }

    /**
     * A new accessibility service is built each call and fed a window-state change for the
     * package, as if that app came to the front. It is not added to services.
     */
    private static void onTop(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        Robolectric.buildService(LBSAccessibilityService.class).create().get().onAccessibilityEvent(event);
    }

    /**
     * Consumes the started-activity queue until it meets AnswerActivity, and returns false once
     * the queue is empty. Because consumed entries are gone, each poll from waitFor only sees
     * newer starts.
     */
    private static boolean lockPageStarted() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (AnswerActivity.class.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper for a while: long enough for a lock check that would start the page. */
    private static void settle() {
        // Runs for 1500 ms of wall time, idling the main looper every 20 ms, so posted work that
        // is due in that window runs. The negative lock assertions depend on this window.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void wizardStoresTheTerminalsRulesAndStartsTheServices() {
        // A 0000 to 2359 period covers the whole day, so the outcome does not depend on the clock.
        childWithRules("lock-dev-1", "0000", "2359");
        List<Intent> started = wizard();

        // The lock config is keyed by terminal id, and the period config by today's date as
        // LocalDate.toString gives it.
        LockConfigEntity config = dao().getLockConfigEntityDao().load(login.getTerminalId());
        assertEquals(1, config.getStatus());
        LockTimeEntity time = dao().getLockTimeEntityDao().loadAll().get(0);
        assertEquals(dayType, time.getType());
        assertEquals("0000", time.getStart());
        assertEquals("2359", time.getEnd());
        PeriodConfigEntity today = dao().getPeriodConfigEntityDao().load(LocalDate.now().toString());
        assertEquals(dayType, today.getType());
        assertNotNull(dao().getWhiteListEntityDao().load(WHITE_APP));
        List<String> names = new ArrayList<>();
        for (Intent i : started) {
            names.add(i.getComponent().getClassName());
        }
        // The services must have been started in exactly this order.
        assertEquals(List.of(CoreService.class.getName(), GuardService.class.getName(), JobWakeUpService.class.getName()), names);
    }

    @Test
    public void afterAnUnlockThePhoneStaysFreeUntilTheUseTimeRunsOut() {
        childWithRules("lock-dev-3", "0000", "2359");
        List<Intent> started = wizard();
        // A 30-minute use time starting now, with lock type 1, makes the phone look just unlocked,
        // so the user-present broadcast must not lock it.
        APP.Companion.getApp().getMmkv().encode("KEY_LOCK_TIME", 30);
        APP.Companion.getApp().getMmkv().encode("KEY_LOCK_TIME_START", System.currentTimeMillis());
        APP.Companion.getApp().getMmkv().encode("KEY_LOCK_TYPE", 1);
        screen(start(GuardService.class, started), Intent.ACTION_USER_PRESENT);
        settle();
        assertFalse(lockPageStarted());

        // the 30 minutes are over: the services' timer locks again on its next tick
        APP.Companion.getApp().getMmkv().encode("KEY_LOCK_TIME_START", System.currentTimeMillis() - 31 * 60_000L);
        // No broadcast is sent this time; only the running services' own timer can start the lock
        // page.
        waitFor(LockServicesTest::lockPageStarted);
    }

    @Test
    public void outsideThePeriodNothingLocks() {
        // Picks a period that leaves out the current hour. At 14:30 the period is 0000 to 0100; at
        // 09:00 it is 2300 to 2359.
        boolean afternoon = LocalTime.now().getHour() >= 12;
        childWithRules("lock-dev-4", afternoon ? "0000" : "2300", afternoon ? "0100" : "2359");
        screen(start(GuardService.class, wizard()), Intent.ACTION_USER_PRESENT);
        settle();
        assertFalse(lockPageStarted());
    }

    @Test
    public void insideALockPeriodTheLockPageOpensUnlessAWhiteListedAppIsOnTop() {
        childWithRules("lock-dev-2", "0000", "2359");
        install(WHITE_APP);
        CoreService core = start(CoreService.class, wizard());
        // With the white-listed app recorded as on top, unlocking the screen inside the period
        // must not open the lock page.
        onTop(WHITE_APP);
        screen(core, Intent.ACTION_USER_PRESENT);
        settle();
        assertFalse(lockPageStarted());

        // Bringing an app that is not on the white list to the front makes the next user-present
        // broadcast open the lock page.
        onTop(OTHER_APP);
        screen(core, Intent.ACTION_USER_PRESENT);
        waitFor(LockServicesTest::lockPageStarted);
    }

    @Test
    public void aScreenOnSendsThePhonesAppsAndAnAppNoLongerInstalledLeavesTheServersList() {
        childWithRules("lock-dev-5", "0000", "2359"); // WHITE_APP is in the server's list, not on the phone
        install(OTHER_APP);
        // The screen-on broadcast makes CoreService report the phone's apps, and the poll waits
        // until the server list drops WHITE_APP and holds OTHER_APP.
        screen(start(CoreService.class, wizard()), Intent.ACTION_USER_PRESENT);
        waitFor(() -> softList().stream().noneMatch(s -> WHITE_APP.equals(s.getIdentity()))
                && softList().stream().anyMatch(s -> OTHER_APP.equals(s.getIdentity())));
        RespSoftList added = softList().stream().filter(s -> OTHER_APP.equals(s.getIdentity())).findFirst().get();
        // The name and boot path come from the ResolveInfo that install registered.
        assertEquals(OTHER_APP + " label", added.getName());
        assertEquals(OTHER_APP + ".MainActivity", added.getBootPath());
    }

    @Test
    public void theSystemSettingsOnTopAskForTheManagerPasswordUnlessTheParentUnlocked() {
        // This test needs no login or wizard; the accessibility service alone reacts to the
        // settings package.
        onTop("com.android.settings");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog is closed through SecretVerifier, so the second check's latest dialog is this
        // closed one unless a new one was shown.
        SecretVerifier.INSTANCE.dismissDialog();

        APP.Companion.getApp().getMmkv().encode("KEY_LOCK_TYPE", 2); // unlocked with the manager password
        onTop("com.android.settings");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Even when no dialog is shown, the package is recorded under TOP_WINDOW.
        assertEquals("com.android.settings", APP.Companion.getApp().getMmkv().decodeString("TOP_WINDOW"));
    }
}
