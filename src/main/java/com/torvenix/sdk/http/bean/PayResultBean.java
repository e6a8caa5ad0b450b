/*
 * Pay query reply. status reports on the request itself, while content.payStatus reports on the
 * order, so a successful reply can still describe an unpaid order.
 */
package com.torvenix.sdk.http.bean;

import java.io.Serializable;

/**
 * 支付结果
 */
public class PayResultBean implements Serializable {

    private int status;
    private String msg;
    private ContentBean content;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean implements Serializable {
        private String orderNo;
        /**
         * 1 已支付, 其他未支付
         */
        private int payStatus;

        public String getOrderNo() {
            return orderNo;
        }

        public int getPayStatus() {
            return payStatus;
        }
    }
}
