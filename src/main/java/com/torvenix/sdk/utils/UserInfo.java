/*
 * Holds one account's fields. It has no logic and keeps whatever values its setters receive,
 * including null.
 */
package com.torvenix.sdk.utils;

/**
 * AccountStore 中保存的一条账号记录
 */
public class UserInfo {

    private String username;
    private String password;
    /**
     * channel, token, expires and landingTime have setters but no getters here, so they can be
     * written but not read back through this class.
     */
    private String channel;
    private String statistical;
    private String token;
    private String expires;
    private String landingTime;

    public UserInfo() {
    }

    /**
     * This constructor leaves statistical, token, expires and landingTime null.
     */
    public UserInfo(String username, String password, String channel) {
        this.username = username;
        this.password = password;
        this.channel = channel;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns the same field as getUsername.
     */
    public String getUserName() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getStatistical() {
        return statistical;
    }

    public void setStatistical(String statistical) {
        this.statistical = statistical;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public void setLandingTime(String landingTime) {
        this.landingTime = landingTime;
    }
}
