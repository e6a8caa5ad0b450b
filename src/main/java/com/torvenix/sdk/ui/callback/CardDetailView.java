/*
 * Callbacks for a card detail page: the details bean, a toast, and BaseView's loading, error and
 * offline states.
 */
package com.torvenix.sdk.ui.callback;

import com.torvenix.sdk.http.bean.CardDetailsBean;
import com.torvenix.sdk.ui.callback.base.BaseView;

public interface CardDetailView extends BaseView {

    void showCardDetails(CardDetailsBean bean);

    void showToast(String msg);
}
