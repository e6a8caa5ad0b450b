/*
 * Static entry point of the payment plugin. init stores the application context and the host
 * package name used for resource lookup. pay saves the caller's callback and starts
 * JokePayActivity with the order extras and the channel JSON. The onPay methods forward outcomes
 * to that saved callback. All state lives in static fields shared by the whole process, so a
 * second pay call replaces the first call's callback.
 */
package com.torvenix.plugin.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torvenix.plugin.pay.jokepay.JokePayCallBack;
import com.torvenix.plugin.pay.ui.activity.JokePayActivity;
import com.torvenix.plugin.pay.utils.ResourceUtils;

/**
 * 支付插件入口：初始化、拉起支付界面，并把支付结果转给调用方的回调
 */
public class JokePlugin {

    /** 当前支付订单号（下单成功或网页回传时写入，查询支付结果时读取） */
    public static String JokeOrderNo;
    /** 当前支付渠道标识 */
    public static String Identification;
    /** 支付宝h5支付（回到支付界面时先让用户确认支付状态） */
    public static boolean isAliH5 = false;

    private static Context mContext;
    private static JokePayCallBack payCallBack;

    /**
     * 插件资源按宿主的包名查找
     */
    public static void init(Activity activity) {
        // The application context is stored rather than the Activity, so this static field does
        // not keep a screen alive.
        mContext = activity.getApplicationContext();
        ResourceUtils.setPackageName(activity.getPackageName());
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * 拉起支付界面
     *
     * @param channelListJson 渠道列表(JokePayChannelBean的json)，为空时由支付界面自己获取
     * @param bundle  订单参数(appId、totalAmount(分)等)
     */
    public static void pay(Activity activity, String channelListJson, Bundle bundle, JokePayCallBack callBack) {
        // Stored before the screen starts so results reported from it reach this callback; each
        // call overwrites the previous one.
        payCallBack = callBack;
        Intent intent = new Intent(activity, JokePayActivity.class);
        intent.putExtras(bundle);
        // channelListJson may be null; it travels under the "Pay_Channel" key next to the bundle's
        // order parameters.
        intent.putExtra("Pay_Channel", channelListJson);
        activity.startActivity(intent);
    }

    public static void onPaySucc() {
        // A result reported before any pay call, or with a null callback, is dropped.
        if (payCallBack != null) {
            payCallBack.onPaySucc("支付成功");
        }
    }

    public static void onPayFailure(int code, String msg) {
        if (payCallBack != null) {
            // Passes the current JokeOrderNo, which stays null if no order number has been
            // recorded.
            payCallBack.onPayFailure(code, msg, JokeOrderNo);
        }
    }

    public static void onPayCancel() {
        if (payCallBack != null) {
            payCallBack.onPayCancel("取消支付");
        }
    }
}
