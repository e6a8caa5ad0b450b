/*
 * Channel-list response that Gson fills by field name: a status, a message and a list of channels.
 */
package com.torvenix.plugin.pay.http.bean;

import java.util.List;

/**
 * 支付渠道列表
 */
public class JokePayChannelBean {

    private int status;
    private String msg;
    /**
     * Left null when the JSON has no content field.
     */
    private List<PayChannelBean> content;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<PayChannelBean> getContent() {
        return content;
    }

    /**
     * Fields have no serialization annotations, so the JSON keys must match these field names
     * exactly; a missing number stays 0 and a missing string stays null.
     */
    public static class PayChannelBean {
        private int id;
        /** 渠道标识，如 appalipay */
        private String identification;
        /** wap-app / app / wap */
        private String type;
        /** Alipay / Unionpay / WeChatPay / Qpay / Jdpay */
        private String paymentMode;
        private String name;

        public int getId() {
            return id;
        }

        public String getIdentification() {
            return identification;
        }

        public String getType() {
            return type;
        }

        public String getPaymentMode() {
            return paymentMode;
        }

        public String getName() {
            return name;
        }
    }
}
