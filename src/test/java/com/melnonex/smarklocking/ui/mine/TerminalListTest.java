/*
 * Tests a parent's terminal list: unbinding a second device behind a confirm dialog, the
 * permission list a terminal posted, and the bind-device screens whose login code lets another
 * device in. Rows are found by terminal id and clicked after a forced layout pass. Each result is
 * checked again against the backend through PsdSession.
 */
package com.melnonex.smarklocking.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.core.network.BaseResponse;
import com.core.utils.SharedPreferencesUtil;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.request.LoginRequestBody;
import com.melnonex.smarklocking.bean.request.ReqLoginCode;
import com.melnonex.smarklocking.bean.response.LoginResponse;
import com.melnonex.smarklocking.bean.response.ReqTerminalPermission;
import com.melnonex.smarklocking.bean.response.ReqTerminalPermissionInfo;
import com.melnonex.smarklocking.bean.response.UserTerminalsContentResp;
import com.melnonex.smarklocking.ui.permission.PermissionListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import harness.AppTestBase;

public class TerminalListTest extends AppTestBase {

    /**
     * Logs another device in with only a login code, straight through the API, and returns the
     * whole envelope so a caller can check its code as well as its data.
     */
    private static BaseResponse<LoginResponse> loginSecondDevice(String loginCode, String deviceCode) {
        LoginRequestBody body = new LoginRequestBody();
        body.setLoginCode(loginCode);
        body.setDeviceCode(deviceCode);
        return PsdSession.api().loginByLoginCode(body).blockingFirst();
    }

    /**
     * Rows come from a network reply, so this waits until the adapter holds exactly that many
     * entries; any other count ends in waitFor's timeout.
     */
    private static TerminalListActivity openList(int rows) {
        TerminalListActivity list = Robolectric.buildActivity(TerminalListActivity.class).setup().get();
        waitFor(() -> list.adapter.getData().size() == rows);
        return list;
    }

    /** The row view at a position, after a layout pass of the list. */
    static View row(RecyclerView rv, int position) {
        // Both sizes are exact, so the list always gets a full 1080 by 1920 area; a row that does
        // not fit in it has no holder, and the itemView call would then fail.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickInRow(TerminalListActivity list, String terminalId, int viewId) {
        List<UserTerminalsContentResp> data = list.adapter.getData();
        // The last row with a matching id wins; with no match the position stays -1 and no row is
        // found.
        int position = -1;
        for (int i = 0; i < data.size(); i++) {
            if (terminalId.equals(data.get(i).getId())) {
                position = i;
            }
        }
        row(view(list, "rvTerminals"), position).findViewById(viewId).performClick();
        // Idling lets the dialog or started activity the click posted appear before the caller
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsTerminalsAndUnbindAfterConfirmRemovesOne() {
        PsdSession.login("psd-dev-4");
        // A login code is created for this terminal, whose id the login left in the SLS
        // preferences.
        String code = PsdSession.api().createLoginCode("psd-dev-4", PsdSession.token(), new ReqLoginCode(SharedPreferencesUtil.INSTANCE.getString(RuntimeEnvironment.getApplication(), "SLS", "TERMINAL_ID", ""), null))
                .blockingFirst().getData().getLoginCode();
        String second = loginSecondDevice(code, "psd-dev-4b").getData().getTerminalId();

        TerminalListActivity list = openList(2);
        clickInRow(list, second, R.id.ivDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button cancels, so after idling the backend must still list both terminals.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, PsdSession.api().getUserTerminals("psd-dev-4", PsdSession.token(), 1, 100)
                .blockingFirst().getData().getContent().size());

        clickInRow(list, second, R.id.ivDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the positive button the unbind reaches the backend and the list reloads to one
        // row, which must not be the second device.
        waitFor(() -> list.adapter.getData().size() == 1);
        assertFalse(second.equals(list.adapter.getData().get(0).getId()));
    }

    @Test
    public void permissionListShowsWhatWasPosted() {
        PsdSession.login("psd-dev-5");
        ReqTerminalPermission body = new ReqTerminalPermission();
        String[] names = {"无障碍权限", "通知权限"};
        for (int i = 0; i < names.length; i++) {
            ReqTerminalPermissionInfo info = new ReqTerminalPermissionInfo();
            info.setPermission(names[i]);
            // Only the first permission is marked owned.
            info.setOwned(i == 0);
            body.getTerminalPermissions().add(info);
        }
        PsdSession.api().postTerminalPermission("psd-dev-5", PsdSession.token(), body).blockingFirst();

        TerminalListActivity list = openList(1);
        // The tvVIP view of the only row opens that terminal's permission list.
        clickInRow(list, list.adapter.getData().get(0).getId(), R.id.tvVIP);
        PermissionListActivity permissions = startNext(PermissionListActivity.class);
        waitFor(() -> permissions.adapter.getData().size() == 2);
        RecyclerView rv = view(permissions, "recyclerView");
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < names.length; i++) {
            View itemView = row(rv, i);
            String title = ((TextView) itemView.findViewById(R.id.tvTitle)).getText().toString();
            shown.add(title);
            // A row's status is selected exactly when its title is the owned permission, whatever
            // order the rows come in.
            assertEquals(names[0].equals(title), itemView.findViewById(R.id.ivStatus).isSelected());
        }
        // Compared as sets, so the check holds in any row order.
        assertEquals(new HashSet<>(Arrays.asList(names)), shown);
    }

    @Test
    public void createdLoginCodeLogsSecondDeviceIn() {
        PsdSession.login("psd-dev-6");
        TerminalListActivity list = openList(1);
        click(list, "tvBindDevice");
        startNext(BindDeviceDetailActivity.class);
        BindDeviceActivity bind = startNext(BindDeviceActivity.class);
        click(bind, "tvConfirm");
        // The next screen may start only after a network reply, so the test waits for it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        BindDeviceDetailActivity detail = startNext(BindDeviceDetailActivity.class);
        // The code shown on screen is the one the second device logs in with.
        String code = AppTestBase.<TextView>view(detail, "tvLoginCode").getText().toString();
        assertNotNull(AppTestBase.<ImageView>view(detail, "ivQrCode").getDrawable());

        BaseResponse<LoginResponse> second = loginSecondDevice(code, "psd-dev-6b");
        // A code of 200 means the login was accepted, and the account then lists two terminals.
        assertEquals(Integer.valueOf(200), second.getCode());
        assertTrue(PsdSession.api().getUserTerminals("psd-dev-6", PsdSession.token(), 1, 100)
                .blockingFirst().getData().getContent().size() == 2);
    }
}
