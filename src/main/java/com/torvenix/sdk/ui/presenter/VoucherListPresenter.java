/*
 * Fetches one page of the user's extra vouchers and passes the reply to a MoreVoucherView.
 * loadVouchers builds a signed map of stored user id, encoded token, time in seconds, flag and
 * page number, then sends it. Status 1 goes to showMoreVouchers, another status goes to showError
 * with the server message, and a transport failure goes to showOffline. Each callback checks the
 * view first, so detach silences replies that arrive later.
 */
package com.torvenix.sdk.ui.presenter;

import android.content.Context;

import com.torvenix.sdk.http.api.bmSdkApi.AppIdApi;
import com.torvenix.sdk.http.api.callback.ApiCallback;
import com.torvenix.sdk.http.bean.MoreVoucherBean;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.callback.MoreVoucherView;
import com.torvenix.sdk.ui.presenter.BasePresenter;
import com.torvenix.sdk.utils.SignUtils;
import com.torvenix.sdk.utils.StringUtils;

import java.util.HashMap;

/**
 * 更多抵用券列表Presenter
 */
public class VoucherListPresenter implements BasePresenter {

    private Context context;
    private MoreVoucherView view;

    public VoucherListPresenter(Context context, MoreVoucherView view) {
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
     * 加载更多抵用券
     */
    public void loadVouchers(String flag, int pageNum) {
        HashMap<String, String> mapParam = new HashMap<>();
        mapParam.put("userId", String.valueOf(BmUserPrefs.getUserId(context)));
        mapParam.put("token", StringUtils.encode(BmUserPrefs.getToken(context)));
        // Whole seconds: 12345678 ms is sent as "12345".
        mapParam.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        mapParam.put("flag", flag);
        mapParam.put("pageNum", String.valueOf(pageNum));
        // sign is computed over the five entries above; HashMap order does not matter here, but
        // every signed parameter must be put before this line.
        mapParam.put("sign", SignUtils.sign(mapParam));

        if (view != null) {
            AppIdApi.fetchMoreVouchers(mapParam, new ApiCallback<MoreVoucherBean>() {
                @Override
                public void onSuccess(MoreVoucherBean moreVoucherBean) {
                    if (view != null) {
                        if (moreVoucherBean.status == 1) {
                            view.showMoreVouchers(moreVoucherBean);
                        } else {
                            view.showError(moreVoucherBean.msg);
                        }
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    if (view != null) {
                        // Transport failures use showOffline, distinct from showError for a non-1
                        // server status.
                        view.showOffline(errorMessage);
                    }
                }
            });
        }
    }
}
