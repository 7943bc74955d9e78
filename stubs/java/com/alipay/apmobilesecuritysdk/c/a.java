// Stand-in for an internal of the Alipay APSecuritySDK, kept under the minified name that
// com/alipay/apmobilesecuritysdk/{e/i_2,f/a}.java call (those two files compile as they are).
// Error log.
package com.alipay.apmobilesecuritysdk.c;

import android.util.Log;

public final class a {
    private a() {
    }

    public static void a(Throwable t) {
        Log.w("APSecuritySDK", "error", t);
    }
}
