/*
 * Fetches the extended info with the stored user id and encoded token. A status-1 reply with
 * content goes to showUserExtend, any other reply to showUserExtendFailed with the server message,
 * and a network failure to showOffline. Once detachView has run, loadUserExtend sends nothing and
 * replies still pending are dropped.
 */
package com.torvenix.sdk.ui.presenter.cashflow;

import android.content.Context;

import com.torvenix.sdk.http.api.bmSdkApi.BmUserApi;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.bean.UserExtendBean;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.callback.cashflow.UserExtendView;
import com.torvenix.sdk.utils.StringUtils;

/**
 * Loads the user's extended info whose switches decide the welfare page's entries. Replies reach
 * the view only while it is attached.
 */
public class WealPresenter {

    private Context context;
    private UserExtendView view;

    public WealPresenter(Context context, UserExtendView view) {
        this.context = context;
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public void loadUserExtend() {
        if (view == null) {
            return;
        }
        BmUserApi.fetchUserExtend(String.valueOf(BmUserPrefs.getUserId(context)), StringUtils.encode(BmUserPrefs.getToken(context)), new ApiCallback<UserExtendBean>() {
            @Override
            public void onSuccess(UserExtendBean bean) {
                if (view != null) {
                    // showUserExtend reads bean.content, which a status of 1 carries.
                    if (bean.status == 1 && bean.content != null) {
                        view.showUserExtend(bean);
                    } else {
                        // Also reached by a status-1 reply whose content is null, so the view
                        // takes the failure path instead of receiving a bean with no content.
                        view.showUserExtendFailed(bean.msg);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (view != null) {
                    view.showOffline(msg);
                }
            }
        });
    }
}
