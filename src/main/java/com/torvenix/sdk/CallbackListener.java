/*
 * Base class the host extends to receive SDK events; every callback has an empty body, so only
 * overridden ones do anything. Login and info events reach it through direct calls from other
 * code. When built with a Context, it also receives logout and payment results as local
 * broadcasts. A static field holds the single receiver alive at any time, so only the most recent
 * listener built with a Context gets broadcasts.
 */
package com.torvenix.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.torvenix.sdk.utils.LocalBroadcastHelper;

public abstract class CallbackListener {
    // 这是用户登陆回调监听接口
    public void onLoginSuccess(Bundle bundle) {
    }

    public void onLoginError(BMError error) {
    }

    public void onLogoutSuccess() {
    }

    public void onLogoutError(BMError error) {

    }

    public void onInfoSuccess(Bundle bundle) {
    }

    public void onInfoError(BMError error) {
    }

    public void onOpenError(BMError error) {
    }

    /**
     * 这是用户付款回调监听接口(内购)
     */
    public void onPaymentSuccess(int code, String message, String orderNo) {
    }

    /**
     * 这是用户付款回调监听接口(内购)
     */
    public void onPaymentError(int code, String message, String orderNo) {

    }

    public void onPayCancel(String orderNo) {
    }

    /**
     * 调用退出接口或者切换账号调用
     */
    public void onLogout(String uid, String userName) {
    }

    public void onError(Throwable throwable) {
    }


    /**
     * Registers no receiver, so this instance gets only direct calls, never broadcasts.
     */
    public CallbackListener() {
    }

    /**
     * Senders put "uid" and "username" extras for logout, and "code", "message" and "orderNo" for
     * payment results.
     */
    public final static String ACTION_LOGOUT = "com.torvenix.sdk.ACTION_LOGOUT";
    public final static String ACTION_PAY_ERROR = "com.torvenix.sdk.ACTION_PAY_ERROR";
    public final static String ACTION_PAY_SUCCESS = "com.torvenix.sdk.ACTION_PAY_SUCCESS";

    /** The receiver of the latest listener made with a context; a newer one takes its place. */
    private static BroadcastReceiver registered;

    /**
     * If a login listener and later a pay listener are both built with a context, the login
     * listener stops receiving broadcasts once the second one registers.
     */
    public CallbackListener(Context context) {
        LocalBroadcastHelper broadcastHelper = LocalBroadcastHelper.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_LOGOUT);
        intentFilter.addAction(ACTION_PAY_ERROR);
        intentFilter.addAction(ACTION_PAY_SUCCESS);
        // The previous receiver is removed first so an older listener does not get the same event
        // twice.
        if (registered != null) {
            try {
                broadcastHelper.unregisterReceiver(registered);
            } catch (IllegalArgumentException alreadyGone) {
                // The host had already dropped it (a new application context).
            }
        }
        // The anonymous receiver keeps a reference to this listener and forwards each event to its
        // overridden methods.
        registered = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("qx", "onReceive..........");
                String action = intent.getAction();
                // Intents with no action, or with an action not in the filter list, are ignored.
                if (action != null) {
                    if (action.equals(ACTION_LOGOUT)) {
                        String uid = intent.getStringExtra("uid");
                        String username = intent.getStringExtra("username");
                        onLogout(uid, username);
                    } else if (action.equals(ACTION_PAY_ERROR)) {
                        // A missing code extra is reported as 0.
                        int code = intent.getIntExtra("code", 0);
                        String message = intent.getStringExtra("message");
                        String orderNo = intent.getStringExtra("orderNo");
                        onPaymentError(code, message, orderNo);
                    } else if (action.equals(ACTION_PAY_SUCCESS)) {
                        int code = intent.getIntExtra("code", 0);
                        String message = intent.getStringExtra("message");
                        String orderNo = intent.getStringExtra("orderNo");
                        onPaymentSuccess(code, message, orderNo);
                    }
                }
            }
        };
        // Stays registered until another Context-built listener replaces it; no other unregister
        // path is shown.
        broadcastHelper.registerReceiver(registered, intentFilter);
    }

}
