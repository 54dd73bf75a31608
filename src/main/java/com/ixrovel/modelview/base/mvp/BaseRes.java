/*
 * Generic envelope that Gson fills from each reply; callers check success, then read result or
 * error.
 */
package com.ixrovel.modelview.base.mvp;

/**
 * The server's answer wrapper: {"success":…,"result":…,"error":{"code":…,"message":…}}.
 */
public class BaseRes<T> extends BaseBean {

    /**
     * Stays false when the reply has no such field.
     */
    private boolean success;
    private T result;
    private ErrorBean error;

    public boolean getSuccess() {
        return success;
    }

    public T getResult() {
        return result;
    }

    public ErrorBean getError() {
        return error;
    }

    /**
     * Error detail from the server; BaseActivity.onErrorCode shows only its message.
     */
    public static class ErrorBean extends BaseBean {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
