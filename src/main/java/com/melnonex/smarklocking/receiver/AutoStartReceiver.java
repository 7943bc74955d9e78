/*
 * Reacts to package install and replace broadcasts. It reads the package name from the intent's
 * data URI and logs it. Only when that name is this app's own package does it start the app's
 * launch activity; other actions and packages are ignored.
 */
package com.melnonex.smarklocking.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.core.utils.LogUtils;

public final class AutoStartReceiver extends BroadcastReceiver {
   public static final AutoStartReceiver.Companion Companion = new AutoStartReceiver.Companion();

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      Uri data = intent.getData();
      boolean isPackageChange;
      // PACKAGE_ADDED and PACKAGE_REPLACED both count as a change; any other action leaves
      // isPackageChange false and nothing else runs.
      if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
         isPackageChange = true;
      } else {
         isPackageChange = "android.intent.action.PACKAGE_REPLACED".equals(action);
      }

      if (isPackageChange) {
         String packageName;
         if (data == null) {
            packageName = null;
         } else {
            // For a URI such as package:com.example.app, the scheme-specific part is
            // com.example.app, the bare package name.
            packageName = data.getSchemeSpecificPart();
         }

         // String.valueOf turns a missing name into the text null, so the log call never gets a
         // null message.
         LogUtils.INSTANCE.i("AutoStartReceiver", String.valueOf(packageName));
         // Relaunch this app after it has been installed or updated
         if ("com.melnonex.smarklocking".equals(packageName)) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // getLaunchIntentForPackage returns null when the package has no launcher activity,
            // and the start is skipped then.
            if (launchIntent != null) {
               context.startActivity(launchIntent);
            }
         }
      }

   }

   public static final class Companion {
      public Companion() {
      }
   }
}
