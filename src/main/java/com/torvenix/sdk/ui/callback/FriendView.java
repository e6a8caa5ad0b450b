package com.torvenix.sdk.ui.callback;

import com.torvenix.sdk.http.bean.FriendBean;
import com.torvenix.sdk.http.bean.InvitingBean;

public interface FriendView {

    void showFriends(FriendBean bean);

    /**
     * @param bean null when the server refused the request
     */
    void showInvitings(InvitingBean bean);

    /**
     * @param url "" when the link could not be shortened
     */
    void showShortUrl(String url);

    void showError(String msg);

    /**
     * The request failed before the server answered.
     */
    void onError(String msg);
}
