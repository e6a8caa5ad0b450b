/*
 * Callbacks for a usage record page: one page of records, a toast, and BaseView's states.
 */
package com.torvenix.sdk.ui.callback;

import com.torvenix.sdk.http.bean.BmbUsedRecordBean;
import com.torvenix.sdk.ui.callback.base.BaseView;

public interface BmbUsedRecordView extends BaseView {

    void showUsedRecords(BmbUsedRecordBean bean);

    void showToast(String msg);
}
