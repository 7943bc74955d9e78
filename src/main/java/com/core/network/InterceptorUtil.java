/*
 * Supplies the OkHttp interceptor that RetrofitClient installs to add common headers taken from
 * HeaderConfig. HeaderConfig is read on every request, so changes take effect on the next call
 * without rebuilding the client.
 */
package com.core.network;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 *
 * Description:请求拦截，header添加参数
 *
 **/

public final class InterceptorUtil {

    public static final InterceptorUtil INSTANCE = new InterceptorUtil();

    private InterceptorUtil() {
    }

    public final Interceptor headerInterceptor() {
        return chain -> {
            Intrinsics.checkNotNullParameter(chain, "chain");
            Response response;
            // The match is a case-sensitive substring test on the host, so any host containing
            // that text is sent without the common headers.
            if (StringsKt.contains(chain.request().url().host(), "gateway.partner.example", false)){
                // 该域名不添加公共header
                Request requestNew = chain.request().newBuilder().build();
                response = chain.proceed(requestNew);
            }else {
                Request.Builder build = chain.request().newBuilder();
                build.addHeader("Content-Type", "application/json; charset=UTF-8");
                build.addHeader("Device-Type","android");
                if (HeaderConfig.INSTANCE.getAuthorization() != null){
                    // Removing the header first makes the stored token replace one set by the
                    // caller instead of adding a second value.
                    build.removeHeader("Authorization");
                    build.addHeader("Authorization", HeaderConfig.INSTANCE.getAuthorization());
                }
                // addHeader appends, so a value already on the request is sent alongside this one;
                // null fields are skipped.
                if (HeaderConfig.INSTANCE.getDeviceCode() != null) build.addHeader("Device-Code", HeaderConfig.INSTANCE.getDeviceCode());
                if (HeaderConfig.INSTANCE.getTerminalId() != null) build.addHeader("Terminal-Id", HeaderConfig.INSTANCE.getTerminalId());
                if (HeaderConfig.INSTANCE.getDeviceApVersion() != null) build.addHeader("Device-App-Version", HeaderConfig.INSTANCE.getDeviceApVersion());

                Request requestNew = build.build();
                response = chain.proceed(requestNew);
            }

            return response;
        };
    }

}
