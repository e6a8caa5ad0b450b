package com.torvenix.sdk.ui.callback.cashflow;

import com.torvenix.sdk.http.bean.UserExtendBean;
import com.torvenix.sdk.ui.callback.base.BaseView;

/**
 * Receives the user's extended info (switches, VIP level) for the welfare page.
 */
public interface UserExtendView extends BaseView {

    void showUserExtend(UserExtendBean bean);

    void showUserExtendFailed(String msg);
}
