/*
 * Immutable: both fields are final and set only in the constructor.
 */
package com.torvenix.sdk.device;

/**
 * token 刷新结果：新的 token 与有效期
 */
public class TokenEvent {

    public final int expires;
    public final String token;

    public TokenEvent(int expires, String token) {
        this.expires = expires;
        this.token = token;
    }
}
