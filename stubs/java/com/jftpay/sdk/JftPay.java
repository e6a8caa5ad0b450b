/*
 * Stand-in for the Junfutong payment SDK entry, which no package registry serves. There is no
 * payment SDK here: nothing is paid, as when the user cancels; the order stays unpaid on the
 * server, which the pay screen asks when the player comes back.
 */
package com.jftpay.sdk;

import android.app.Activity;

public class JftPay {

    /**
     * @param payInfo the order's token
     * @param payType the channel code, e.g. appjtwechatpay
     */
    public static void pay(Activity activity, String payInfo, String payType) {
    }
}
