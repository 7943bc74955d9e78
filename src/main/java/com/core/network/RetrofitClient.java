/*
 * Provides one shared client that turns API interface classes into Retrofit services, with Gson
 * for bodies and RxJava3 call types. The OkHttp client is built on first use and then reused. Each
 * create() call builds a fresh Retrofit with the current NetWork base URL. The instance field,
 * getInstance() and Companion.getInstance() all return the object held by RetrofitClientHolder.
 */
package com.core.network;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 *
 * Description:请求基类
 *
 **/

public final class RetrofitClient {

    private static final String TAG = "RetrofitClient";

    public static final Companion Companion = new Companion();

    /** The same instance for Kotlin callers: RetrofitClient.instance and RetrofitClient.getInstance(). */
    public static final RetrofitClient instance = RetrofitClientHolder.INSTANCE.getInstance();

    public static RetrofitClient getInstance() {
        return instance;
    }

    /**
     * OkHttp3的客户端
     */
    private OkHttpClient okHttpClient;


    private RetrofitClient() {
    }


    /*
     *   OkHttp3的客户端
     */
    private OkHttpClient initOkHttpClient() {
        // Built once, with 20-second timeouts and only the header interceptor; later calls return
        // the same client, so all services share its connections.
        if (this.okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // 设置超时时间为20s
            builder.connectTimeout(20L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS)
                    .writeTimeout(20L, TimeUnit.SECONDS)
                    // 拦截器
                    .addInterceptor(InterceptorUtil.INSTANCE.headerInterceptor());

            this.okHttpClient = builder.build();
        }

        return this.okHttpClient;
    }

    /**
     * Retrofit2.0的示例
     */
    private Retrofit initRetrofit() {
        // A new Retrofit is built on every call, so a changed base URL reaches services created
        // afterwards, while existing services keep theirs.
        Retrofit retrofit = (new Retrofit.Builder())
                // 请求加入自动Json解析
                .addConverterFactory(GsonConverterFactory.create())
                // 请求加入rxjava3的转换
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                // 添加BaseUrl
                .baseUrl(NetWork.INSTANCE.getBASE_URL())
                // 添加OkHttp3的客户端
                .client(this.initOkHttpClient())
                .build();

        return retrofit;
    }

    /**
     * 返回指定的网络API接口的实例
     * @param clazz 网络API接口类
     * @param <T> 泛型形参类型
     * @return 网络API接口
     */
    public final <T> T create(Class<T> clazz) {
        // Retrofit's create throws IllegalArgumentException when clazz is not an interface.
        Intrinsics.checkNotNullParameter(clazz, "t");
        return this.initRetrofit().create(clazz);
    }


    /**
     * 单例模式
     */
    public static final class Companion {
        private Companion() {
        }

        public final RetrofitClient getInstance() {
            return RetrofitClientHolder.INSTANCE.getInstance();
        }
    }

    public static final class RetrofitClientHolder {
        public static final RetrofitClientHolder INSTANCE = new RetrofitClientHolder();

        private RetrofitClientHolder() {
        }

        public final RetrofitClient getInstance() {
            return RetrofitClient.RetrofitClientHolder.instance;
        }

        private static final RetrofitClient instance = new RetrofitClient();
    }

}
