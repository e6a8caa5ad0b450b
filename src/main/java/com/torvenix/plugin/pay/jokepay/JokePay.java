package com.torvenix.plugin.pay.jokepay;

import android.content.Context;

import com.torvenix.plugin.pay.http.bean.JokeOrderInfoBean;

/**
 * 各支付渠道：把下单结果交给渠道去支付
 */
public interface JokePay {

    /**
     * @param orderInfo 下单结果，h5/wap支付时为null
     */
    void pay(Context context, JokeOrderInfoBean orderInfo);
}
