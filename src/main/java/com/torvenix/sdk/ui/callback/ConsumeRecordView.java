/*
 * Callbacks for a consume record page; it does not extend BaseView, so it has no loading or
 * offline callbacks.
 */
package com.torvenix.sdk.ui.callback;

import com.torvenix.sdk.http.bean.ConsumeRecordBean;

public interface ConsumeRecordView {

    void showConsumeRecords(ConsumeRecordBean bean);

    void showError(String msg);

    void showToast(String msg);
}
