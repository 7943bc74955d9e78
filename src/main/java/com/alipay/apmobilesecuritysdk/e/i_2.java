/*
 * Keeps process-wide SDK state in static strings (a_4, b, c, d, e_4) and in a token cache map, f.
 * The synchronized overloads of a() fill the strings from b_2 or c_2 objects, and g() packs them
 * back into a new c_2. a(Context, String) checks whether a time stored through h_2 is still inside
 * a validity window. h() empties the cache and resets every string.
 */
package com.alipay.apmobilesecuritysdk.e;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class i_2 {
   public static String a_4 = "";
   public static String b = "";
   public static String c = "";
   public static String d = "";
   public static String e_4 = "";
   /**
    * Token cache; a(String, String) stores every entry under "apdidTokenCache" plus the key, and
    * a(String) reads it back with the same prefix, so callers pass only the bare key.
    */
   public static Map<String, String> f = new HashMap<>();

   // 读取缓存的token，不存在或为空时返回空串
   public static synchronized String a(String key) {
      String cacheKey = "apdidTokenCache" + key;
      return f.containsKey(cacheKey) && e.a.a.c.n0.a.f(f.get(cacheKey)) ? f.get(cacheKey) : "";
   }

   public static synchronized void a() {
   }

   /**
    * Copies only a, b and c; d and e_4 keep their earlier values, and a null info changes nothing.
    */
   public static synchronized void a(b_2 info) {
      if(info != null) {
         a_4 = info.a;
         b = info.b;
         c = info.c;
      }

   }

   public static synchronized void a(c_2 info) {
      if(info != null) {
         a_4 = info.a;
         b = info.b;
         d = info.d;
         e_4 = info.e;
         c = info.c;
      }

   }

   public static synchronized void a(String key, String value) {
      String cacheKey = "apdidTokenCache" + key;
      if(f.containsKey(cacheKey)) {
         f.remove(cacheKey);
      }

      f.put(cacheKey, value);
   }

   // 判断距上次记录的时间是否仍在有效期内（默认一天）
   public static synchronized boolean a(Context context, String key) {
      long interval;
      try {
         interval = h_2.a(context);
         // A negative value from h_2.a is treated as unset and replaced by the fallback.
         if(interval < 0L) {
            interval = 86400000L;
         }
      } catch (Throwable t) {
         interval = 86400000L;
      }

      try {
         // Math.abs makes a stored time ahead of the clock count as well. For example, a time
         // stored 3,600,000 ms ago under the fallback gives 3,600,000 < 86,400,000, so the result
         // is true. Any exception is passed to com.alipay.apmobilesecuritysdk.c.a.a and the result
         // is false.
         if(Math.abs(System.currentTimeMillis() - h_2.h(context, key)) < interval) {
            return true;
         }
      } catch (Throwable t) {
         com.alipay.apmobilesecuritysdk.c.a.a(t);
      }

      return false;
   }

   public static synchronized String b() {
      return a_4;
   }

   public static void b(String value) {
      a_4 = value;
   }

   public static synchronized String c() {
      return b;
   }

   public static void c(String value) {
      b = value;
   }

   public static synchronized String d() {
      return d;
   }

   public static void d(String value) {
      c = value;
   }

   public static synchronized String e() {
      return e_4;
   }

   public static void e(String value) {
      d = value;
   }

   public static synchronized String f() {
      return c;
   }

   public static void f(String value) {
      e_4 = value;
   }

   /**
    * Passes the fields in the order a_4, b, c, d, e_4.
    */
   public static synchronized c_2 g() {
      return new c_2(a_4, b, c, d, e_4);
   }

   /**
    * Resets to the empty string rather than null, so the getters return "" until a value is set
    * again.
    */
   public static void h() {
      f.clear();
      a_4 = "";
      b = "";
      d = "";
      e_4 = "";
      c = "";
   }
}
