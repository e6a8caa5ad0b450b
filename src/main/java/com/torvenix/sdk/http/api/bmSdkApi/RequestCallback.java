package com.torvenix.sdk.http.api.bmSdkApi;

/**
 * Raw request callback: onStart before the request is queued, onFinish before the result, then
 * onResponse with the HTTP code and the body (null when empty) or onFailure with the error.
 */
public interface RequestCallback<T> {

    void onStart();

    void onFinish();

    void onResponse(int statusCode, T result);

    void onFailure(Throwable throwable, String msg);
}
