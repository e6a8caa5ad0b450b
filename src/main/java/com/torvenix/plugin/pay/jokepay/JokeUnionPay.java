/*
 * Starts UnionPay with the order's payInfo, passing the given context with no Activity cast.
 */
package com.torvenix.plugin.pay.jokepay;

import android.content.Context;

import com.torvenix.plugin.pay.http.bean.JokeOrderInfoBean;
import com.unionpay.UPPayAssistEx;

/**
 * 银联支付：payInfo 为银联交易流水号(tn)，"00" 为正式环境
 */
public class JokeUnionPay implements JokePay {

    @Override
    public void pay(Context context, JokeOrderInfoBean orderInfo) {
        UPPayAssistEx.startPay(context, null, null, orderInfo.getContent().getPayInfo(), "00");
    }
}
