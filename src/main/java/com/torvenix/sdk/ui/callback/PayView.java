package com.torvenix.sdk.ui.callback;

import com.torvenix.sdk.http.bean.PayAisleInfoBean;

/**
 * The coin recharge pages: the channel switch check, the payment and its result.
 */
public interface PayView {

    void showLoading(String msg);

    void hideLoading();

    void showError(String msg);

    void showToast(String msg);

    void onNetworkUnavailable(String msg);

    /**
     * @param amount the coins paid for
     */
    void showPayResult(float amount);

    void onPayPageClosed();

    void onBindError(String msg);

    /**
     * @param amount the amount checked, times 100
     */
    void checkChannelSwitch(float amount, PayAisleInfoBean bean);
}
