/*
 * Turns an RxJava stream of BaseRes responses into two abstract callbacks, onSuccess with the
 * unwrapped result and onError with a message, while driving the optional BaseView. onStart shows
 * loading, and onNext or onError hides it. Both failure paths go through onException, which maps
 * an internal code to a fixed message before calling onError(String).
 */
package com.ixrovel.modelview.base.mvp;

import com.google.gson.JsonParseException;

import io.reactivex.observers.DisposableObserver;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class BaseObserver<T> extends DisposableObserver<BaseRes<T>> {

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

    /**
     * Optional: with the no-arg constructor it stays null, every view call is skipped, and only
     * the abstract callbacks run.
     */
    protected BaseView view;

    public BaseObserver(BaseView view) {
        this.view = view;
    }
    public BaseObserver() {
    }

    @Override
    protected void onStart() {
        if (view != null) {
            view.showLoading();
        }
    }

    /**
     * getSuccess() decides the outcome. On failure the view first gets the whole response through
     * onErrorCode, and then onError receives the fixed parse-failure text rather than the server's
     * message. Anything thrown here, including from a subclass's onSuccess, is reported as
     * onError(e.toString()).
     */
    @Override
    public void onNext(BaseRes<T> t) {
        try {
            if (view != null) {
                view.hideLoading();
            }
            if (t.getSuccess()) {
                onSuccess(t.getResult());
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
        // Checks run in order; a SocketTimeoutException is an InterruptedIOException, so it ends
        // as CONNECT_TIMEOUT.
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
            // Unrecognized errors skip onException and pass the exception text straight to
            // onError(String); a null error passes a fixed message instead.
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
     * Only NOT_TRUE_OVER forwards msg, and the other listed codes use fixed text. Any unlisted
     * code, NETWORK_ERROR included, falls to default and produces no callback.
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
    public abstract void onSuccess(T t);

}
