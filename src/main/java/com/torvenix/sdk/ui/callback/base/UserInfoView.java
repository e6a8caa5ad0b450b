package com.torvenix.sdk.ui.callback.base;

import com.torvenix.sdk.http.bean.UserExtendBean;

/**
 * The profile page: its user info and the result of a nickname or head icon update.
 */
public interface UserInfoView {

    void showLoading(String msg);

    void hideLoading();

    void showError(String msg);

    void showMessage(String msg);

    void showUserInfo(UserExtendBean bean);

    void onUpdateResult(String msg);
}
