/*
 * Robolectric tests of the statistics screens, the paged answer-record and operation-log lists,
 * and the answer page's web bridge, all against the backend. session creates a new account and
 * device, stores token, terminal and device under the same keys in MMKV and the SLS preferences,
 * and clears the leftover HeaderConfig headers. answer posts records through the API, and home or
 * openStats then open the screens and wait until their asynchronous figures show up. Tests must
 * call session first, since answer, softList-style calls and screens all read the fields and
 * stores it sets.
 */
package com.melnonex.smarklocking.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.core.network.HeaderConfig;
import com.core.network.RetrofitClient;
import com.core.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.highsoft.highcharts.common.hichartsclasses.HIOptions;
import com.highsoft.highcharts.core.HIChartView;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.bean.request.AnswerRequestBody;
import com.melnonex.smarklocking.bean.request.ReqUnlockRecord;
import com.melnonex.smarklocking.bean.request.UsrTerminalTypeReq;
import com.melnonex.smarklocking.bean.response.LoginResponse;
import com.melnonex.smarklocking.bean.response.RespQuestionList;
import com.melnonex.smarklocking.ui.MainActivity;
import com.melnonex.smarklocking.ui.web.AnswerRecordActivity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.answer.AnswerRecordWebBridge;
import app.network.api.ApiService;
import harness.AppTestBase;

/** Statistics, answer records and the operation log (job 7) against the backend stand-in. */
public class StatsTest extends AppTestBase {
    /**
     * Device code, phone and login of the current test, set by session.
     */
    private String device;
    private String phone;
    private LoginResponse login;

    private static ApiService api() {
        return RetrofitClient.Companion.getInstance().create(ApiService.class);
    }

    /** A fresh account logged in on a fresh device, its session stored where the app keeps it. */
    private void session(String member) {
        Application app = RuntimeEnvironment.getApplication();
        device = "stats-" + System.nanoTime();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        // Phone is 139 plus eight digits from microseconds mod 100,000,000. For example, nanoTime
        // 12,345,678,901,234 gives 12,345,678,901 microseconds, mod 100,000,000 gives 45,678,901,
        // and the phone is 13945678901.
        phone = "139" + String.format("%08d", System.nanoTime() / 1000 % 100_000_000L);
        login = apiLogin(phone, device, false);
        APP.Companion.getInstance().getMmkv().putString("TOKEN", login.getToken());
        APP.Companion.getInstance().getMmkv().putString("TERMINAL_ID", login.getTerminalId());
        APP.Companion.getInstance().getMmkv().putString("DEVICE_ID", device);
        SharedPreferencesUtil.INSTANCE.putBase(app, "SLS", "TOKEN", login.getToken());
        SharedPreferencesUtil.INSTANCE.putBase(app, "SLS", "TERMINAL_ID", login.getTerminalId());
        // The member value chooses what the device tab shows: with 1 a member tip, with 2 the
        // device list.
        SharedPreferencesUtil.INSTANCE.putBase(app, "SLS", "USER_MEMBER", member);
        // a fresh process: no headers left over from another test's login
        HeaderConfig.INSTANCE.setAuthorization(null);
        HeaderConfig.INSTANCE.setDeviceCode(null);
        HeaderConfig.INSTANCE.setTerminalId(null);
    }

    /** One answer record as the lock page posts it, with its unlock record (goal 60). */
    private void answer(int score, int useMinutes) {
        // Two question results per record; the record-page test checks that questionList has these
        // two.
        List<RespQuestionList> questions = new Gson().fromJson("[{\"id\":\"101\",\"result\":\"A\"},{\"id\":\"102\",\"result\":\"B\"}]",
                new TypeToken<List<RespQuestionList>>() { }.getType());
        ReqUnlockRecord unlock = new ReqUnlockRecord();
        unlock.setGoal(60);
        unlock.setUnlockRule(1);
        unlock.setConfigUseTime(useMinutes);
        // Status is 1 only for a score of 60 or more. Scores of 80, 40 and 95 give 1, 0 and 1,
        // which is two unlocks.
        unlock.setStatus(score >= 60 ? 1 : 0);
        // Blocking on the post makes the record exist before any screen loads.
        api().postQuestionRecord(device, login.getToken(),
                new AnswerRequestBody(String.valueOf(score), "2024-01-01 08:00:00", "45", questions, unlock)).blockingFirst();
    }

    /** Home tab of MainActivity once it shows the logged-in summary. */
    private static MainActivity home() {
        // Each call builds a new MainActivity and waits until tvGoal shows 60分, so its summary has
        // loaded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "60分".contentEquals(text(main, "tvGoal")));
        return main;
    }

    private StatDetailActivity openStats() {
        click(home(), "statLayout");
        StatDetailActivity stats = startNext(StatDetailActivity.class);
        // The stats content arrives asynchronously, so the wait is for goalText to exist and to
        // show 60分.
        waitFor(() -> stats.findViewById(com.melnonex.smarklocking.R.id.goalText) != null
                && "60分".contentEquals(((TextView) view(stats, "goalText")).getText()));
        return stats;
    }

    private static String text(android.app.Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    @Test
    public void statisticsShowWhatTheStandInComputed() {
        session("1");
        answer(80, 30);
        answer(40, 30);
        answer(95, 30);
        StatDetailActivity stats = openStats();
        // From the scores 80, 40 and 95 the maximum is 95 and the minimum 40, and two scores reach
        // 60, hence 2 unlocks.
        assertEquals("95分", text(stats, "dayMaxScoreText"));
        assertEquals("40分", text(stats, "dayMinScoreText"));
        assertEquals("95分", text(stats, "historyMaxScoreText"));
        assertEquals("40分", text(stats, "historyMinScoreText"));
        assertEquals("2", text(stats, "dayUnlockCountText"));
        assertEquals("2", text(stats, "historyUnlockCountText"));
        HIOptions score = ((HIChartView) view(stats, "scoreChart")).getOptions();
        // Seven categories on the x axis, with today's values at the last index, 6.
        assertEquals(7, score.getXAxis().get(0).getCategories().size());
        assertEquals(95f, score.getSeries().get(0).getData().get(6));
        assertEquals(40f, score.getSeries().get(1).getData().get(6));
        HIOptions unlock = ((HIChartView) view(stats, "unlockChart")).getOptions();
        assertEquals("column", unlock.getChart().getType());
        assertEquals(60f, unlock.getSeries().get(0).getData().get(3));
        // One row per posted record: three.
        assertEquals(3, ((android.view.ViewGroup) view(stats, "recordContainer")).getChildCount());
    }

    @Test
    public void deviceTabIsForMembersOnly() {
        session("1");
        answer(70, 20);
        StatDetailActivity stats = openStats();
        click(stats, "rlTabDevice");
        assertTrue(view(stats, "tv_member_tip_content").isShown());
        // With member 1 the device tab shows the member tip and no device list.
        assertEquals(null, stats.findViewById(com.melnonex.smarklocking.R.id.deviceList));

        // Switching to member 2 and tapping the tab again brings up the list for this account's
        // one device.
        SharedPreferencesUtil.INSTANCE.putBase(stats, "SLS", "USER_MEMBER", "2");
        click(stats, "rlTabDevice");
        RecyclerView devices = view(stats, "deviceList");
        waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() == 1);
        assertTrue(devices.isShown());
        assertEquals("70分", text(stats, "tvDayMaxScore"));
        // One answer scoring 70 gives a day maximum of 70 and one unlock.
        assertEquals("1", text(stats, "tvDayUnlockCount"));
    }

    /**
     * On the device tab, this phone picked again while the other phone's figures load, then the
     * other phone picked and the screen left (back) while they load: each round's waiting thread
     * ends with its own requests, the figures are this phone's, and nothing crashes.
     */
    @Test
    public void devicePickedWhileTheDeviceTabLoads() throws InterruptedException {
        session("2");
        answer(70, 20);
        // A second login of the same phone on another device code gives the account two devices,
        // so the list holds two rows.
        apiLogin(phone, device + "-b", false); // a second phone of the account, with no answers
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        // Collects exceptions from any thread so the last assertion can require that there were
        // none.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        click(home(), "statLayout");
        ActivityController<StatDetailActivity> c = Robolectric.buildActivity(StatDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        StatDetailActivity stats = c.get();
        waitFor(() -> stats.findViewById(com.melnonex.smarklocking.R.id.goalText) != null);
        click(stats, "rlTabDevice");
        RecyclerView devices = view(stats, "deviceList");
        waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() == 2);
        devices.findViewHolderForAdapterPosition(1).itemView.performClick();
        Thread.sleep(200); // its answers are on their way, not yet handled
        devices.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Waits until running reports that SingleDeviceFragment's work has ended before the
        // figures are checked.
        waitFor(() -> !running("app.device.stats.SingleDeviceFragment"));
        shadowOf(Looper.getMainLooper()).idle();
        // The figures shown are this phone's: its single answer of 70.
        assertEquals("70分", text(stats, "tvDayMaxScore"));
        devices.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The other phone is picked and the screen torn down at once, while its figures are still
        // loading.
        c.pause().stop().destroy();
        waitFor(() -> !running("app.device.stats.SingleDeviceFragment"));
        assertEquals(List.of(), uncaught);
    }

    /** The statistics left while their eight answers are on the way: by back, and by home (the first tab still comes). */
    @Test
    public void leavingTheStatisticsWhileTheyLoadCrashesNothing() {
        session("1");
        answer(70, 20);
        click(home(), "statLayout");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The first build goes through the whole lifecycle to destroy right away, as leaving by
        // back would.
        Robolectric.buildActivity(StatDetailActivity.class, intent).create().start().resume().pause().stop().destroy();
        waitFor(() -> !running("com.melnonex.smarklocking.ui.home.StatDetailActivity"));
        shadowOf(Looper.getMainLooper()).idle();
        // The second build stops without being destroyed, as leaving by home would, and its first
        // tab still fills in with 70.
        StatDetailActivity away = Robolectric.buildActivity(StatDetailActivity.class, intent).create().start().resume().pause().stop().get();
        waitFor(() -> away.findViewById(com.melnonex.smarklocking.R.id.goalText) != null
                && "70分".contentEquals(((TextView) view(away, "dayMaxScoreText")).getText()));
    }

    @Test
    public void recordListPagesAndHandsARecordToThePage() {
        session("1");
        // Twelve records with scores 5, 10 and so on up to 60. The first page holds ten of them.
        for (int i = 1; i <= 12; i++) {
            answer(i * 5, 10);
        }
        StatDetailActivity stats = openStats();
        click(stats, "recordContainer");
        AnswerRecordListActivity list = startNext(AnswerRecordListActivity.class);
        RecyclerView rv = view(list, "recyclerView");
        BaseQuickAdapter<?, ?> adapter = list.adapter;
        waitFor(() -> adapter.getData().size() >= 10);
        // Scrolling to the end asks for the next page until the stand-in has no more.
        waitFor(() -> {
            // Scrolling to the last item on every poll triggers the next page request until the
            // load-more status is End.
            rv.scrollToPosition(adapter.getItemCount() - 1);
            return adapter.getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End;
        });
        assertEquals(12, adapter.getData().size());

        rv.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first row is the last posted record, score 60, which the decoded reply later
        // confirms.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        AnswerRecordActivity page = startNext(AnswerRecordActivity.class);
        com.tencent.smtt.sdk.WebView x5 = view(page, "webView");
        android.webkit.WebView web = (android.webkit.WebView) x5.getView();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file:///android_asset/dist/index.html#/answer"));
        AnswerRecordWebBridge bridge = (AnswerRecordWebBridge) shadowOf(web).getJavascriptInterface("slClient");
        // The request JSON is Base64 encoded without line breaks.
        String params = Base64.encodeToString("{\"callback\":\"onRecord\",\"params\":{\"type\":3}}".getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP);
        // what the answer page (assets/dist) sends for its record view
        bridge.h5CallNative("slclient://native/QuestionRecord?params=" + params.replaceAll("=+$", ""));
        waitFor(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:onRecord('"));
        // The reply is Base64 JSON wrapped as javascript:onRecord('…'). The substring drops the
        // prefix and the final two characters, a quote and a bracket.
        JsonObject reply = decode(js.substring("javascript:onRecord('".length(), js.length() - 2));
        assertEquals(200, reply.get("code").getAsInt());
        // The result field is itself Base64 JSON and goes through decode again.
        JsonObject result = decode(reply.get("result").getAsString());
        JsonObject record = result.getAsJsonObject("record");
        assertEquals("60", record.get("score").getAsString());
        assertEquals(2, record.getAsJsonArray("questionList").size());
        assertTrue(result.getAsJsonArray("gradeList").size() > 0);
        assertTrue(result.getAsJsonArray("subjectList").size() > 0);
    }

    @Test
    public void operationLogListsWhatTheStandInLogged() {
        session("1");
        // Two controller changes make two entries in the operation log.
        for (String controller : Arrays.asList("1", "0")) {
            UsrTerminalTypeReq req = new UsrTerminalTypeReq();
            req.setId(login.getTerminalId());
            req.setController(controller);
            api().putTerminalController(device, login.getToken(), req).blockingFirst();
        }
        click(home(), "settingsLayout");
        UserSettingActivity log = startNext(UserSettingActivity.class);
        RecyclerView rv = view(log, "rvSetting");
        waitFor(() -> log.adapter.getData().size() == 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        // The first row's tvLog text and the second item's description are each checked.
        assertEquals("设置为自我控制", ((TextView) first.findViewById(com.melnonex.smarklocking.R.id.tvLog)).getText().toString());
        assertEquals("设置为家长控制", log.adapter.getData().get(1).getDescription());
    }

    /** A load-more that fails is asked for again when the user retries, in both paged lists. */
    @Test
    public void retryAfterAFailedLoadMoreLoadsThatPage() {
        session("1");
        // Twelve answer records and twelve controller changes alternating between 1 and 0, so both
        // lists have twelve rows.
        for (int i = 1; i <= 12; i++) {
            answer(i * 5, 10);
            UsrTerminalTypeReq req = new UsrTerminalTypeReq();
            req.setId(login.getTerminalId());
            req.setController(String.valueOf(i % 2));
            api().putTerminalController(device, login.getToken(), req).blockingFirst();
        }
        // Both lists are built directly instead of being reached through home.
        AnswerRecordListActivity records = Robolectric.buildActivity(AnswerRecordListActivity.class).setup().get();
        retryFailedLoadMore(view(records, "recyclerView"), records.adapter);
        UserSettingActivity log = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        retryFailedLoadMore(view(log, "rvSetting"), log.adapter);
    }

    /** Page 2 of 12 rows fails (the server no longer takes the session), then the user taps retry. */
    private static void retryFailedLoadMore(RecyclerView rv, BaseQuickAdapter<?, ?> adapter) {
        // The first page loads ten rows.
        waitFor(() -> adapter.getData().size() == 10);
        // With the authorization header set to expired, the page-2 request is rejected and
        // load-more ends in Fail.
        HeaderConfig.INSTANCE.setAuthorization("expired");
        waitFor(() -> {
            rv.scrollToPosition(adapter.getItemCount() - 1);
            return adapter.getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.Fail;
        });
        // The header must be cleared before the retry, or page 2 would fail again.
        HeaderConfig.INSTANCE.setAuthorization(null);
        // loadMoreToLoading asks for the same page again, which then brings the rows to twelve and
        // the status to End.
        adapter.getLoadMoreModule().loadMoreToLoading();
        waitFor(() -> {
            rv.scrollToPosition(adapter.getItemCount() - 1);
            return adapter.getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End;
        });
        assertEquals(12, adapter.getData().size());
    }

    private static JsonObject decode(String base64) {
        // Base64 DEFAULT decoding, then the bytes are read as UTF-8 JSON.
        return new Gson().fromJson(new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8), JsonObject.class);
    }
}
