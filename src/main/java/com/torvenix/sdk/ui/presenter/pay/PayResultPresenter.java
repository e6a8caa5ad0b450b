/*
 * Fetches the extended info, using the activity to read the stored user id and token. Status 1
 * goes to showVipLevel, another status to showError with the server message, and a network failure
 * to onError with the failure text. After detach, no new request is made and replies still pending
 * are dropped.
 */
package com.torvenix.sdk.ui.presenter.pay;

import android.app.Activity;

import com.torvenix.sdk.http.api.bmSdkApi.BmUserApi;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.bean.UserExtendBean;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.callback.pay.PayResultView;
import com.torvenix.sdk.utils.StringUtils;

/**
 * Asks for the user's extended info after a recharge, so the result page can show the VIP level
 * reached. Replies reach the view only while it is attached.
 */
public class PayResultPresenter {

    private Activity activity;
    private PayResultView view;

    public PayResultPresenter(Activity activity, PayResultView view) {
        this.activity = activity;
        this.view = view;
    }

    public void detach() {
        view = null;
    }

    public void requestUserExtend() {
        if (view == null) {
            return;
        }
        // The token is passed through StringUtils.encode, as the other user-info requests in these
        // presenters do.
        BmUserApi.fetchUserExtend(String.valueOf(BmUserPrefs.getUserId(activity)), StringUtils.encode(BmUserPrefs.getToken(activity)), new ApiCallback<UserExtendBean>() {
            @Override
            public void onSuccess(UserExtendBean bean) {
                if (view != null) {
                    if (bean.status == 1) {
                        view.showVipLevel(bean);
                    } else {
                        view.showError(bean.msg);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (view != null) {
                    view.onError(msg);
                }
            }
        });
    }
}
