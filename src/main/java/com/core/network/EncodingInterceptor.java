/*
 * OkHttp interceptor that relabels each response body as UTF-8 by appending a charset to its
 * Content-Type header; responses without that header pass through unchanged.
 */
package com.core.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * @description: 转换接口下发的json内容utf-8编码
 */
public class EncodingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {

        Response response = chain.proceed(chain.request());

        if (response.body() != null && response.header("Content-Type") != null){
            // For example, "application/json" becomes "application/json; charset=UTF-8".
            MediaType contentType = MediaType.parse(response.header("Content-Type") + "; charset=UTF-8");
            // bytes() reads the whole body into memory and closes it, so the response must be
            // rebuilt with a new body made from those bytes.
            response = response.newBuilder().body(ResponseBody.create(contentType, response.body().bytes())).build();
        }
        return response;

    }
}
