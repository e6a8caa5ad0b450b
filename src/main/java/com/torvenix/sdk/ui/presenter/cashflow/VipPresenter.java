/*
 * Two independent requests share one parameter builder: loadAllVip and loadVipGrade each sign a
 * fresh map of user id, encoded token and current time, and send it to its own endpoint. Network
 * failures from both go to showOffline, but only loadAllVip checks the status, sending non-1
 * replies to showError. After detachView neither method sends a request, and replies still pending
 * are dropped.
 */
package com.torvenix.sdk.ui.presenter.cashflow;

import android.content.Context;

import com.torvenix.sdk.http.api.bmSdkApi.AppIdApi;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.bean.AllVipBean;
import com.torvenix.sdk.http.bean.VipGradeBean;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.callback.VipView;
import com.torvenix.sdk.utils.SignUtils;
import com.torvenix.sdk.utils.StringUtils;

import java.util.HashMap;

/**
 * Loads the VIP levels with their privileges, and the user's current grade. Replies reach the
 * view only while it is attached.
 */
public class VipPresenter {

    private Context context;
    private VipView view;

    public VipPresenter(Context context, VipView view) {
        this.context = context;
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    /**
     * The levels, the user's recharge total and the privilege grid.
     */
    public void loadAllVip() {
        // Returns before the params are built, so a detached presenter makes no request.
        if (view == null) {
            return;
        }
        AppIdApi.getAllVip(signedParams(), new ApiCallback<AllVipBean>() {
            @Override
            public void onSuccess(AllVipBean bean) {
                if (view != null) {
                    if (bean.status == 1) {
                        view.showAllVip(bean);
                    } else {
                        view.showError(bean.msg);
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

    /**
     * The user's current level. The view tells a status other than 1 apart itself.
     */
    public void loadVipGrade() {
        if (view == null) {
            return;
        }
        AppIdApi.getVipGrade(signedParams(), new ApiCallback<VipGradeBean>() {
            @Override
            public void onSuccess(VipGradeBean bean) {
                if (view != null) {
                    view.showVipGrade(bean);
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

    /**
     * Built fresh on each call so the time, and with it the sign, is current. Sign is put last so
     * the map it is computed from already holds the other three entries.
     */
    private HashMap<String, String> signedParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(BmUserPrefs.getUserId(context)));
        params.put("token", StringUtils.encode(BmUserPrefs.getToken(context)));
        // Integer division drops the milliseconds, e.g. 12345 ms becomes "12".
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("sign", SignUtils.sign(params));
        return params;
    }
}
