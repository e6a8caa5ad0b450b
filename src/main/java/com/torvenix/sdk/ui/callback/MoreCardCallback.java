/*
 * View callback that receives a MoreCardBean result through onMoreCard.
 */
package com.torvenix.sdk.ui.callback;

import com.torvenix.sdk.http.bean.MoreCardBean;
import com.torvenix.sdk.ui.callback.base.BaseView;

public interface MoreCardCallback extends BaseView{
	void onMoreCard(MoreCardBean bean);
}
