/*
 * Fetches one page of the user's order records and passes the reply to an OrderRecordView. The
 * request is a signed map of user id, time in seconds and page number, with no token. Status 1
 * goes to showOrderRecords, another status goes to showError with the server message, and a
 * transport failure goes to onError. detach clears the view, after which every callback skips it.
 */
package com.torvenix.sdk.ui.presenter;

import android.content.Context;

import com.torvenix.sdk.http.api.bmSdkApi.AppIdApi;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.bean.OrderRecordBean;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.callback.OrderRecordView;
import com.torvenix.sdk.ui.presenter.BasePresenter;
import com.torvenix.sdk.utils.SignUtils;

import java.util.HashMap;

/**
 * 订单记录Presenter
 */
public class OrderRecordPresenter implements BasePresenter {

    private Context context;
    private OrderRecordView view;

    public OrderRecordPresenter(Context context, OrderRecordView view) {
        super();
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {
    }

    /**
     * Only the reference is dropped; an ongoing request still completes, and its callbacks find no
     * view.
     */
    public void detach() {
        if (view != null) {
            view = null;
        }
    }

    /**
     * 加载订单记录
     */
    public void loadOrderRecords(int pageNum) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(BmUserPrefs.getUserId(context)));
        // Whole seconds: 12345678 ms is sent as "12345".
        map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("pageNum", String.valueOf(pageNum));
        // sign covers userId, time and pageNum, so it must be put after those three.
        map.put("sign", SignUtils.sign(map));

        if (view != null) {
            AppIdApi.fetchOrderRecords(map, new ApiCallback<OrderRecordBean>() {
                @Override
                public void onSuccess(OrderRecordBean orderRecordBean) {
                    if (view != null) {
                        if (orderRecordBean.status == 1) {
                            view.showOrderRecords(orderRecordBean);
                        } else {
                            view.showError(orderRecordBean.msg);
                        }
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    if (view != null) {
                        view.onError(errorMessage);
                    }
                }
            });
        }
    }
}
