/*
 * Builds a QQ wallet PayApi request from the order and sends it through OpenApiFactory; the order
 * number becomes the serial number and payInfo the token id.
 */
package com.torvenix.plugin.pay.jokepay;

import android.content.Context;

import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.torvenix.plugin.pay.http.bean.JokeOrderInfoBean;

/**
 * QQ钱包支付，支付结果由QQ回调到支付界面(IOpenApi.handleIntent)
 */
public class JokeQQPay implements JokePay {

    // QQ互联申请的APPID
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    @Override
    public void pay(Context context, JokeOrderInfoBean orderInfo) {
        // callbackScheme is "qwallet" followed by the same app id, e.g. app id 123 gives
        // "qwallet123".
        PayApi api = new PayApi();
        api.appId = QQ_APP_ID;
        api.serialNumber = orderInfo.getContent().getOrderNo();
        api.callbackScheme = "qwallet" + QQ_APP_ID;
        api.tokenId = orderInfo.getContent().getPayInfo();
        OpenApiFactory.getInstance(context, QQ_APP_ID).execApi(api);
    }
}
