/*
 * Current VIP level reply. content sits behind getContent, while status and msg stay public
 * fields.
 */
package com.torvenix.sdk.http.bean;

import java.io.Serializable;

/**
 * 用户当前VIP等级
 */
public class VipGradeBean implements Serializable {
    public int status;
    public String msg;
    private ContentBean content;

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean implements Serializable {
        public int level;
    }
}
