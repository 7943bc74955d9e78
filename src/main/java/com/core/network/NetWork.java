/*
 * Holds the mutable base URL that RetrofitClient reads each time it builds a Retrofit instance.
 */
package com.core.network;

import kotlin.jvm.internal.Intrinsics;

/**
 *
 * Description: 网络请求BASE_URL
 *
 **/

public final class NetWork {

    public static final NetWork INSTANCE = new NetWork();

    private static String BASE_URL = "http://203.0.113.1/";

    private NetWork() {
    }

    public final String getBASE_URL() {
        return BASE_URL;
    }

    /**
     * Only services created after the change use the new URL, and Retrofit requires it to end in
     * "/"; a null value throws.
     */
    public final void setBASE_URL(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        BASE_URL = value;
    }
}
