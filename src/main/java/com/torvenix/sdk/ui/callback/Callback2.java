package com.torvenix.sdk.ui.callback;

/**
 * Hands one result back to the caller.
 */
public interface Callback2<T> {

    void onResult(T t);
}
