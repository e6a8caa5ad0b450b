/*
 * Callbacks for a card and voucher page: its bean, a toast, and BaseView's loading, error and
 * offline states.
 */
package com.torvenix.sdk.ui.callback;

import com.torvenix.sdk.http.bean.CardVoucherBean;
import com.torvenix.sdk.ui.callback.base.BaseView;

public interface CardVoucherView extends BaseView {

    void showCardVoucher(CardVoucherBean bean);

    void showToast(String msg);
}
