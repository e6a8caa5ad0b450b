package com.torvenix.sdk.http.api.bmSdkApi;

/**
 * A RequestCallback whose handlers may be overridden under either name: a reply delivered through
 * onResult or onResponse reaches onSuccess unless onResponse is overridden, and an error delivered
 * through onError reaches onFailure unless onError is overridden.
 */
public abstract class ResponseCallback<T> implements RequestCallback<T> {

    public void onResult(int statusCode, T result) {
        onResponse(statusCode, result);
    }

    @Override
    public void onResponse(int statusCode, T result) {
        onSuccess(statusCode, result);
    }

    public void onSuccess(int statusCode, T result) {
    }

    public void onError(Throwable throwable, String msg) {
        onFailure(throwable, msg);
    }

    @Override
    public void onFailure(Throwable throwable, String msg) {
    }
}
