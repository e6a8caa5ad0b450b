/*
 * Reply whose content is a bare count rather than an object.
 */
package com.torvenix.sdk.http.bean;

import java.io.Serializable;

/**
 * 邀请好友数
 */
public class FriendBean implements Serializable {
    public int status;
    public String msg;
    /**
     * 已邀请的好友数
     */
    public int content;
}
