/*
 * Payment-result response that Gson fills with a status and a content block holding the pay
 * status.
 */
package com.torvenix.plugin.pay.http.bean;

/**
 * 支付结果查询
 */
public class JokePayResultBean {

    private int status;
    private String msg;
    private ContentBean content;

    public int getStatus() {
        return status;
    }

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean {
        /** 1 已支付 */
        private int payStatus;

        /**
         * A missing payStatus leaves 0, which does not match the paid value 1.
         */
        public int getPayStatus() {
            return payStatus;
        }
    }
}
