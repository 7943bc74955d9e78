/*
 * Shared helpers for the mine-screen tests: an API client, phone numbers that do not repeat within
 * a run, and a login through AppTestBase.loginAsParent with a device id derived from the phone.
 */
package com.melnonex.smarklocking.ui.mine;

import com.core.network.RetrofitClient;
import com.melnonex.smarklocking.bean.response.LoginResponse;
import com.melnonex.smarklocking.ui.ClientTypeActivity;

import app.network.api.ApiService;
import harness.AppTestBase;

/** Logs a phone number in at the stand-in; ClientTypeActivity stores the session as after the login screen. */
public final class AccountSession {
    /**
     * Seeded from the clock, so separate runs start at different numbers.
     */
    private static int next = (int) (System.nanoTime() % 9000);

    private AccountSession() {
    }

    public static ApiService api() {
        return RetrofitClient.Companion.getInstance().create(ApiService.class);
    }

    /** A phone number no other test uses. */
    public static String freshPhone() {
        // Yields 13988000000 to 13988009999; the % 10000 wraps the counter after 9999.
        return "1398800" + String.format("%04d", next++ % 10000);
    }

    public static LoginResponse login(String phone) {
        return AppTestBase.loginAsParent("about-" + phone, phone, false);
    }
}
