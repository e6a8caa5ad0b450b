package com.torvenix.sdk.http.api.callback;

/**
 * 接口请求回调: onSuccess gets the parsed reply, onFailure a failure message.
 */
public abstract class ApiCallback<T> {

    public abstract void onSuccess(T t);

    public abstract void onFailure(String msg);

    /**
     * The API classes report a failed request here; it reaches the caller's onFailure.
     */
    public void onFail(String msg) {
        onFailure(msg);
    }
}
