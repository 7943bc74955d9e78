/*
 * Base class for these tests: it copies standard output into a buffer, so the SMS and login codes
 * the backend prints can be looked up, and prepares each test's device. The static helpers play
 * the parts Robolectric leaves out: logging in as the login screens do, and running the main
 * looper until network replies land. They also start the activity the app asked for, find views
 * across the activity and its dialogs, deliver screen broadcasts to a service, and speak to
 * AnswerWebBridge in place of the page's script.
 */
package harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.core.network.RetrofitClient;
import com.core.utils.SharedPreferencesUtil;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.melnonex.smarklocking.bean.request.LoginRequestBody;
import com.melnonex.smarklocking.bean.request.SmsRequestBody;
import com.melnonex.smarklocking.bean.response.LoginResponse;
import com.melnonex.smarklocking.service.LBSAccessibilityService;
import com.melnonex.smarklocking.ui.ClientTypeActivity;
import com.melnonex.smarklocking.ui.web.AnswerActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;

import app.answer.AnswerWebBridge;
import app.network.api.ApiService;

import server.BackendServer;

/**
 * Runs the app's own classes under Robolectric against the backend stand-in, started once on a
 * free port and handed to the app through the "smarklocking.baseUrl" setting. The SMS codes the
 * stand-in prints to its log are read back from that log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one backend serves every test class that runs in the same JVM.
     */
    protected static BackendServer server;
    /**
     * Holds everything printed to standard output since startServer, guarded by its own lock.
     */
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @BeforeClass
    public static void startServer() {
        // Later test classes find the server running and keep the first tee.
        if (server == null) {
            PrintStream out = System.out;
            // Output goes to both the console and the log; autoflush and UTF-8 keep printed codes
            // and Chinese text whole.
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    // Single bytes go through the array path, so both write paths copy into the
                    // log.
                    write(new byte[] {(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    // whole chunks, so that a character of several bytes reaches the console in one piece
                    out.write(b, off, len);
                    // Server threads print while the test thread reads, so both lock the log.
                    synchronized (log) {
                        log.write(b, off, len);
                    }
                }
            }, true, StandardCharsets.UTF_8));
            // Port 0 asks for a free port, read back through port().
            server = BackendServer.start(0);
            System.setProperty("smarklocking.baseUrl", "http://127.0.0.1:" + server.port() + "/");
        }
    }

    /** What the device and the system give an app before it runs: an Android id and the manifest's providers. */
    @Before
    public void device() throws Exception {
        // the crash reporter APP starts would end the test JVM on an exception on another thread: print it instead
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("uncaught on " + thread.getName());
            e.printStackTrace();
        });
        // A fixed Android id serves tests that set none; logins replace it with their own device
        // code.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c1e7b3d4a60");
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS);
        // A manifest without providers gives null, handled as none; each provider is registered
        // under its own authority, and a class that cannot be loaded fails the set-up.
        for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }

    /**
     * Replies still on their way are handled in this test, not during the next one's set-up, where
     * they would lay out this test's screens with no application.
     */
    @After
    public void letRepliesLand() throws InterruptedException {
        // Ten idle passes 20 ms apart, roughly 200 ms in all, for replies already under way.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The last SMS code the stand-in printed for this phone number. */
    public static String smsCode(String phone) {
        return printed("SMS code for ", phone);
    }

    /** The last login code the stand-in printed for this phone number's account. */
    public static String loginCode(String phone) {
        return printed("login code for ", phone);
    }

    /**
     * Searches the whole log for lines such as "SMS code for 13900000101: 4821"; the last match
     * wins, so a resent code replaces the earlier one, and no match gives null.
     */
    private static String printed(String what, String phone) {
        String text;
        synchronized (log) {
            text = log.toString();
        }
        Matcher m = Pattern.compile(what + Pattern.quote(phone) + ": (\\d+)").matcher(text);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /**
     * Logs this device in at the stand-in with an SMS code and takes the parent's client type, so
     * ClientTypeActivity stores the session as after the login screen.
     */
    public static LoginResponse loginAsParent(String deviceCode, String phone, boolean deleteOldBinding) {
        Application app = RuntimeEnvironment.getApplication();
        // ANDROID_ID is set to the same device code the login sends.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceCode);
        LoginResponse login = apiLogin(phone, deviceCode, deleteOldBinding);
        // The login reply goes in as the PARAM_DATA extra.
        ClientTypeActivity type = Robolectric.buildActivity(ClientTypeActivity.class,
                new Intent(app, ClientTypeActivity.class).putExtra("PARAM_DATA", login)).setup().get();
        click(type, "mlv_type0");
        // The token is stored later, so the test waits until SLS/TOKEN equals the login's token.
        waitFor(() -> login.getToken().equals(SharedPreferencesUtil.INSTANCE.getString(app, "SLS", "TOKEN", null)));
        // Drains every activity queued since, so a later startNext sees only what the test itself
        // causes.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the permission wizard that follows is not part of these jobs
        }
        return login;
    }

    /** The user turns on in the system settings what the app sends them to. */
    public static void turnOnSystemSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants overlay drawing, usage stats access, the battery optimisation exemption and the
        // app's accessibility service, as a user would in the settings.
        ShadowSettings.setCanDrawOverlays(true);
        ((ShadowAppOpsManager) Shadow.extract(app.getSystemService(AppOpsManager.class)))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + LBSAccessibilityService.class.getName());
    }

    /** Logs an account in on a device with an SMS code, through the app's own API, as that device would. */
    public static LoginResponse apiLogin(String phone, String deviceCode, boolean deleteOldBinding) {
        ApiService api = RetrofitClient.Companion.getInstance().create(ApiService.class);
        // idCode names this SMS request; the code itself is read from the backend's log only after
        // sendSms has returned.
        String idCode = api.sendSms(new SmsRequestBody(phone)).blockingFirst().getData().getIdCode();
        LoginRequestBody body = new LoginRequestBody();
        body.setDeviceCode(deviceCode);
        body.setPhoneNumber(phone);
        body.setIdCode(idCode);
        body.setVerifyCode(smsCode(phone));
        body.setDeleteOldBinding(deleteOldBinding);
        return api.loginByVerifyCode(body).blockingFirst().getData();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds in all before the test fails.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // The looper runs before each check, so a condition already met costs one idle pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The pause gives network threads time to post their replies.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether a thread other than this one runs code of that class, such as a screen's thread waiting for its requests. */
    public static boolean running(String className) {
        // Matches by class name prefix, so nested and inner classes of that class count too.
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey() != Thread.currentThread()
                && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(className)));
    }

    /** Starts the next activity the app asked for, the way the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The queued intent is consumed here; a missing one or one for another class fails the
        // test.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + ", got " + intent);
        }
        // Built from that intent, so the extras the app put in reach the new activity.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A view of the activity (its popups and dialogs included) by its id name, clicked as a user would. */
    public static void click(Activity activity, String idName) {
        view(activity, idName).performClick();
        // Idling runs what the click posted, such as a dialog or a started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view by its id name: on the dialog on top, else on the activity. */
    public static <V extends View> V view(Activity activity, String idName) {
        // The id is looked up by name at run time; windows are searched from the topmost down, so
        // a dialog's view hides one with the same id below it.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            V v = windows.get(i).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no view " + idName + " on " + activity.getClass().getSimpleName());
    }

    /** The windows the user sees: the activity's own, then the dialogs open over it (the topmost last). */
    public static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            // A dialog's context may wrap its activity, so wrappers are peeled until an activity
            // or a plain context remains.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // Kept are showing dialogs of this activity and those tied to no activity; dialogs of
            // other activities are left out.
            if (dialog.isShowing() && (owner == activity || !(owner instanceof Activity))) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        return windows;
    }

    /** The confirm popup showing over the activity (the topmost), or null. */
    public static ConfirmPopupView confirmPopup(Activity activity) {
        List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            ConfirmPopupView found = confirmPopup(windows.get(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ConfirmPopupView confirmPopup(View view) {
        // Hidden popups still in the view tree are passed over.
        if (view instanceof ConfirmPopupView && ((ConfirmPopupView) view).isShow()) {
            return (ConfirmPopupView) view;
        }
        // Children are searched from the last, which is drawn on top; a plain view has no children
        // and the loop does not run.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            ConfirmPopupView found = confirmPopup(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- the system's and the page's part

    /**
     * The screen goes off or the phone is unlocked: the broadcast reaches the receivers the service
     * registered. Android hands such a receiver the registering service as its context
     * (Robolectric's broadcast would hand it the service's base context), so it is delivered here
     * the way the system does.
     */
    public static void screen(Service service, String action) {
        Intent intent = new Intent(action);
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Only receivers registered with this service's base context and listening for the
            // action get it.
            if (w.context == service.getBaseContext() && w.intentFilter.hasAction(action)) {
                w.broadcastReceiver.onReceive(service, intent);
            }
        }
        // Idling runs what the receivers posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ShadowWebView inner(AnswerActivity activity) {
        com.tencent.smtt.sdk.WebView x5 = view(activity, "webView");
        // The X5 WebView wraps an Android WebView, and that view's shadow holds the bridge and the
        // loads.
        return shadowOf((android.webkit.WebView) x5.getView());
    }

    /**
     * What answer.js sends (the WebView runs no script under Robolectric): all right answers, or
     * all wrong ones, with the score worked out.
     */
    public static void handIn(AnswerActivity activity, JsonArray questions, boolean right) {
        JsonArray list = new JsonArray();
        for (JsonElement e : questions) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            String label = q.get("labelAnswer").getAsString();
            // A wrong answer is B when the label is A and A otherwise, so it always differs from
            // the label.
            q.addProperty("result", right ? label : ("A".equals(label) ? "B" : "A"));
            q.addProperty("resultFlag", right);
            list.add(q);
        }
        JsonObject body = new JsonObject();
        // Score 100 for all right, 0 for all wrong; start time and duration are fixed values.
        body.addProperty("score", right ? "100" : "0");
        body.addProperty("startTime", "2025-01-01 08:00:00");
        body.addProperty("time", "42");
        body.add("questionList", list);
        // Type 1 hands the answers in; with no callback nothing is awaited.
        send(activity, "AnswerQuestion", 1, body, null);
    }

    /** Calls the bridge as answer.js does; with a callback, waits for the reply and decodes it. */
    public static JsonObject send(AnswerActivity activity, String path, int type, JsonObject data, String callback) {
        ShadowWebView web = inner(activity);
        AnswerWebBridge bridge = (AnswerWebBridge) web.getJavascriptInterface("slClient");
        JsonObject params = new JsonObject();
        params.addProperty("type", type);
        if (data != null) {
            // The data rides as Base64 inside params.result.
            params.addProperty("result", b64(data.toString()));
        }
        JsonObject message = new JsonObject();
        // With no callback an empty name is sent.
        message.addProperty("callback", callback == null ? "" : callback);
        message.add("params", params);
        String before = web.getLastEvaluatedJavascript();
        // The message is Base64 in the URL with its trailing padding removed.
        bridge.h5CallNative("slclient://native/" + path + "?params=" + b64(message.toString()).replaceAll("=+$", ""));
        if (callback == null) {
            return null;
        }
        // a new reply is a new string, even with the same text as the one before
        waitFor(() -> web.getLastEvaluatedJavascript() != null && web.getLastEvaluatedJavascript() != before);
        String js = web.getLastEvaluatedJavascript();
        // A reply must call the named callback with one quoted Base64 argument, or the test fails
        // showing the script.
        if (!js.startsWith("javascript:" + callback + "('")) {
            throw new AssertionError(js);
        }
        // The payload is what lies between the first and last single quote.
        return JsonParser.parseString(unb64(js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\'')))).getAsJsonObject();
    }

    /** A reply's result, Base64 JSON. */
    public static JsonObject result(JsonObject reply) {
        return JsonParser.parseString(unb64(reply.get("result").getAsString())).getAsJsonObject();
    }

    /**
     * NO_WRAP keeps the encoding on one line for the URL.
     */
    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static String unb64(String s) {
        return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
