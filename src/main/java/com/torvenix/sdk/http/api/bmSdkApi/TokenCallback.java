/*
 * Callbacks that a token refresh reports through: refresh start, refresh finish, the refreshed
 * TokenEvent, or a failure with its throwable and message.
 */
package com.torvenix.sdk.http.api.bmSdkApi;

import com.torvenix.sdk.device.TokenEvent;

/**
 * Token refresh callback (SdkLoginService.refreshToken).
 */
public interface TokenCallback {

    void onRefreshStart();

    void onRefreshFinish();

    void onTokenRefreshed(TokenEvent event);

    void onRefreshFailure(Throwable throwable, String msg);
}
