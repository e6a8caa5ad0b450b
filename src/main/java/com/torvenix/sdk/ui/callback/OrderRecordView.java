package com.torvenix.sdk.ui.callback;

import com.torvenix.sdk.http.bean.OrderRecordBean;

public interface OrderRecordView {

    void showOrderRecords(OrderRecordBean bean);

    void showError(String msg);

    /**
     * The request failed before the server answered.
     */
    void onError(String msg);
}
