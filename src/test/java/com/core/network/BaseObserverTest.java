package com.core.network;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The envelope as Gson reads it, routed by code: 200 to onSuccess, anything else to onFailure. */
public class BaseObserverTest {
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
        observer.onNext(parse("{\"msg\":\"no code\"}"));
        assertEquals(List.of("success:token", "failure:4114:bound elsewhere", "failure:-1:no code"), calls);
    }
}
