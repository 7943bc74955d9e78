// Stand-in for an internal of the Alipay APSecuritySDK, kept under the minified name that
// com/alipay/apmobilesecuritysdk/{e/i_2,f/a}.java call (those two files compile as they are).
// Settings read from a SharedPreferences file: the token validity interval and the time a key
// was last recorded.
package com.alipay.apmobilesecuritysdk.e;

import android.content.Context;
import android.content.SharedPreferences;

public final class h_2 {
    private static final String FILE = "apdid_settings";

    private h_2() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The validity interval in milliseconds; one day unless stored otherwise. */
    public static long a(Context context) {
        return prefs(context).getLong("validity_interval", 86400000L);
    }

    /** When {@code key} was last recorded (epoch milliseconds), 0 if never. */
    public static long h(Context context, String key) {
        return prefs(context).getLong("time_" + key, 0L);
    }
}
