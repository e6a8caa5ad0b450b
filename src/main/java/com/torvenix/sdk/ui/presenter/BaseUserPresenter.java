/*
 * Requests the signed-in user's extended info with the stored user id and encoded token, then
 * routes the reply: status 1 goes to showUserInfo, any other status to showError with the server
 * message, and a network failure to showMessage. The view field is the only state shared between
 * the request and its callbacks.
 */
package com.torvenix.sdk.ui.presenter;

import android.content.Context;

import com.torvenix.sdk.http.api.bmSdkApi.BmUserApi;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.bean.UserExtendBean;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.callback.base.UserInfoView;
import com.torvenix.sdk.utils.StringUtils;

/**
 * Loads the signed-in user's extended info (coin balance, VIP level, switches) for the profile
 * page. Replies reach the view only while it is attached.
 */
public class BaseUserPresenter {

    private Context context;
    private UserInfoView view;

    public BaseUserPresenter(Context context, UserInfoView view) {
        this.context = context;
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public void loadUserInfo() {
        if (view == null) {
            return;
        }
        BmUserApi.fetchUserExtend(String.valueOf(BmUserPrefs.getUserId(context)), StringUtils.encode(BmUserPrefs.getToken(context)), new ApiCallback<UserExtendBean>() {
            @Override
            public void onSuccess(UserExtendBean bean) {
                // Checked again because detachView may run while the request is in flight, and the
                // reply is then dropped.
                if (view != null) {
                    if (bean.status == 1) {
                        view.showUserInfo(bean);
                    } else {
                        view.showError(bean.msg);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (view != null) {
                    view.showMessage(msg);
                }
            }
        });
    }
}
