// Stand-in for an internal of the Alipay APSecuritySDK, kept under the minified name that
// com/alipay/apmobilesecuritysdk/{e/i_2,f/a}.java call (those two files compile as they are).
// String checks.
package e.a.a.c.n0;

public final class a {
    private a() {
    }

    /** isBlank: null, empty or only whitespace. */
    public static boolean c(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** isNotBlank. */
    public static boolean f(String s) {
        return !c(s);
    }
}
