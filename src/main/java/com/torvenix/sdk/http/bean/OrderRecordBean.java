/*
 * Paged order history reply. content carries one page of orders plus isLastPage, and each order
 * keeps its name, number, creation time and formatted total as strings.
 */
package com.torvenix.sdk.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 充值订单记录
 */
public class OrderRecordBean implements Serializable {
    public int status;
    public String msg;
    public ContentBean content;

    /**
     * One page of orders.
     */
    public static class ContentBean implements Serializable {
        public List<OrderEntity> content;
        /**
         * True when no further page should be requested.
         */
        public boolean isLastPage;

        public static class OrderEntity implements Serializable {
            public String productName;
            public String orderNo;
            public String createTime;
            /**
             * 订单金额格式化
             */
            public String totalAmountStr;
        }
    }
}
