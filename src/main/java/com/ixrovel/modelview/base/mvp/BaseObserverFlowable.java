/*
 * Handles BaseRes responses the same way as BaseObserver, but as a DisposableSubscriber for
 * Flowable streams, and with a different success test: the error object's code must be 0, and
 * onSuccess receives the whole BaseRes rather than its result. onStart shows loading on the
 * optional view, and onNext or onError hides it. Failures pass through onException, which maps a
 * code to a fixed message for the abstract onError(String).
 */
package com.ixrovel.modelview.base.mvp;

import com.google.gson.JsonParseException;

import io.reactivex.subscribers.DisposableSubscriber;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class BaseObserverFlowable<T> extends DisposableSubscriber<BaseRes<T>> {

    public static final int NETWORK_ERROR = 100000;
    /**
     * 未真正结束请求
     */
    public static final int NOT_TRUE_OVER = 1004;
    /**
     * 连接超时
     */
    public static final int CONNECT_TIMEOUT = 1005;
    /**
     * 连接错误
     */
    public static final int CONNECT_ERROR = 1006;
    /**
     * 错误的网络
     */
    public static final int BAD_NETWORK = 1007;
    /**
     * 解析错误
     */
    public static final int PARSE_ERROR = 1008;

    protected BaseView view;

    public BaseObserverFlowable(BaseView view) {
        this.view = view;
    }

    @Override
    protected void onStart() {
        if (view != null) {
            view.showLoading();
        }
    }

    /**
     * getError() must be non-null even on success; if it is null the call throws, and the catch
     * turns that into onError(e.toString()). A nonzero code hands the response to onErrorCode and
     * then reports the fixed parse-failure text, dropping the server message.
     */
    @Override
    public void onNext(BaseRes<T> t) {
        try {
            if (view != null) {
                view.hideLoading();
            }
            if (t.getError().getCode() == 0) {
                onSuccess(t);
            } else {
                if (view != null) {
                    view.onErrorCode(t);
                }
                onException(PARSE_ERROR, t.getError().getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.toString());
        }
    }


    @Override
    public void onError(Throwable e) {
        if (view != null) {
            view.hideLoading();
        }
        // Types are tested in order: for example, an UnknownHostException maps to CONNECT_ERROR,
        // and a java.text ParseException maps to PARSE_ERROR and also prints a stack trace.
        if (e instanceof HttpException) {
            onException(BAD_NETWORK, "");
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            onException(CONNECT_ERROR, "");
        } else if (e instanceof InterruptedIOException) {
            onException(CONNECT_TIMEOUT, "");
        } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
            onException(PARSE_ERROR, "");
            e.printStackTrace();
        } else {
            if (e != null) {
                onError(e.toString());
            } else {
                onError("未知错误");
            }
        }
    }

    @Override
    public void onComplete() {

    }

    /**
     * msg reaches onError only for NOT_TRUE_OVER; unlisted codes fall to default and no callback
     * fires.
     */
    private void onException(int code, String msg) {
        switch (code) {
            case CONNECT_TIMEOUT:
                onError("连接超时");
                break;
            case CONNECT_ERROR:
                onError("连接错误");
                break;
            case NOT_TRUE_OVER:
                onError(msg);
                break;
            case BAD_NETWORK:
                onError("网络超时");
                break;
            case PARSE_ERROR:
                onError("数据解析失败");
                break;
            default:
                break;
        }

    }




    public abstract void onError(String message);
    public abstract void onSuccess(BaseRes<T> t);

}
