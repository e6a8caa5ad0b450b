/*
 * Runs Alipay's blocking PayTask.payV2 with the order's payInfo on a new background thread. It
 * wraps the returned map in PayResult and posts it to the main looper, where the AliPayResult
 * listener from the constructor receives it.
 */
package com.torvenix.plugin.pay.jokepay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.torvenix.plugin.pay.http.bean.JokeOrderInfoBean;

import java.util.Map;

/**
 * 支付宝app支付：支付须在子线程调用，结果回到主线程
 */
public class JokeAliPay implements JokePay {

    public interface AliPayResult {
        void aliPayResult(PayResult payResult);
    }

    private AliPayResult aliPayResult;

    public JokeAliPay(AliPayResult aliPayResult) {
        this.aliPayResult = aliPayResult;
    }

    @Override
    public void pay(final Context context, final JokeOrderInfoBean orderInfo) {
        // Bound to the main looper, so the listener runs on the UI thread whichever thread calls
        // pay.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the user leaves the Alipay flow, which is why it runs off the
                // main thread; context must be an Activity for the cast, and true asks the SDK to
                // show its loading view.
                Map<String, String> result = new PayTask((Activity) context).payV2(orderInfo.getContent().getPayInfo(), true);
                final PayResult payResult = new PayResult(result);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Called once per pay call, after the Alipay flow returns.
                        aliPayResult.aliPayResult(payResult);
                    }
                });
            }
        }).start();
    }
}
