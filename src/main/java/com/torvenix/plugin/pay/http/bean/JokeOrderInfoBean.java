/*
 * Order-creation response filled by Gson from JSON field names: status, message, and a content
 * block with the order number, h5 pay url and channel pay parameters.
 */
package com.torvenix.plugin.pay.http.bean;

/**
 * 下单结果
 */
public class JokeOrderInfoBean {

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

    /**
     * payInfo is what JokeAliPay, JokeUnionPay, JokeQQPay, JokeHeepayPay and JokeJFTPay hand to
     * their channel SDK, and JokeQQPay also uses orderNo as its serial number.
     */
    public static class ContentBean {
        private String orderNo;
        /** h5支付地址 */
        private String payUrl;
        /** 交给渠道sdk的支付参数（支付宝订单串、银联tn、QQ钱包tokenId等） */
        private String payInfo;

        public String getOrderNo() {
            return orderNo;
        }

        public String getPayUrl() {
            return payUrl;
        }

        public String getPayInfo() {
            return payInfo;
        }
    }
}
