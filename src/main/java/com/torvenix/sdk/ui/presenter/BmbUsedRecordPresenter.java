/*
 * Requests one page of used records for a relation id and hands the outcome to a
 * BmbUsedRecordView. queryUsedRecords builds a signed parameter map and shows a loading indicator.
 * When the reply arrives it hides the indicator and passes either the bean or the server message
 * to the view. detach clears the view, so replies that arrive later are ignored.
 */
package com.torvenix.sdk.ui.presenter;

import android.content.Context;

import com.torvenix.sdk.http.api.bmSdkApi.AppIdApi;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.bean.BmbUsedRecordBean;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.callback.BmbUsedRecordView;
import com.torvenix.sdk.ui.presenter.BasePresenter;
import com.torvenix.sdk.utils.SignUtils;

import java.util.HashMap;

public class BmbUsedRecordPresenter implements BasePresenter {
    private Context context;
    private BmbUsedRecordView view;

    public BmbUsedRecordPresenter(Context context, BmbUsedRecordView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {

    }

    public void detach() {
        if (view != null) {
            view = null;
        }
    }


    /**
     * 获取已使用的Bmb记录
     */
    public void queryUsedRecords(String relationId, int pageNum) {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("userId", String.valueOf(BmUserPrefs.getUserId(context)));
        maps.put("pageNum", String.valueOf(pageNum));
        // Seconds since the epoch: the integer division drops the milliseconds, so 1234567 ms
        // becomes "1234".
        maps.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        maps.put("relationId", relationId);
        // The signature is computed from the four entries put above. It is added after them and is
        // not part of its own input.
        maps.put("sign", SignUtils.sign(maps));
        // With no view attached the request is not sent at all.
        if (view != null) {
            view.showLoading("");
            AppIdApi.getBmbUsedRecords(maps, new ApiCallback<BmbUsedRecordBean>() {
                @Override
                public void onSuccess(BmbUsedRecordBean response) {
                    if (view != null) {
                        view.hideLoading();
                        // A status of 1 means success and any other status shows the server's msg
                        // as an error. Transport failures go to a toast instead.
                        if (response.status == 1) {
                            view.showUsedRecords(response);
                        } else {
                            view.showError(response.msg);
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (view != null) {
                        view.hideLoading();
                        view.showToast(message);
                    }
                }
            });
        }
    }
}
