/*
 * Callbacks for a VIP page: all levels, the user's grade, and BaseView's loading, error and
 * offline states.
 */
package com.torvenix.sdk.ui.callback;

import com.torvenix.sdk.http.bean.AllVipBean;
import com.torvenix.sdk.http.bean.VipGradeBean;
import com.torvenix.sdk.ui.callback.base.BaseView;

public interface VipView extends BaseView {

    void showAllVip(AllVipBean bean);

    void showVipGrade(VipGradeBean bean);
}
