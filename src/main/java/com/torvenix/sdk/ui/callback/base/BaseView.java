package com.torvenix.sdk.ui.callback.base;

/**
 * The loading, error and offline states every list and detail page shows.
 */
public interface BaseView {

    void showLoading(String msg);

    void hideLoading();

    void showError(String msg);

    /**
     * The request failed before the server answered, for example without a network.
     */
    void showOffline(String msg);
}
