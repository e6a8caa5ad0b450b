/*
 * Callbacks that PayActivity implements for GamePayPresenter: the recharge switch, the usable
 * vouchers with the coin balance, the submitted order, and errors. In PayActivity, showError
 * forwards to onError, and onPayResult and onPayFailed both end the page with a result.
 */
package com.torvenix.sdk.ui.callback;

import com.torvenix.sdk.http.bean.CanUseCardVoucherBean;
import com.torvenix.sdk.http.bean.PayAisleInfoBean;
import com.torvenix.sdk.http.bean.SdkPayOrderBean;

/**
 * 游戏支付界面（GamePayPresenter）
 */
public interface GamePayView {

    void showLoading(String msg);

    void hideLoading();

    /** 支付通道开关 */
    void showPayAisle(PayAisleInfoBean payAisleInfoBean);

    /** 可用的代金券、八门币卡及八门币余额 */
    void showUsableVouchers(CanUseCardVoucherBean canUseCardVoucherBean);

    /** 订单已提交（已支付） */
    void onOrderCreated(SdkPayOrderBean sdkPayOrderBean);

    void onError(String msg);

    void showError(String msg);

    void onPayResult(boolean success, int code, String msg, String orderId);

    void onPayFailed(String msg);
}
