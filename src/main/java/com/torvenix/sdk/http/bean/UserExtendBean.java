/*
 * Holds the user-extend response: status, message and a content block with the user's coin, point
 * and bmb balances, card and voucher counts, VIP level and name, sign-in streak, frozen and
 * total-recharge amounts, and a switchVo of feature flags.
 */
package com.torvenix.sdk.http.bean;

import java.io.Serializable;

/**
 *钱币或vip等级
 * 用户扩展表(新的暴盟币-钱币或vip等级)
 */
public class UserExtendBean implements Serializable{

    public int status;
    public String msg;

    public ContentBean content;

    public static class ContentBean {

        public int id;
        /**
         * 钱币数量
         */
        public int money;
        /**
         * 积分数量
         */
        public int points;
        /**
         * 暴盟币余额
         */
        public int bmbAmount;
        /**
         * 暴盟币余额格式化
         */
        public String bmbAmountStr;
        /**
         * 暴盟卡券可用数量
         */
        public int bmbCardNum;
        /**
         * VIP等级
         */
        public int vipLevel;
        /**
         * VIP名称
         */
        public String vipName;
        /**
         * 连续签到时间
         */
        public int continuedSign;
        /**
         * 暴盟币冻结资金
         */
        public int freeze;
        /**
         * 累计充值
         */
        public int totalRecharge;
        /**
         * 累计充值格式化
         */
        public String totalRechargeStr;
        /**
         * 代金券数量
         */
        public int voucherNum;

        public SwitchVoBean switchVo;

        public static class SwitchVoBean {


            /**
             * The flags are strings; the card-switch screen checks bmbCard against "1", together
             * with vipLevel >= 2, before it asks for pay-channel info.
             */
            public String bmbCard;
            public String inviteActive;
            public String rechargeBmb;

        }

    }
}
