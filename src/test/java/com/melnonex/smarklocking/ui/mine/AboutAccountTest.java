/*
 * Exercises the About screen: the shown version and the download of a newer build, account
 * write-off with an SMS code, and the user screen's name. Each test first logs in a new phone
 * through AccountSession, so the server account and the stored session belong to that test alone.
 * The logoff helper goes from About through the confirm popup to LogoffActivity and waits until
 * the SMS request has returned an id, so tests can type the code at once.
 */
package com.melnonex.smarklocking.ui.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.core.utils.FileUtils;
import com.core.utils.SharedPreferencesUtil;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.bean.response.LoginResponse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import harness.AppTestBase;

/** Job 13: about with the version check and update, write-off, user info. */
public class AboutAccountTest extends AppTestBase {

    private static String text(android.app.Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** The write-off screen, reached from About as the user does, with the SMS code sent. */
    private static LogoffActivity logoff() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // flLogoff opens a confirm popup, and confirming it starts LogoffActivity, which startNext
        // then takes.
        click(about, "flLogoff");
        ((ConfirmPopupView) about.logoffPopup).getConfirmTextView().performClick();
        LogoffActivity logoff = startNext(LogoffActivity.class);
        click(logoff, "tv_get_sms_code");
        // idCode fills in only when the SMS request returns; a code typed before then would have
        // nothing to be checked against.
        waitFor(() -> !logoff.idCode.isEmpty());
        return logoff;
    }

    @Test
    public void aboutShowsVersionAndDownloadsTheNewerOne() throws Exception {
        AccountSession.login(AccountSession.freshPhone());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0.3.4", text(about, "tvVersionName"));
        // The status text changes only after the version check answers, hence the wait.
        waitFor(() -> "发现新版本,点击下载更新".equals(text(about, "tvVersionStatus")));
        click(about, "tvVersionStatus");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // apk() searches the whole tree below this path, so the test does not depend on the exact
        // subfolder or file prefix.
        Path saved = Path.of(FileUtils.INSTANCE.getSDCardPath(about));
        waitFor(() -> apk(saved).isPresent());
        // The saved file must match the expected bytes exactly, not just exist.
        assertArrayEquals("PK\3\4 stand-in apk".getBytes("ISO-8859-1"), Files.readAllBytes(apk(saved).get()));
    }

    private static Optional<Path> apk(Path dir) {
        try (Stream<Path> files = Files.walk(dir)) {
            return files.filter(p -> p.getFileName().toString().endsWith("_v1.0.3.5")).findFirst();
        } catch (java.io.IOException e) {
            return Optional.empty();
        }
    }

    @Test
    public void writeOffWithTheSmsCodeEndsTheAccountAndTheSession() {
        String phone = AccountSession.freshPhone();
        LoginResponse login = AccountSession.login(phone);
        LogoffActivity logoff = logoff();
        ((EditText) view(logoff, "et_sms")).setText(smsCode(phone));
        click(logoff, "tv_confirm");
        waitFor(logoff::isFinishing);
        assertEquals("账户已注销", ShadowToast.getTextOfLatestToast());
        // Write-off must clear the token from MMKV and from the SLS preferences, and the server
        // must then reject the old token with 401.
        assertNull(APP.Companion.getApp().getMmkv().decodeString("TOKEN"));
        assertNull(SharedPreferencesUtil.INSTANCE.getString(RuntimeEnvironment.getApplication(), "SLS", "TOKEN", null));
        assertEquals(401, (int) AccountSession.api().getMyInfo(null, login.getToken()).blockingFirst().getCode());
    }

    @Test
    public void wrongSmsCodeShowsTheStandInsMessage() {
        String phone = AccountSession.freshPhone();
        LoginResponse login = AccountSession.login(phone);
        LogoffActivity logoff = logoff();
        // 111111 if the real code is 000000, otherwise 000000, so the typed code always differs
        // from the issued one.
        String wrong = "000000".equals(smsCode(phone)) ? "111111" : "000000";
        ((EditText) view(logoff, "et_sms")).setText(wrong);
        click(logoff, "tv_confirm");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!logoff.isFinishing());
        // The stored token is unchanged, so a wrong code leaves the session in place.
        assertEquals(login.getToken(), APP.Companion.getApp().getMmkv().decodeString("TOKEN"));
    }

    @Test
    public void userScreenShowsTheUsersName() {
        LoginResponse login = AccountSession.login(AccountSession.freshPhone());
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals(login.getUsername(), text(user, "tvUserName"));
    }
}
