/*
 * Reply with the cards and vouchers for one use state. The paged MoreCardBean and MoreVoucherBean
 * replies carry the same BmbCardsBean and VouchersBean item types.
 */
package com.torvenix.sdk.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 八门币卡及代金券(按使用状态 flag 查询)
 */
public class CardVoucherBean implements Serializable {
    public int status;
    public String msg;
    public ContentBean content;

    public static class ContentBean implements Serializable {
        public List<BmbCardsBean> bmbCards;
        public List<VouchersBean> vouchers;
        /**
         * 卡总数
         */
        public int bmbCardTotal;
        /**
         * 代金券总数
         */
        public int voucherTotal;
    }
}
