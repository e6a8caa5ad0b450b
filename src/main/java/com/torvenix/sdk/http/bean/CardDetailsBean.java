/*
 * Holds the response for one card's detail view: a status and message plus a content block with
 * the card's number, face value, balance, scope, validity, instructions, purchase data and rebate
 * figures. Most amounts come twice, once as a raw int and once as a preformatted string for
 * display.
 */
package com.torvenix.sdk.http.bean;

import java.io.Serializable;

/**
 *每张卡券的详细信息
 */
public class CardDetailsBean implements Serializable{

    public int status;
    public String msg;
    public ContentBean content;


    public static class ContentBean implements Serializable {
        /**
         * 卡券id号
         */
        public int id;
        /**
         * 图标
         */
        public String icon;
        public String cardNo;
        /**
         *面值
         */
        public int faceValue;
        public int suitScene;
        /**
         * 余额
         */
        public int balance;
        /**
         * 面值字符串
         */
        public String faceValueStr;
        /**
         *余额字符串
         */
        public String balanceStr;
        /**
         * 使用范围
         */
        public int suitScope;
        /**
         *使用范围字符串
         */
        public String suitScopeStr;
        /**
         *VIP会员名称
         */
        public String vipName;
        /**
         * 折扣
         */
        public String rebateStr;
        /**
         *剩余卡券数
         */
        public long remainNum;
        public int relationId;
        /**
         *有效期字符串
         */
        public String validityDes;
        public String instructions;
        public int buttonClickableFlag;
        public String introduce;
        /**
         * actualAmount, rebateAmount, faceValue and balance each pair with a matching Str field,
         * so the raw value and its display text are separate fields and can disagree if only one
         * is filled.
         */
        public int actualAmount;
        public String purchaseTime;
        public String source;
        public String actualAmountStr;
        public String rebateAmountStr;
        public int rebateAmount;

    }

}
