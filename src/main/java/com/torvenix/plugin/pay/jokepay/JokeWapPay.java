/*
 * Launches an in-app page for an H5 or wap payment. The constructor fixes the page type and the
 * url. pay then picks the target activity from that type and passes the page address in the extra
 * joke_uri. The order info argument is not read here.
 */
package com.torvenix.plugin.pay.jokepay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torvenix.plugin.pay.http.bean.JokeOrderInfoBean;
import com.torvenix.plugin.pay.ui.activity.JokeH5Activity;
import com.torvenix.plugin.pay.ui.activity.JokeWebActivity;

/**
 * 功能:h5支付和wap支付类
 */

public class JokeWapPay implements JokePay {

    /**
     * h5
     **/
    public final static String H5Pay = "joke_H5";
    /**
     * wap
     **/
    public final static String WapPay = "joke_Wap";

    private String url;    //h5和wap的url

    private String payType = "";

    public JokeWapPay(String type, String url) {
        this.url = url;
        payType = type;
    }

    /**
     * @param context 传入上下文参数
     */
    @Override
    public void pay(Context context, JokeOrderInfoBean orderInfo) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        if (payType.equals(H5Pay)) {
            bundle.putString("joke_uri", url);
            intent.setClass(context, JokeH5Activity.class);
        } else if (payType.equals(WapPay)) {
            intent.setClass(context, JokeWebActivity.class);
            // The wap branch appends the stored url as the query string of a fixed submit page.
            // The H5 branch passes the url unchanged.
            bundle.putString("joke_uri", "https://payment.example/h5/pay/html/submit.html?" + url);
        }
        intent.putExtras(bundle);
        // SINGLE_TOP reuses the target activity instead of stacking a second copy when that
        // activity is already at the top of the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
