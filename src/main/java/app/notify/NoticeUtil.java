/*
 * Posts a high-importance notification that opens the message screen when tapped. Every call uses
 * the same id, so a new notice replaces the one already shown rather than adding another.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.melnonex.smarklocking.R;

/**
 * 普通消息通知
 */
public final class NoticeUtil {
    /**
     * The class holds no per-call state; INSTANCE exists only as a shared way to call showNotice.
     */
    public static final NoticeUtil INSTANCE = new NoticeUtil();
    private static final String CHANNEL_ID = "NoticeNotification";
    private static final int NOTICE_ID = 275;

    /**
     * Posts a plain notification (title and text) beside the services' foreground notice, which
     * keeps its own id 274.
     */
    public final void showNotice(Context context, String title, String msg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later require a channel. Creating it again with the same id only
            // updates its name to the current title; the importance cannot change after the first
            // creation.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // setAutoCancel removes the notice once the user taps it.
        builder.setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(com.melnonex.smarklocking.ui.mine.MessageActivity.launcher.pendingIntent(context))
                .setSmallIcon(R.mipmap.ic_launcher);
        manager.notify(NOTICE_ID, builder.build());
    }
}
