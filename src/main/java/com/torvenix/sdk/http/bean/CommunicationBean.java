/*
 * Read-only reply of contact details. The fields are private and have getters only, so their
 * values come from the parsed reply and cannot be changed afterwards. content holds the customer
 * service QQ, the player group QQ and the key used to join that group.
 */
package com.torvenix.sdk.http.bean;

import java.io.Serializable;

/**
 * 客服及玩家群联系方式
 */
public class CommunicationBean implements Serializable {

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
        /**
         * 客服QQ
         */
        private String customerServiceQQ;
        /**
         * 玩家群QQ
         */
        private String playerGroupQQ;
        /**
         * 玩家群key(加群用)
         */
        private String playerGroupKey;

        public String getCustomerServiceQQ() {
            return customerServiceQQ;
        }

        public String getPlayerGroupQQ() {
            return playerGroupQQ;
        }

        public String getPlayerGroupKey() {
            return playerGroupKey;
        }
    }
}
