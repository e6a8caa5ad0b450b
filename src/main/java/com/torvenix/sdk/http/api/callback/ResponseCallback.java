package com.torvenix.sdk.http.api.callback;

/**
 * 消息中心请求回调: onSuccess gets the content of a status 1 reply, onError the server message of
 * any other reply, and onFailure a request that brought no reply.
 */
public abstract class ResponseCallback<T> {

    public abstract void onSuccess(T t);

    public abstract void onFailure();

    public abstract void onError(String message);
}
