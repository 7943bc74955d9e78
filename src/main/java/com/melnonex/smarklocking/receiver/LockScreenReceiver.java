/*
 * Turns screen broadcasts into a locked or unlocked flag. USER_PRESENT yields false, while
 * SCREEN_OFF first clears a dialog status flag in ParamsUtil and then yields true. The flag
 * reaches CoreService or GuardService through init, chosen by the runtime type of the receiving
 * context. Any exception from init is logged instead of thrown, so one failed notification does
 * not break broadcast handling.
 */
package com.melnonex.smarklocking.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.core.utils.LogUtils;
import com.melnonex.smarklocking.service.CoreService;
import com.melnonex.smarklocking.service.GuardService;
import com.melnonex.smarklocking.utils.ParamsUtil;

public final class LockScreenReceiver extends BroadcastReceiver {
   public static final LockScreenReceiver.Companion Companion = new LockScreenReceiver.Companion();

   /**
    * A context of any other type, such as an activity or application context, gets no notification
    * at all.
    */
   public final void notifyLockState(Context context, boolean locked) {
      if (context instanceof CoreService) {
         try {
            ((CoreService)context).init(locked);
         } catch (Exception e) {
            LogUtils.INSTANCE.e("LockScreenReceiver", String.valueOf(e));
         }
      } else if (context instanceof GuardService) {
         try {
            ((GuardService)context).init(locked);
         } catch (Exception e) {
            LogUtils.INSTANCE.e("LockScreenReceiver", String.valueOf(e));
         }
      }
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // A null intent is ignored, and other actions match neither branch and have no effect.
      if (intent != null) {
         if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
            this.notifyLockState(context, false);
         } else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
            // The dialog flag is reset before the services are told of the lock, so any read of it
            // inside init sees false.
            ParamsUtil.INSTANCE.setSTATUS_PSD_DIALOG(false);
            this.notifyLockState(context, true);
         }

      }
   }

   public static final class Companion {
      public Companion() {
      }
   }
}
