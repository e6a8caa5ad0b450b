/*
 * Fetches one page of the user's extra cards from the server and hands the outcome to a
 * MoreCardCallback view. loadCards builds a signed parameter map from the stored user id and
 * encoded token and sends it. A status-1 reply goes to onMoreCard, any other status goes to
 * showError with the server message, and a transport failure goes to showOffline. Every callback
 * first checks that the view is still attached, so after detach late replies are dropped.
 */
package com.torvenix.sdk.ui.presenter;

import android.content.Context;

import com.torvenix.sdk.http.api.bmSdkApi.AppIdApi;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.bean.MoreCardBean;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.callback.MoreCardCallback;
import com.torvenix.sdk.ui.presenter.BasePresenter;
import com.torvenix.sdk.utils.SignUtils;
import com.torvenix.sdk.utils.StringUtils;

import java.util.HashMap;

/**
 * 更多卡券列表Presenter
 */
public class CardListPresenter implements BasePresenter {

    /**
     * Read in loadCards to fetch the stored user id and token.
     */
    private Context context;
    private MoreCardCallback view;

    public CardListPresenter(Context context, MoreCardCallback view) {
        super();
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {
    }

    /**
     * Clearing the view makes pending callbacks return without touching it; a request already sent
     * is left running.
     */
    public void detach() {
        if (view != null) {
            view = null;
        }
    }

    /**
     * 加载更多卡券
     */
    public void loadCards(String flag, int pageNum) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(BmUserPrefs.getUserId(context)));
        map.put("token", StringUtils.encode(BmUserPrefs.getToken(context)));
        // Time is in whole seconds: 12345678 ms becomes "12345".
        map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("pageNum", String.valueOf(pageNum));
        map.put("flag", flag);
        // sign is computed over the five entries put above, so every signed parameter must be
        // added before this line.
        map.put("sign", SignUtils.sign(map));

        if (view != null) {
            AppIdApi.fetchMoreCards(map, new ApiCallback<MoreCardBean>() {
                @Override
                public void onSuccess(MoreCardBean moreCardBean) {
                    if (view != null) {
                        if (moreCardBean.status == 1) {
                            view.onMoreCard(moreCardBean);
                        } else {
                            view.showError(moreCardBean.msg);
                        }
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    if (view != null) {
                        view.showOffline(errorMessage);
                    }
                }
            });
        }
    }
}
