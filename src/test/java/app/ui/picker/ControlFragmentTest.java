/*
 * Exercises MainActivity's Control tab with Robolectric. A parent logs in over the API, settings
 * are edited through the tab's pickers, sheets and dialogs, and the test checks both what the
 * server stored and what a fresh MainActivity shows. api() calls and a raw OkHttp request prepare
 * server state: a second terminal, its app list, a lock period. Static helpers drive the wheels,
 * sheets and city dialogs by touching their views and idling the main looper. login() sets token,
 * which every helper that calls the server needs first.
 */
package app.ui.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.core.network.RetrofitClient;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.request.ConfigReq;
import com.melnonex.smarklocking.bean.request.LockTimeReq;
import com.melnonex.smarklocking.bean.request.LoginRequestBody;
import com.melnonex.smarklocking.bean.request.ReqLoginCode;
import com.melnonex.smarklocking.bean.response.UserTerminalsContentResp;
import com.melnonex.smarklocking.ui.ClientTypeActivity;
import com.melnonex.smarklocking.ui.MainActivity;
import com.melnonex.smarklocking.ui.widget.SingleWheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import app.coupon.sheet.LockTimeOptionSheet;
import app.coupon.sheet.MultipleChoiceSheet;
import app.network.api.ApiService;
import harness.AppTestBase;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The Control tab of MainActivity after a parent login against the backend stand-in. */
public class ControlFragmentTest extends AppTestBase {
    /**
     * A fresh device per test instance, so each test's account and own terminal start from server
     * defaults.
     */
    private final String device = "ctl-" + UUID.randomUUID();
    private String token;

    @Test
    public void parentEditsAnotherTerminalAndTheServerKeepsIt() throws Exception {
        login();
        String other = addTerminal("ctl-b-" + UUID.randomUUID());
        uploadSoftList(other, "com.example.reader", "com.example.game");

        MainActivity main = controlTab();
        RecyclerView terminals = view(main, "terminalRecycler");
        // Also used as the picker item index below, which relies on the picker listing terminals
        // in the recycler's order.
        int otherPos = position(terminals, other);

        // the terminal picker selects that terminal
        click(main, "terminalSelect");
        pick(main, otherPos);
        // Both fields filled means the other terminal's settings have loaded into the tab.
        waitFor(() -> text(main, "unlockScore").length() > 0 && text(main, "gradeSelect").length() > 0);

        // the score wheel opens at 60; a drag of 2.4 items snaps onto 62
        click(main, "unlockScore");
        // For example, with a 50-pixel item height the drag moves 120 pixels, 2.4 items, and the
        // wheel settles two whole items past 60.
        drag(view(main, "wheelPicker"), 2.4F);
        click(main, "tvPickerConfirm");
        assertEquals("62", text(main, "unlockScore"));
        click(main, "controllerParentRadio");

        click(main, "addLockTimeButton");
        // Day type item 3, 08:30 to 09:00: the minute wheel counts 5-minute steps, so item 6 is 30
        // minutes; after the reload these show as 0830 and 0900.
        addLockTime(main, 3, 8, 6, 9, 0);
        assertEquals(1, ((LinearLayout) view(main, "lockTimeContainer")).getChildCount());

        click(main, "gradeSelect");
        // Grade item 2 is the third entry, the grade text checked after the reload.
        pick(main, 2);
        click(main, "subjectSelect");
        MultipleChoiceSheet subjects = (MultipleChoiceSheet) main.getSupportFragmentManager().findFragmentByTag("option_sheet");
        // Row 1 of the subject sheet is chosen; the field shows the chosen subject followed by a
        // space, hence the trailing space in the expected text.
        row(subjects.requireView().findViewById(R.id.optionList), 1).performClick();
        subjects.requireView().findViewById(R.id.confirmButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("数学 ", text(main, "subjectSelect"));

        // The click repeats inside waitFor until a dialog is showing, since one click may come
        // before the city dialog can open.
        waitFor(() -> {
            view(main, "citySelect").performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        // Two dialogs in turn: item 2 of the first list, then item 0 of the list it leads to,
        // which gives the city text checked next.
        choose(2);
        choose(0);
        assertEquals("广州市", text(main, "citySelect"));

        click(main, "whiteListButton");
        // Two rows, the two apps uploaded for the other terminal; checking row 1 and submitting
        // leaves one app in the tab's list.
        waitFor(() -> adapterCount(view(main, "rvList")) == 2);
        row(view(main, "rvList"), 1).findViewById(R.id.checkBox).performClick();
        click(main, "btnSubmit");
        waitFor(() -> adapterCount(view(main, "softListRecycler")) == 1);

        click(main, "saveButton");
        waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));

        // the own terminal is left as it was
        assertEquals("60", api().getLockConfig(device, token, ownId()).blockingFirst().getData().getGoal());

        // the next load shows what was saved
        MainActivity again = controlTab();
        RecyclerView list = view(again, "terminalRecycler");
        // Here the terminal is selected by tapping its row instead of through the picker.
        row(list, position(list, other)).performClick();
        waitFor(() -> "62".equals(text(again, "unlockScore")) && text(again, "subjectSelect").length() > 0);
        LinearLayout times = view(again, "lockTimeContainer");
        assertEquals(1, times.getChildCount());
        assertEquals("工作日", ((TextView) times.getChildAt(0).findViewById(R.id.tvLockTimesType)).getText().toString());
        assertEquals("0830", ((TextView) times.getChildAt(0).findViewById(R.id.tvLockTimesStart)).getText().toString());
        assertEquals("0900", ((TextView) times.getChildAt(0).findViewById(R.id.tvLockTimesEnd)).getText().toString());
        assertEquals("数学 ", text(again, "subjectSelect"));
        assertEquals("三年级", text(again, "gradeSelect"));
        assertEquals("广州市", text(again, "citySelect"));
        assertTrue(((RadioButton) view(again, "controllerParentRadio")).isChecked());
        waitFor(() -> adapterCount(view(again, "softListRecycler")) == 1);
        // Row 1 in the white-list screen was com.example.game, the second uploaded identity.
        assertEquals("com.example.game", ((TextView) row(view(again, "softListRecycler"), 0).findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void anOrdinaryMemberIsRefusedTheVipLevel() {
        login();
        MainActivity main = controlTab();
        waitFor(() -> text(main, "gradeSelect").length() > 0);
        click(main, "difficultyRadio2");
        click(main, "saveButton");
        waitFor(() -> main.getString(R.string.member_tip_difficulty).equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the stored level at 1.
        assertEquals(1, (int) api().getQuestionConfig(device, token, ownId()).blockingFirst().getData().getLevel());
    }

    @Test
    public void lockTimeSheetRefusesAPeriodThatIsAlreadySet() {
        login();
        ConfigReq req = new ConfigReq();
        List<LockTimeReq> times = new ArrayList<>();
        // The server stores day type 4, 08:30 to 09:00; the sheet's day-type item 3 with the same
        // times must count as the same period, so the confirm below is refused.
        times.add(new LockTimeReq(4, "0830", "0900"));
        req.setLockTimeList(times);
        assertEquals(200, (int) api().postTerminalBaseConfig(device, token, ownId(), req).blockingFirst().getCode());

        MainActivity main = controlTab();
        waitFor(() -> ((LinearLayout) view(main, "lockTimeContainer")).getChildCount() == 1);
        click(main, "addLockTimeButton");
        LockTimeOptionSheet sheet = addLockTime(main, 3, 8, 6, 9, 0);
        assertEquals("请勿重复设置", ShadowToast.getTextOfLatestToast());
        // The refused sheet stays open with its choices, so it can be changed and confirmed again.
        assertTrue(sheet.isAdded());
        assertEquals(1, ((LinearLayout) view(main, "lockTimeContainer")).getChildCount());

        // the time pickers open at the times the sheet shows; another end time is taken
        sheet.requireView().findViewById(R.id.llStartTime).performClick();
        // The start picker opens on the sheet's current start time: hour item 8, minute item 6,
        // i.e. 08:30.
        assertEquals(8, AppTestBase.<SingleWheelView>view(main, "wheelFirst").getCurrentItem());
        assertEquals(6, AppTestBase.<SingleWheelView>view(main, "wheelSecond").getCurrentItem());
        click(main, "tvPickerCancel");
        sheet.requireView().findViewById(R.id.llEndTime).performClick();
        // Ending at 10:00 makes the period differ from the stored one, so this confirm is accepted
        // and a second row appears.
        pickTwo(main, 10, 0);
        sheet.requireView().findViewById(R.id.tvConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((LinearLayout) view(main, "lockTimeContainer")).getChildCount());
    }

    /** Fills the open lock-time sheet: day type, start and end (minute as the 5-minute step), then confirms. */
    private static LockTimeOptionSheet addLockTime(MainActivity main, int dayType, int startHour, int startMinute, int endHour, int endMinute) {
        // The sheet must already be open; the caller clicks addLockTimeButton first.
        LockTimeOptionSheet sheet = (LockTimeOptionSheet) main.getSupportFragmentManager().findFragmentByTag("option_sheet");
        assertNotNull(sheet);
        sheet.requireView().findViewById(R.id.tvDayType).performClick();
        pick(main, dayType);
        sheet.requireView().findViewById(R.id.llStartTime).performClick();
        pickTwo(main, startHour, startMinute);
        sheet.requireView().findViewById(R.id.llEndTime).performClick();
        pickTwo(main, endHour, endMinute);
        sheet.requireView().findViewById(R.id.tvConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    /** Drags the wheel up by a number of items, slowly, and waits until it has snapped onto one. */
    private static void drag(SingleWheelView wheel, float items) {
        // The finger starts at y 200 and moves up, so y decreases by item height times items.
        float height = wheel.getItemHeight();
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // Ten moves 500 ms apart, each adding a tenth of the distance; for 2.4 items of 50 px each
        // step adds 12 px, ending 120 px above the start.
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, 100, 200 - height * items * i / 10, 0));
        }
        // The release is at the same point as the last move, half a second later.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 5500, MotionEvent.ACTION_UP, 100, 200 - height * items, 0));
        // Snapped means the total scroll is a whole multiple of the rounded item height: with
        // height 50, 100 passes and 120 does not.
        waitFor(() -> wheel.getTotalScrollY() % Math.round(height) == 0);
    }

    /** Checks an item of the city picker's open list and confirms. */
    private static void choose(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking the item leaves the dialog open; the positive button confirms, and the idle
        // runs the click's effects, which may open the next dialog.
        dialog.getListView().setItemChecked(index, true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the open single picker to an item and confirms. */
    private static void pick(Activity activity, int index) {
        // Idles first so the picker opened by the caller's click is showing before its wheel is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AppTestBase.<SingleWheelView>view(activity, "wheelPicker").setCurrentItem(index);
        click(activity, "tvPickerConfirm");
    }

    /** Turns the open double picker's wheels and confirms. */
    private static void pickTwo(Activity activity, int first, int second) {
        shadowOf(Looper.getMainLooper()).idle();
        AppTestBase.<SingleWheelView>view(activity, "wheelFirst").setCurrentItem(first);
        AppTestBase.<SingleWheelView>view(activity, "wheelSecond").setCurrentItem(second);
        click(activity, "tvPickerConfirm");
    }

    private MainActivity controlTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "tab_control");
        // A non-empty terminal list and the own terminal's default score of 60 show that the tab
        // has loaded.
        waitFor(() -> adapterCount(view(main, "terminalRecycler")) > 0 && "60".equals(text(main, "unlockScore")));
        return main;
    }

    /** Logs this device in as a parent: the session ClientTypeActivity stores. */
    private void login() {
        // "137" plus eight random digits make an 11-digit number, so each test uses a new account.
        token = loginAsParent(device, "137" + (10_000_000 + ThreadLocalRandom.current().nextInt(90_000_000)), false).getToken();
    }

    /** A second terminal of the account, logged in with a login code; returns its id. */
    private String addTerminal(String deviceCode) {
        // A login code made for the own terminal lets a second device code sign in to the same
        // account; only the new terminal's id is kept, not its session.
        String code = api().createLoginCode(device, token, new ReqLoginCode(ownId(), null)).blockingFirst().getData().getLoginCode();
        LoginRequestBody body = new LoginRequestBody();
        body.setLoginCode(code);
        body.setDeviceCode(deviceCode);
        return api().loginByLoginCode(body).blockingFirst().getData().getTerminalId();
    }

    /** The terminal's installed apps, as the child phone uploads them. */
    private void uploadSoftList(String terminalId, String... identities) throws Exception {
        StringBuilder add = new StringBuilder();
        for (String identity : identities) {
            // Builds the array by hand: identities a and b give {"identity":"a"},{"identity":"b"};
            // values are written as they are.
            add.append(add.length() == 0 ? "" : ",").append("{\"identity\":\"").append(identity).append("\"}");
        }
        // Sent with its own OkHttp client to the test server's port, the bare token as the
        // Authorization header.
        Request request = new Request.Builder()
                .url("http://127.0.0.1:" + server.port() + "/api/smartlocking/customer/soft/soft-list?terminalId=" + terminalId)
                .header("Authorization", token)
                .post(RequestBody.create(MediaType.get("application/json"), "{\"addList\":[" + add + "]}"))
                .build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            // The body is read once and searched as text for a code of 200.
            assertTrue(response.body().string().contains("\"code\":200"));
        }
    }

    private String ownId() {
        // Only the first page, up to 100 terminals, is searched; the own terminal is the one whose
        // device code equals this test's device.
        for (UserTerminalsContentResp t : api().getUserTerminals(device, token, 1, 100).blockingFirst().getData().getContent()) {
            if (device.equals(t.getDeviceCode())) {
                return t.getId();
            }
        }
        throw new AssertionError("no terminal for " + device);
    }

    @SuppressWarnings("unchecked")
    private static int position(RecyclerView terminals, String id) {
        List<UserTerminalsContentResp> data = ((com.chad.library.adapter.base.BaseQuickAdapter<UserTerminalsContentResp, ?>) terminals.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            if (id.equals(data.get(i).getId())) {
                return i;
            }
        }
        // -1 when the id is not in the list.
        return -1;
    }

    private static int adapterCount(RecyclerView rv) {
        // A list whose adapter is not set yet counts as empty, so waits can poll before data
        // arrives.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The row view at a position, after a layout pass of the list. */
    private static View row(RecyclerView rv, int position) {
        // A fixed 1080 by 1920 size and a layout pass create view holders for the visible rows;
        // findViewHolderForAdapterPosition returns null for a row outside that area.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static ApiService api() {
        return RetrofitClient.getInstance().create(ApiService.class);
    }
}
