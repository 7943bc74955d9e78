// Stand-in for an internal of the Alipay APSecuritySDK, kept under the minified name that
// com/alipay/apmobilesecuritysdk/{e/i_2,f/a}.java call (those two files compile as they are).
// External storage state.
package e.a.a.c.d;

import android.os.Environment;

public final class c_2 {
    private c_2() {
    }

    /** Whether external storage is mounted and writable. */
    public static boolean b() {
        try {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Throwable t) {
            return false;
        }
    }
}
