/*
 * Sends the order's payInfo, suffixed with the pay type chosen at construction, to
 * HeepayPlugin.pay.
 */
package com.torvenix.plugin.pay.jokepay;

import android.app.Activity;
import android.content.Context;

import com.heepay.plugin.api.HeepayPlugin;
import com.torvenix.plugin.pay.http.bean.JokeOrderInfoBean;

/**
 * 汇付宝支付，payType：22 支付宝，30 微信
 */
public class JokeHeepayPay implements JokePay {

    private int payType;

    public JokeHeepayPay(int payType) {
        this.payType = payType;
    }

    @Override
    public void pay(Context context, JokeOrderInfoBean orderInfo) {
        // The string joins payInfo and the type with a comma, e.g. payInfo "abc" with type 30
        // gives "abc,30"; context must be an Activity.
        HeepayPlugin.pay((Activity) context, orderInfo.getContent().getPayInfo() + "," + payType);
    }
}
