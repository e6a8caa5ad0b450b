/*
 * Carries the recharge-order response: status, message, and a content block with the order
 * numbers, channel signature, app id, attach field and notify URL.
 */
package com.torvenix.sdk.http.bean;

import java.io.Serializable;

/**
 * 充值订单信息
 */
public class SdkPayOrderBean implements Serializable {
    public int status;
    public String msg;
    public ContentBean content;
    
    public static class ContentBean {
    	/**
         * 充值订单号
         * */
        public String orderNo;
        /***
         * 下单时的暴盟币订单号：
         * */
        public String bmbOrderNo;
        /***
         * 渠道需要的签名:
         * */
        public String signature;
        public String appId;
        /***
         *扩展字段
         * */
        public String attach="";
        /**
         * 回调地址:
         * */
		public String notifyUrl;
    }

}
