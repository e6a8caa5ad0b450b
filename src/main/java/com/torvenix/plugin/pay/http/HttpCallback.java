/*
 * Receives one request's outcome: the parsed body on success, or a message on failure.
 */
package com.torvenix.plugin.pay.http;

/**
 * 网络请求回调（主线程）
 */
public interface HttpCallback<T> {

    void onSuccess(T t);

    void onFailure(String message);
}
