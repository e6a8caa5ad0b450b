/*
 * Reply whose content is the link string itself, not an object.
 */
package com.torvenix.sdk.http.bean;

import java.io.Serializable;

/**
 * 邀请链接
 */
public class InvitingBean implements Serializable {
    public int status;
    public String msg;
    /**
     * 邀请链接
     */
    public String content;
}
