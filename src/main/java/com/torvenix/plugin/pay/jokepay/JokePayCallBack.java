/*
 * Receives the final outcome of one pay call started through JokePlugin.pay.
 */
package com.torvenix.plugin.pay.jokepay;

/**
 * 支付结果回调
 */
public interface JokePayCallBack {

    void onPaySucc(String message);

    void onPayFailure(int code, String message, String orderNo);

    void onPayCancel(String message);
}
