/*
 * Base RxJava observer for BaseResponse results. It routes each emission to onSuccess or onFailure
 * by the server code, and maps stream errors to onFailure after logging them and reporting them to
 * Bugly. Subclasses must implement onSuccess; onFailure does nothing unless overridden.
 */
package com.core.network;

import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import retrofit2.HttpException;

/**
 *
 * Description:网络请求回调
 *
 **/

public abstract class BaseObserver<T> implements Observer<BaseResponse<T>> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseResponse<T> response) {
        // The null check must come first, since comparing a null Integer with an int unboxes and
        // throws. A missing code is reported as -1, e.g. {"msg":"x"} gives onFailure(-1, "x").
        if (response.getCode() != null && response.getCode() == ResponseCode.CODE_SUCCESS) {
            onSuccess(response.getData());
        } else {
            onFailure(response.getCode() == null ? -1 : response.getCode(), response.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.e("BaseObserver", String.valueOf(e.getMessage()));
        CrashReport.postCatchedException(e);
        // HTTP errors pass their status code, such as 404; any other throwable becomes CODE_ERROR.
        if (e instanceof HttpException) {
            onFailure(((HttpException) e).code(), ((HttpException) e).message());
        } else {
            onFailure(ResponseCode.CODE_ERROR, "网络开小差，请稍后再试！");
        }
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T model);

    public void onFailure(int code, String msg) {
    }
}
