/*
 * Each login draws a phone number from a counter seeded by the clock and signs in through
 * AppTestBase.loginAsParent. token() then reads back the token ClientTypeActivity stored, so tests
 * can call the backend directly through api() as that session.
 */
package com.melnonex.smarklocking.ui.mine;

import com.core.network.RetrofitClient;
import com.core.utils.SharedPreferencesUtil;
import com.melnonex.smarklocking.ui.ClientTypeActivity;

import org.robolectric.RuntimeEnvironment;

import app.network.api.ApiService;
import harness.AppTestBase;

/** Logs this device in with a fresh phone number, the way LoginActivity and ClientTypeActivity do. */
final class PsdSession {
    private static int next = (int) (System.nanoTime() % 9000);

    static ApiService api() {
        return RetrofitClient.Companion.getInstance().create(ApiService.class);
    }

    /** Returns the phone number; the session is stored by ClientTypeActivity. */
    static String login(String deviceCode) {
        // With next at 37 this gives 13912340037; the modulo keeps the suffix to four digits.
        String phone = "1391234" + String.format("%04d", next++ % 10000);
        AppTestBase.loginAsParent(deviceCode, phone, true);
        return phone;
    }

    static String token() {
        return SharedPreferencesUtil.INSTANCE.getString(RuntimeEnvironment.getApplication(), "SLS", "TOKEN", null);
    }
}
