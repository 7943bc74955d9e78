package com.melnonex.smarklocking.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;
import android.util.Base64;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import app.answer.AnswerWebBridge;
import harness.AppTestBase;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The lock page: the answer page's messages through AnswerWebBridge, the verdict and the unlock. */
public class AnswerActivityTest extends AppTestBase {
    private static int seq;
    private final OkHttpClient http = new OkHttpClient();
    private String device;
    private String token;

    /** A child phone logged in on the stand-in (goal 60, use time 30 by default). */
    @Before
    public void login() {
        Application app = RuntimeEnvironment.getApplication();
        device = "lock-page-" + (++seq);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        String phone = "1390000" + String.format("%04d", 100 + seq);
        String idCode = post("sms/sendSms", "{\"phoneNumber\":\"" + phone + "\"}").get("idCode").getAsString();
        JsonObject session = post("auth/loginByVerifyCode", "{\"phoneNumber\":\"" + phone + "\",\"deviceCode\":\""
                + device + "\",\"idCode\":\"" + idCode + "\",\"verifyCode\":\"" + smsCode(phone) + "\"}");
        token = session.get("token").getAsString();
        MMKV mmkv = APP.Companion.getApp().getMmkv();
        mmkv.encode("TOKEN", token);
        mmkv.encode("DEVICE_ID", device);
        mmkv.encode("TERMINAL_ID", session.get("terminalId").getAsString());
    }

    @Test
    public void answersMeetingTheGoalUnlockForTheUseTime() {
        AnswerActivity activity = lockPage();
        JsonObject questions = send(activity, "AnswerQuestion", 0, null, "onQuestions");
        assertEquals(200, questions.get("code").getAsInt());
        assertEquals("60", result(questions).getAsJsonObject("lockConfig").get("goal").getAsString());

        long before = System.currentTimeMillis();
        handIn(activity, result(questions).getAsJsonArray("questionList"), true);
        waitFor(() -> activity.findViewById(R.id.tvResultTitle) != null);

        assertEquals(activity.getString(R.string.answer_result_unlocked), text(activity, "tvResultTitle"));
        MMKV mmkv = APP.Companion.getApp().getMmkv();
        assertEquals(30, mmkv.decodeInt("KEY_LOCK_TIME"));
        assertTrue(mmkv.decodeLong("KEY_LOCK_TIME_START") >= before);
        JsonObject record = get("que/question-records").getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals("100", record.get("score").getAsString());
        assertEquals("1", record.getAsJsonArray("unlockRecord").get(0).getAsJsonObject().get("status").getAsString());

        click(activity, "tvResultButton");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answersBelowTheGoalKeepThePhoneLocked() {
        AnswerActivity activity = lockPage();
        JsonObject questions = send(activity, "AnswerQuestion", 0, null, "onQuestions");
        handIn(activity, result(questions).getAsJsonArray("questionList"), false);
        waitFor(() -> activity.findViewById(R.id.tvResultTitle) != null);

        assertEquals(activity.getString(R.string.answer_result_locked), text(activity, "tvResultTitle"));
        assertEquals(0, APP.Companion.getApp().getMmkv().decodeInt("KEY_LOCK_TIME"));
        click(activity, "tvResultButton");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theRecordReplyIsSentWhenARequestFails() {
        AnswerActivity.Companion.start(RuntimeEnvironment.getApplication(), 2, "no-such-record");
        AnswerActivity activity = startNext(AnswerActivity.class);
        JsonObject reply = send(activity, "AnswerQuestion", 3, null, "onRecord");
        assertEquals(1000, reply.get("code").getAsInt());
    }

    // ---------------------------------------------------------------- the page's side

    private AnswerActivity lockPage() {
        AnswerActivity.Companion.start(RuntimeEnvironment.getApplication(), 1, null);
        AnswerActivity activity = startNext(AnswerActivity.class);
        assertEquals("file:///android_asset/dist/index.html#/answer?type=1", inner(activity).getLastLoadedUrl());
        return activity;
    }

    private static ShadowWebView inner(AnswerActivity activity) {
        com.tencent.smtt.sdk.WebView x5 = view(activity, "webView");
        return shadowOf((android.webkit.WebView) x5.getView());
    }

    /** What answer.js sends: all right answers, or all wrong ones, with the score worked out. */
    private void handIn(AnswerActivity activity, JsonArray questions, boolean right) {
        JsonArray list = new JsonArray();
        for (JsonElement e : questions) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            String label = q.get("labelAnswer").getAsString();
            q.addProperty("result", right ? label : ("A".equals(label) ? "B" : "A"));
            q.addProperty("resultFlag", right);
            list.add(q);
        }
        JsonObject body = new JsonObject();
        body.addProperty("score", right ? "100" : "0");
        body.addProperty("startTime", "2025-01-01 08:00:00");
        body.addProperty("time", "42");
        body.add("questionList", list);
        send(activity, "AnswerQuestion", 1, body, null);
    }

    /** Calls the bridge as answer.js does; with a callback, waits for the reply and decodes it. */
    private JsonObject send(AnswerActivity activity, String path, int type, JsonObject data, String callback) {
        ShadowWebView web = inner(activity);
        AnswerWebBridge bridge = (AnswerWebBridge) web.getJavascriptInterface("slClient");
        JsonObject params = new JsonObject();
        params.addProperty("type", type);
        if (data != null) {
            params.addProperty("result", b64(data.toString()));
        }
        JsonObject message = new JsonObject();
        message.addProperty("callback", callback == null ? "" : callback);
        message.add("params", params);
        String before = web.getLastEvaluatedJavascript();
        bridge.h5CallNative("slclient://native/" + path + "?params=" + b64(message.toString()).replaceAll("=+$", ""));
        if (callback == null) {
            return null;
        }
        waitFor(() -> web.getLastEvaluatedJavascript() != null && !web.getLastEvaluatedJavascript().equals(before));
        String js = web.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:" + callback + "('"));
        return JsonParser.parseString(unb64(js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\''))))
                .getAsJsonObject();
    }

    private static JsonObject result(JsonObject reply) {
        return JsonParser.parseString(unb64(reply.get("result").getAsString())).getAsJsonObject();
    }

    private static String text(AnswerActivity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static String unb64(String s) {
        return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- the stand-in, directly

    private JsonObject post(String path, String json) {
        return call(new Request.Builder().url(url(path))
                .post(RequestBody.create(MediaType.parse("application/json"), json)));
    }

    private JsonObject get(String path) {
        return call(new Request.Builder().url(url(path)));
    }

    private JsonObject call(Request.Builder request) {
        if (token != null) {
            request.header("Authorization", token);
        }
        try (okhttp3.Response response = http.newCall(request.header("Device-Code", device).build()).execute()) {
            JsonObject envelope = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertEquals(envelope.toString(), 200, envelope.get("code").getAsInt());
            return envelope.get("data").getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String url(String path) {
        return "http://127.0.0.1:" + server.port() + "/api/smartlocking/customer/" + path;
    }
}
