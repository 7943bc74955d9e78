// Stand-in for an internal of the Alipay APSecuritySDK, kept under the minified name that
// com/alipay/apmobilesecuritysdk/{e/i_2,f/a}.java call (those two files compile as they are).
// Token info with five parts.
package com.alipay.apmobilesecuritysdk.e;

public class c_2 {
    public String a;
    public String b;
    public String c;
    public String d;
    public String e;

    public c_2(String a, String b, String c, String d, String e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
