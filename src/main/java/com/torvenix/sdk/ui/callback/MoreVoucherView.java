/*
 * Callbacks for a page of more vouchers, plus BaseView's loading, error and offline states.
 */
package com.torvenix.sdk.ui.callback;

import com.torvenix.sdk.http.bean.MoreVoucherBean;
import com.torvenix.sdk.ui.callback.base.BaseView;

public interface MoreVoucherView extends BaseView {

    void showMoreVouchers(MoreVoucherBean bean);
}
