// Stand-in for an internal of the Alipay APSecuritySDK, kept under the minified name that
// com/alipay/apmobilesecuritysdk/{e/i_2,f/a}.java call (those two files compile as they are).
// Token info with three parts.
package com.alipay.apmobilesecuritysdk.e;

public class b_2 {
    public String a;
    public String b;
    public String c;

    public b_2(String a, String b, String c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
