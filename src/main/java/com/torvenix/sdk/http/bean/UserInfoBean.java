/*
 * Holds a login response's status, message and UserInfo, all private.
 */
package com.torvenix.sdk.http.bean;

import com.torvenix.sdk.utils.UserInfo;

/**
 *  八门登陆，用户信息
 */
public class UserInfoBean {
    private int status;
    private String msg;
    private UserInfo userInfo;
}
