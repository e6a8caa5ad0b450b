/*
 * Loads card vouchers filtered by a flag string and shows them on a CardVoucherView.
 * queryCardVouchers signs user id, timestamp and flag. On reply it sends a status-1 bean to
 * showCardVoucher, any other status's msg to showError and a transport failure message to
 * showToast. detach clears the view, after which the callbacks do nothing.
 */
package com.torvenix.sdk.ui.presenter;

import android.content.Context;

import com.torvenix.sdk.http.api.bmSdkApi.AppIdApi;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.bean.CardVoucherBean;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.callback.CardVoucherView;
import com.torvenix.sdk.ui.presenter.BasePresenter;
import com.torvenix.sdk.utils.SignUtils;

import java.util.HashMap;

public class CardVoucherPresenter implements BasePresenter {
    private Context context;
    private CardVoucherView view;

    public CardVoucherPresenter(Context context, CardVoucherView view) {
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
     * 查询八门币礼券
     */
    public void queryCardVouchers(String flag) {
        //查询八门币礼券
        HashMap<String, String> maps = new HashMap<>();
        maps.put("userId", String.valueOf(BmUserPrefs.getUserId(context)));
        maps.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // The flag is passed through unchanged and is part of the signed input, since sign is
        // computed on the next line from all three entries.
        maps.put("flag", flag);
        maps.put("sign", SignUtils.sign(maps));
        if (view != null) {
            AppIdApi.getCardVouchers(maps, new ApiCallback<CardVoucherBean>() {
                @Override
                public void onSuccess(CardVoucherBean response) {
                    // Re-checked here because the view may be detached between sending the request
                    // and getting the reply.
                    if (view != null) {
                        if (response.status == 1) {
                            view.showCardVoucher(response);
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
