/*
 * Tests the lock page AnswerActivity shows a child phone: the questions the page asks for, handing
 * in right or wrong answers, and the manager password, urgent and white-list ways out. Each test
 * gets a fresh child login made directly against the backend with OkHttp. It plays the web page's
 * part by calling the page's bridge through AppTestBase.send and handIn. It then checks the result
 * window, the lock values kept in MMKV and the backend's records; storedLockConfig seeds the local
 * lock config the password and urgent unlocks are checked against.
 */
package com.melnonex.smarklocking.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.db.LockConfigEntity;
import com.tencent.mmkv.MMKV;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import app.answer.AnswerWebBridge;
import harness.AppTestBase;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The lock page: the answer page's messages through AnswerWebBridge, the verdict and the unlock. */
public class AnswerActivityTest extends AppTestBase {
    /**
     * Counts logins across tests in this JVM, so every test gets its own device id and phone
     * number.
     */
    private static int seq;
    /**
     * Calls the backend directly, outside the app's Retrofit client, for set-up and checks.
     */
    private final OkHttpClient http = new OkHttpClient();
    private String device;
    private String token;

    /** A child phone logged in on the stand-in (goal 60, use time 30 by default). */
    @Before
    public void login() {
        Application app = RuntimeEnvironment.getApplication();
        // ANDROID_ID is set to the same id the login sends as its device code.
        device = "lock-page-" + (++seq);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        // The first test's phone is 13900000101: 100 + 1, padded to four digits.
        String phone = "1390000" + String.format("%04d", 100 + seq);
        // The login needs both the idCode of this request and the SMS code the backend printed for
        // the phone.
        String idCode = post("sms/sendSms", "{\"phoneNumber\":\"" + phone + "\"}").get("idCode").getAsString();
        JsonObject session = post("auth/loginByVerifyCode", "{\"phoneNumber\":\"" + phone + "\",\"deviceCode\":\""
                + device + "\",\"idCode\":\"" + idCode + "\",\"verifyCode\":\"" + smsCode(phone) + "\"}");
        token = session.get("token").getAsString();
        // The lock page is started without any login screen, so the session is written to MMKV
        // here.
        MMKV mmkv = APP.Companion.getApp().getMmkv();
        mmkv.encode("TOKEN", token);
        mmkv.encode("DEVICE_ID", device);
        mmkv.encode("TERMINAL_ID", session.get("terminalId").getAsString());
    }

    @Test
    public void answersMeetingTheGoalUnlockForTheUseTime() {
        AnswerActivity activity = lockPage();
        // Type 0 with the onQuestions callback asks for the question set; the reply holds a status
        // code and a Base64 result.
        JsonObject questions = send(activity, "AnswerQuestion", 0, null, "onQuestions");
        assertEquals(200, questions.get("code").getAsInt());
        assertEquals("60", result(questions).getAsJsonObject("lockConfig").get("goal").getAsString());

        // Taken before the hand-in, so the stored unlock start can be checked as not earlier.
        long before = System.currentTimeMillis();
        handIn(activity, result(questions).getAsJsonArray("questionList"), true);
        // The verdict shows in a window of its own, so all windows over the activity are searched.
        waitFor(() -> windows(activity).stream().anyMatch(w -> w.findViewById(R.id.tvResultTitle) != null));

        assertEquals(activity.getString(R.string.answer_result_unlocked), text(activity, "tvResultTitle"));
        MMKV mmkv = APP.Companion.getApp().getMmkv();
        // The unlock lasts the use time of 30 from the lock config.
        assertEquals(30, mmkv.decodeInt("KEY_LOCK_TIME"));
        assertTrue(mmkv.decodeLong("KEY_LOCK_TIME_START") >= before);
        // The backend's first record holds the score handed in and one unlock record.
        JsonObject record = get("que/question-records").getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals("100", record.get("score").getAsString());
        assertEquals("1", record.getAsJsonArray("unlockRecord").get(0).getAsJsonObject().get("status").getAsString());

        // After an unlock the result button closes the lock page.
        click(activity, "tvResultButton");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theQuestionsHoldEveryChosenSubject() {
        // a new terminal takes its grade's subjects: 语文 (1) and 数学 (2)
        JsonObject questions = send(lockPage(), "AnswerQuestion", 0, null, "onQuestions");
        Set<String> subjects = new HashSet<>();
        for (JsonElement question : result(questions).getAsJsonArray("questionList")) {
            subjects.add(question.getAsJsonObject().get("subjectId").getAsString());
        }
        // Every question's subject is one of the two, and both appear.
        assertEquals(Set.of("1", "2"), subjects);
    }

    @Test
    public void answersBelowTheGoalKeepThePhoneLocked() {
        AnswerActivity activity = lockPage();
        JsonObject questions = send(activity, "AnswerQuestion", 0, null, "onQuestions");
        handIn(activity, result(questions).getAsJsonArray("questionList"), false);
        waitFor(() -> windows(activity).stream().anyMatch(w -> w.findViewById(R.id.tvResultTitle) != null));

        assertEquals(activity.getString(R.string.answer_result_locked), text(activity, "tvResultTitle"));
        // No unlock was granted, so no use time is stored.
        assertEquals(0, APP.Companion.getApp().getMmkv().decodeInt("KEY_LOCK_TIME"));
        click(activity, "tvResultButton");
        // Here the result button leaves the lock page open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theRecordReplyIsSentWhenARequestFails() {
        // Type 2 with a record id the backend does not know, so fetching that record fails.
        AnswerActivity.Companion.start(RuntimeEnvironment.getApplication(), 2, "no-such-record");
        AnswerActivity activity = startNext(AnswerActivity.class);
        // Type 3 asks for the record; even on failure a reply reaches onRecord, with code 1000
        // rather than 200.
        JsonObject reply = send(activity, "AnswerQuestion", 3, null, "onRecord");
        assertEquals(1000, reply.get("code").getAsInt());
    }

    @Test
    public void theManagerPasswordUnlocksForTheUseTime() {
        // The manager password is set on the backend for this account, under the test's token.
        call(new Request.Builder().url(url("usr/user/secret"))
                .put(RequestBody.create(MediaType.parse("application/json"), "{\"newPassword\":\"123456\"}")));
        storedLockConfig();
        AnswerActivity activity = lockPage();
        click(activity, "tvPsdUnlock");
        ((EditText) view(activity, "et_management_password")).setText("123456");
        click(activity, "tv_confirm");
        waitFor(activity::isFinishing);

        // 45 is the use time of the stored config; the lock type stored is 2, as against 3 for the
        // urgent unlock.
        assertEquals(45, APP.Companion.getApp().getMmkv().decodeInt("KEY_LOCK_TIME"));
        assertEquals(2, APP.Companion.getApp().getMmkv().decodeInt("KEY_LOCK_TYPE"));
    }

    @Test
    public void aPasswordTheServerCannotCheckKeepsThePhoneLocked() {
        storedLockConfig();
        AnswerActivity activity = lockPage();
        // the parent unbinds this phone: its token is no longer known
        call(new Request.Builder().url(url("usr/terminal/unbind/" + APP.Companion.getApp().getMmkv().decodeString("TERMINAL_ID"))).delete());
        click(activity, "tvPsdUnlock");
        ((EditText) view(activity, "et_management_password")).setText("123456");
        click(activity, "tv_confirm");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("提示："));

        assertFalse(activity.isFinishing());
        assertEquals(0, APP.Companion.getApp().getMmkv().decodeInt("KEY_LOCK_TIME"));
    }

    @Test
    public void anUrgentUnlockLastsTheUrgentTime() {
        storedLockConfig();
        AnswerActivity activity = lockPage();
        click(activity, "tvUrgentUnlock");
        waitFor(activity::isFinishing);

        // The urgent time of 10 from the stored config, with lock type 3.
        assertEquals(10, APP.Companion.getApp().getMmkv().decodeInt("KEY_LOCK_TIME"));
        assertEquals(3, APP.Companion.getApp().getMmkv().decodeInt("KEY_LOCK_TYPE"));
    }

    @Test
    public void aWhiteListedAppOpensFromTheLockPage() {
        String terminalId = APP.Companion.getApp().getMmkv().decodeString("TERMINAL_ID");
        // The backend's white list for this terminal gets one package.
        call(new Request.Builder().url(url("soft/white-list")).put(RequestBody.create(MediaType.parse("application/json"),
                "{\"terminalId\":\"" + terminalId + "\",\"identity\":[\"com.example.reader\"]}")));
        // A launchable activity is registered for the package, so the lock page has something to
        // open.
        ComponentName reader = new ComponentName("com.example.reader", "com.example.reader.Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(reader);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(reader, launcher);
        AnswerActivity activity = lockPage();

        click(activity, "tvWhiteList");
        RecyclerView list = view(activity, "rvList");
        // Rows are laid out only after the list is shown and filled, so the first holder is
        // awaited.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(activity::isFinishing);

        // The app's start request for the chosen package is taken from the queue of started
        // activities.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.reader", opened.getComponent().getPackageName());
    }

    /** The terminal's lock config as the guard services store it: use time 45, urgent time 10. */
    private static void storedLockConfig() {
        APP.Companion.getDaoSession().getLockConfigEntityDao().insertOrReplace(new LockConfigEntity(
                APP.Companion.getApp().getMmkv().decodeString("TERMINAL_ID"), "45", 1, "60", 5, 3, 10, null, null, 1));
    }

    /**
     * Type 1 with no record id opens the answer page at the asset URL checked here.
     */
    private AnswerActivity lockPage() {
        AnswerActivity.Companion.start(RuntimeEnvironment.getApplication(), 1, null);
        AnswerActivity activity = startNext(AnswerActivity.class);
        assertEquals("file:///android_asset/dist/index.html#/answer?type=1", inner(activity).getLastLoadedUrl());
        return activity;
    }

    private static String text(AnswerActivity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    // ---------------------------------------------------------------- the stand-in, directly

    private JsonObject post(String path, String json) {
        return call(new Request.Builder().url(url(path))
                .post(RequestBody.create(MediaType.parse("application/json"), json)));
    }

    private JsonObject get(String path) {
        return call(new Request.Builder().url(url(path)));
    }

    /**
     * Authorization is added only once login() has a token; JUnit makes a new instance per test,
     * so the SMS and login calls go without it. Any envelope code but 200 fails the test with the
     * whole envelope as message, and data that is not a JSON object comes back as null.
     */
    private JsonObject call(Request.Builder request) {
        if (token != null) {
            request.header("Authorization", token);
        }
        try (okhttp3.Response response = http.newCall(request.header("Device-Code", device).build()).execute()) {
            JsonObject envelope = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertEquals(envelope.toString(), 200, envelope.get("code").getAsInt());
            JsonElement data = envelope.get("data");
            return data != null && data.isJsonObject() ? data.getAsJsonObject() : null;
        } catch (java.io.IOException e) {
            // A network failure also fails the test.
            throw new AssertionError(e);
        }
    }

    private static String url(String path) {
        // The port is the one the backend got when AppTestBase started it.
        return "http://127.0.0.1:" + server.port() + "/api/smartlocking/customer/" + path;
    }
}
