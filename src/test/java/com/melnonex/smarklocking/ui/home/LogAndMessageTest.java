/*
 * One Robolectric test covers two entry points. The About screen's device info, after a long click
 * and then a click on its text, opens LogcatActivity, whose list must hold at least one line. A
 * notice posted through NoticeUtil carries a content intent aimed at MessageActivity, and the test
 * builds that activity from the same intent to check that it starts with it.
 */
package com.melnonex.smarklocking.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.melnonex.smarklocking.ui.mine.AboutActivity;
import com.melnonex.smarklocking.ui.mine.MessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.notify.NoticeUtil;
import harness.AppTestBase;

/** Job 16: the log viewer from About's device info, the message centre from a notice. */
public class LogAndMessageTest extends AppTestBase {

    @Test
    public void deviceInfoLeadsToTheLogAndANoticeToTheMessages() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The long click on the frame comes before the click on the text, and the log screen is
        // expected only after both.
        view(about, "flDeviceInfo").performLongClick();
        click(about, "tvDeviceInfo");
        LogcatActivity log = startNext(LogcatActivity.class);
        assertTrue(((RecyclerView) view(log, "recyclerView")).getAdapter().getItemCount() > 0);

        Context app = RuntimeEnvironment.getApplication();
        NoticeUtil.INSTANCE.showNotice(app, "提示", "解锁时间剩余一分钟");
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The saved intent of the notice's pending intent is the one a tap would send.
        Intent tapped = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), tapped.getComponent().getClassName());
        // Setup must not throw when MessageActivity is started with the tapped intent.
        Robolectric.buildActivity(MessageActivity.class, tapped).setup();
    }
}
