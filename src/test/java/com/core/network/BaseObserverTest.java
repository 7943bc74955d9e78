/*
 * Feeds BaseObserver and BasePromotionObserver parsed envelopes and an HTTP error straight through
 * onNext and onError. Each callback is recorded as a string in calls, so order and values are
 * compared in one assertion.
 */
package com.core.network;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;
import retrofit2.Response;

/** The envelope as Gson reads it, routed by code: 200 to onSuccess, anything else to onFailure; an HTTP error to onFailure. */
@RunWith(RobolectricTestRunner.class)
public class BaseObserverTest {
    /**
     * Each callback appends one entry; the shared observer and the promotion observer both write
     * here.
     */
    private final List<String> calls = new ArrayList<>();

    private final BaseObserver<String> observer = new BaseObserver<String>() {
        @Override
        public void onSuccess(String model) {
            calls.add("success:" + model);
        }

        @Override
        public void onFailure(int code, String msg) {
            calls.add("failure:" + code + ":" + msg);
        }
    };

    private BaseResponse<String> parse(String json) {
        return new Gson().fromJson(json, new TypeToken<BaseResponse<String>>() {}.getType());
    }

    @Test
    public void routesByCode() {
        observer.onNext(parse("{\"code\":200,\"msg\":\"ok\",\"data\":\"token\"}"));
        observer.onNext(parse("{\"Error_Code\":4114,\"Error\":\"bound elsewhere\"}"));
        // Error_Code and Error are read as code and message; with no code field at all, the code
        // is -1 and msg is the message.
        observer.onNext(parse("{\"msg\":\"no code\"}"));
        assertEquals(List.of("success:token", "failure:4114:bound elsewhere", "failure:-1:no code"), calls);
    }

    /** An HTTP 401 reaches onFailure once, in both observers. */
    @Test
    public void unauthorizedFailsOnce() {
        // Response.error with an empty body; the exception carries code 401, and BaseObserver
        // passes its message, which reads Response.error().
        HttpException e = new HttpException(Response.error(401, ResponseBody.create(null, "")));
        observer.onError(e);
        new BasePromotionObserver<String>() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onFailure(int code, String msg) {
                calls.add("promotion:" + code);
            }
        }.onError(e);
        // Exactly one entry each: neither observer reports the 401 twice.
        assertEquals(List.of("failure:401:Response.error()", "promotion:401"), calls);
    }
}
