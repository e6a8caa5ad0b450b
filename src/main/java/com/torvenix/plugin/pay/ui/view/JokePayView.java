/*
 * Lists the UI operations of the payment screen: loading state, errors, closing with a message,
 * and display of the channel list, order and payment-result responses.
 */
package com.torvenix.plugin.pay.ui.view;

import com.torvenix.plugin.pay.http.bean.JokeOrderInfoBean;
import com.torvenix.plugin.pay.http.bean.JokePayChannelBean;
import com.torvenix.plugin.pay.http.bean.JokePayResultBean;

/**
 * 支付界面
 */
public interface JokePayView {

    void showLoading();

    void hideLoading();

    void showError(String msg);

    /** 提示后关闭界面 */
    void onFinish(String message);

    /** 查询失败时为null */
    void showPayResult(JokePayResultBean result);

    void showPayChannel(JokePayChannelBean payChannel);

    void showOrderInfo(String code, JokeOrderInfoBean info);
}
