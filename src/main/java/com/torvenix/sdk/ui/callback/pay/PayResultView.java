package com.torvenix.sdk.ui.callback.pay;

import com.torvenix.sdk.http.bean.UserExtendBean;

/**
 * The recharge result page: the VIP level reached after paying.
 */
public interface PayResultView {

    void showLoading(String msg);

    void hideLoading();

    void showError(String msg);

    void onNetworkUnavailable(String msg);

    void showVipLevel(UserExtendBean bean);

    void onError(String msg);
}
