/*
 * Fetches the detail for one relation id and forwards it to a CardDetailView. queryCardDetails
 * signs a map of user id, timestamp and relation id and sends it. A status-1 bean goes to
 * showCardDetails, other statuses go to showError and network failures go to showToast; no loading
 * indicator is used. detach drops the view, so late replies are ignored.
 */
package com.torvenix.sdk.ui.presenter;

import android.content.Context;

import com.torvenix.sdk.http.api.bmSdkApi.AppIdApi;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.bean.CardDetailsBean;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.callback.CardDetailView;
import com.torvenix.sdk.ui.presenter.BasePresenter;
import com.torvenix.sdk.utils.SignUtils;

import java.util.HashMap;

public class CardDetailPresenter implements BasePresenter {
    private Context context;
    private CardDetailView view;

    public CardDetailPresenter(Context context, CardDetailView view) {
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
     * 查询八门币明细
     */
    public void queryCardDetails(String relationId) {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("userId", String.valueOf(BmUserPrefs.getUserId(context)));
        // Timestamp in whole seconds, so 5000 ms gives "5".
        maps.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        maps.put("relationId", relationId);
        maps.put("sign", SignUtils.sign(maps));
        // The request is skipped when the view has been detached. The callbacks check again
        // because detach may happen while the call is in flight.
        if (view != null) {
            AppIdApi.getCardDetails(maps, new ApiCallback<CardDetailsBean>() {
                @Override
                public void onSuccess(CardDetailsBean response) {
                    if (view != null) {
                        if (response.status == 1) {
                            view.showCardDetails(response);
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
