/*
 * Builds the persistent notification that keeps a Service in the foreground and the tap action it
 * opens. startForegroundNotice checks the OS level: API 26 and above go through
 * buildChannelNotification, which first registers the "CoreNotification" channel, and older ones
 * use buildCompatNotification. Both builders attach the same PendingIntent from
 * createContentIntent, and the caller must stop with stopForegroundNotice on the same Service.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;

public final class NotificationHelper {
    /**
     * 版本兼容创建消息通知
     */
    public static Notification buildChannelNotification(Context context, NotificationManager notificationManager, String channelName, String channelDescription, String title, String msg) {
        // The same channel id is used for the builder below; creating a channel whose id already
        // exists only updates its name and description, so the importance set here holds from the
        // first call.
        NotificationChannel notificationChannel = new NotificationChannel("CoreNotification", channelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription(channelDescription);
        // Configure the notification channel.
        notificationChannel.enableLights(true);
        notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI,
                Notification.AUDIO_ATTRIBUTES_DEFAULT);
        notificationManager.createNotificationChannel(notificationChannel);
        Notification.Builder builder = new Notification.Builder(context, "CoreNotification");

        builder.setCategory(Notification.CATEGORY_RECOMMENDATION);
        builder.setContentTitle(title) // 消息标题
                .setContentText(msg)
                .setContentIntent(createContentIntent(context))
                .setSmallIcon(R.mipmap.ic_launcher);
        return builder.build();
    }

    /**
     * 版本兼容创建消息通知
     */
    public static Notification buildCompatNotification(Context context, String title, String msg) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setCategory(Notification.CATEGORY_RECOMMENDATION);
        builder.setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(createContentIntent(context))
                .setSmallIcon(R.mipmap.ic_launcher);
        return builder.build();
    }

    public static PendingIntent createContentIntent(Context context){
        APP.instance.mmkv.decodeString("CLIENT_TYPE");

                // The tap opens whatever activity handles this VIEW URI; NEW_TASK is needed
                // because the intent may be launched from a non-activity context, and CLEAR_TASK
                // clears that task before the activity starts.
                Uri uri = Uri.parse("slclient://app.example");
                Intent notificationIntent = new Intent(Intent.ACTION_VIEW, uri);

                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // FLAG_UPDATE_CURRENT replaces extras of an existing intent with request code 0,
                // and FLAG_IMMUTABLE is required on newer Android releases.
                return PendingIntent.getActivity(context, 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 开启前台通知后台运行
     */
    public static void startForegroundNotice(Service context, String channelName, String channelDescription, String title, String msg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = buildChannelNotification(context, manager, channelName, channelDescription, title, msg);
        } else {
            notification = buildCompatNotification(context, title, msg);
        }
        // Plain assignment drops any flags the builder set, then ongoing, no-clear and
        // foreground-service flags are added so the user cannot swipe it away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

        // 设置为前台服务
        context.startForeground(274, notification);
    }


    public static void stopForegroundNotice(Service context) {
        //停止前台服务
        context.stopForeground(true);
    }

}
