package com.torvenix.sdk.ui.presenter;

/**
 * Common type of the page presenters. Each one also has its own detach() that drops the view.
 */
public interface BasePresenter {

    void start();
}
