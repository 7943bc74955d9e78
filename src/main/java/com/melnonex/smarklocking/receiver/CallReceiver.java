/*
 * Handles phone-state broadcasts: it requires a non-null intent, then reads the state extra only
 * when the action is PHONE_STATE.
 */
package com.melnonex.smarklocking.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Objects;

public final class CallReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      // Fails fast with NullPointerException on a null intent, before the action is read.
      Objects.requireNonNull(intent);
      String action = intent.getAction();
      // The null check comes first so equals is never called on a null action.
      if (action != null && action.equals("android.intent.action.PHONE_STATE")) {
         // A missing state extra gives null, which skips the comparison.
         String state = intent.getStringExtra("state");
         if (state != null) {
            // The ringing state is compared but not acted on
            state.equals(TelephonyManager.EXTRA_STATE_RINGING);
         }
      }

   }
}
