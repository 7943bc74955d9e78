// Stand-in for an internal of the Alipay APSecuritySDK, kept under the minified name that
// com/alipay/apmobilesecuritysdk/{e/i_2,f/a}.java call (those two files compile as they are).
// Reads a stored JSON value: the system property {@code name}, else the file
// .SystemConfig/<name> on external storage.
package e.a.a.c.d;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class b_2 {
    private b_2() {
    }

    public static String a(String name) {
        try {
            String value = System.getProperty(name);
            if (value != null && !value.isEmpty()) {
                return value;
            }
            if (c_2.b()) {
                File file = new File(Environment.getExternalStorageDirectory(),
                        ".SystemConfig" + File.separator + name);
                if (file.isFile()) {
                    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                }
            }
        } catch (Throwable t) {
            // unreadable: treated as absent
        }
        return null;
    }
}
