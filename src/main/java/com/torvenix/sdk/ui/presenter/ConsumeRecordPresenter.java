/*
 * Pages through consume records for the stored user and passes each page to a ConsumeRecordView.
 * queryConsumeRecords signs user id, timestamp and page number and sends them. On reply it shows
 * the bean for status 1, the server msg as an error otherwise, and a toast for transport failures.
 * detach nulls the view so later replies are dropped.
 */
package com.torvenix.sdk.ui.presenter;

import android.content.Context;

import com.torvenix.sdk.http.api.bmSdkApi.AppIdApi;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.bean.ConsumeRecordBean;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.callback.ConsumeRecordView;
import com.torvenix.sdk.ui.presenter.BasePresenter;
import com.torvenix.sdk.utils.SignUtils;

import java.util.HashMap;

public class ConsumeRecordPresenter implements BasePresenter {
    private Context context;
    private ConsumeRecordView view;

    public ConsumeRecordPresenter(Context context, ConsumeRecordView view) {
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
     * 获取八门币消费记录
     *
     * @param pageNum 页码数
     */
    public void queryConsumeRecords(int pageNum) {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("userId", String.valueOf(BmUserPrefs.getUserId(context)));
        maps.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // The page number is sent as its decimal string, so 3 becomes "3", and no range check is
        // made here.
        maps.put("pageNum", String.valueOf(pageNum));
        maps.put("sign", SignUtils.sign(maps));
        // Nothing is sent when no view is attached, so calling this after detach does nothing.
        if (view != null) {
            AppIdApi.getConsumeRecords(maps, new ApiCallback<ConsumeRecordBean>() {
                @Override
                public void onSuccess(ConsumeRecordBean response) {
                    if (view != null) {
                        if (response.status == 1) {
                            view.showConsumeRecords(response);
                        } else {
                            view.showError(response.msg);
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (view != null) {
                        view.showToast(message);
                    }
                }
            });
        }
    }
}
