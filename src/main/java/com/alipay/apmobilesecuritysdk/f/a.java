/*
 * Reads and writes string values addressed by a name and a key through two stores. One goes
 * through e.a.a.c.d.e_2 with a Context; the other is JSON text per name from e.a.a.c.d.b_2. Values
 * pass through e.a.a.c.m0.c_2.b on the way in and c_2.e on the way out, each with c_2.a() as the
 * first argument. Every failure is swallowed: reads return null and writes do nothing. The two
 * methods without a Context lock on a.class.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.os.Environment;

import e.a.a.c.d.e_2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class a {
   /**
    * Returns null when context is null, when name or key is rejected by e.a.a.c.n0.a.c, or when
    * the stored value (read with "" as default) is rejected the same way. It also returns null
    * when any step throws; otherwise it returns the stored text after c_2.e.
    */
   public static String a(Context context, String name, String key) {
      if(context != null && !e.a.a.c.n0.a.c(name) && !e.a.a.c.n0.a.c(key)) {
         try {
            String stored = e_2.a(context, name, key, "");
            if(!e.a.a.c.n0.a.c(stored)) {
               stored = e.a.a.c.m0.c_2.e(e.a.a.c.m0.c_2.a(), stored);
               return stored;
            }
         } catch (Throwable t) {
            ;
         }
      }

      return null;
   }

   public static String a(String name, String key) {
      // Locks on a.class, the same lock held by a(String, String, String), so the two never run at
      // once.
      synchronized(a.class) {
         if(!e.a.a.c.n0.a.c(name) && !e.a.a.c.n0.a.c(key)) {
            try {
               String json = e.a.a.c.d.b_2.a(name);
               if(e.a.a.c.n0.a.c(json)) {
                  return null;
               }
               // getString throws JSONException when the key is absent, and the catch below turns
               // that into null, as it does for text that does not parse.
               String value = new JSONObject(json).getString(key);
               if(e.a.a.c.n0.a.c(value)) {
                  return null;
               }
               return e.a.a.c.m0.c_2.e(e.a.a.c.m0.c_2.a(), value);
            } catch (Throwable t) {
               return null;
            }
         }

         return null;
      }
   }

   public static void a(Context context, String name, String key, String value) {
      if(!e.a.a.c.n0.a.c(name) && !e.a.a.c.n0.a.c(key) && context != null) {
         try {
            // The value goes through c_2.b before storage, matching the c_2.e step in a(Context,
            // String, String); on failure nothing is stored and the caller gets no signal.
            value = e.a.a.c.m0.c_2.b(e.a.a.c.m0.c_2.a(), value);
            Map<String, String> values = new HashMap<>();
            values.put(key, value);
            e_2.b(context, name, values);
            return;
         } catch (Throwable t) {
            ;
         }
      }

   }

   // 组装加密后的json，随后清除系统属性及外部存储中的 .SystemConfig 文件
   public static void a(String name, String key, String value) {
      synchronized(a.class) {
         if(!e.a.a.c.n0.a.c(name) && !e.a.a.c.n0.a.c(key)) {
            try {
               String json = e.a.a.c.d.b_2.a(name);
               JSONObject object = new JSONObject();
               if(e.a.a.c.n0.a.f(json)) {
                  try {
                     object = new JSONObject(json);
                  } catch (Exception ex) {
                     object = new JSONObject();
                  }
               }
               object.put(key, e.a.a.c.m0.c_2.b(e.a.a.c.m0.c_2.a(), value));
               object.toString();
               try {
                  // Clears the JVM system property keyed by name; errors are ignored so the file
                  // step below still runs.
                  System.clearProperty(name);
               } catch (Throwable t) {
                  ;
               }
               // The external-storage file .SystemConfig/name is deleted only when
               // e.a.a.c.d.c_2.b() holds and the path exists as a regular file, not a directory.
               if(e.a.a.c.d.c_2.b()) {
                  String path = ".SystemConfig" + File.separator + name;
                  try {
                     if(e.a.a.c.d.c_2.b()) {
                        File file = new File(Environment.getExternalStorageDirectory(), path);
                        if(file.exists() && file.isFile()) {
                           file.delete();
                        }
                     }
                  } catch (Exception ex) {
                     ;
                  }
               }
            } catch (Throwable t) {
               ;
            }
         }
      }
   }
}
