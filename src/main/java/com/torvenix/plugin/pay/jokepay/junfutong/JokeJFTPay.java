/*
 * Passes the order's payInfo and the current process-wide JokePlugin.Identification to JftPay.pay,
 * so the channel is whatever Identification holds when this runs.
 */
package com.torvenix.plugin.pay.jokepay.junfutong;

import android.app.Activity;
import android.content.Context;

import com.jftpay.sdk.JftPay;
import com.torvenix.plugin.pay.JokePlugin;
import com.torvenix.plugin.pay.http.bean.JokeOrderInfoBean;
import com.torvenix.plugin.pay.jokepay.JokePay;

/**
 * 骏付通支付（微信、支付宝、QQ、京东、银联），渠道由当前支付渠道标识决定
 */
public class JokeJFTPay implements JokePay {

    @Override
    public void pay(Context context, JokeOrderInfoBean orderInfo) {
        JftPay.pay((Activity) context, orderInfo.getContent().getPayInfo(), JokePlugin.Identification);
    }
}
