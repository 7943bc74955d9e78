/*
 * Screen that only inflates the message layout; its launcher builds the PendingIntent a
 * notification uses to open it.
 */
package com.melnonex.smarklocking.ui.mine;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melnonex.smarklocking.R;

public final class MessageActivity extends Activity {
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        /** What a tap on a message notice opens. */
        public final PendingIntent pendingIntent(Context context) {
            // NEW_TASK lets the activity start from a notification, outside any task.
            // FLAG_IMMUTABLE stops other apps from changing the intent. With request code 0 and
            // the same intent, every call matches the same PendingIntent.
            return PendingIntent.getActivity(context, 0, new Intent(context, MessageActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
    }
}
