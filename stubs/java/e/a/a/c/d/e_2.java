// Stand-in for an internal of the Alipay APSecuritySDK, kept under the minified name that
// com/alipay/apmobilesecuritysdk/{e/i_2,f/a}.java call (those two files compile as they are).
// SharedPreferences read and write.
package e.a.a.c.d;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class e_2 {
    private e_2() {
    }

    /** Reads {@code key} from the preferences file {@code name}. */
    public static String a(Context context, String name, String key, String defaultValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /** Writes every entry of {@code values} into the preferences file {@code name}. */
    public static void b(Context context, String name, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
}
