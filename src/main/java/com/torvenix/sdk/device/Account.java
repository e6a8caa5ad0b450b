/*
 * Holds one account's username and password. getUsername and getUserName return the same field, so
 * callers may use either one.
 */
package com.torvenix.sdk.device;

/**
 * UserStorage 中保存的一个账号（用户名与密码已解码）
 */
public class Account {

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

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
}
