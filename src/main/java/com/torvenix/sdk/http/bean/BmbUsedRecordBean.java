/*
 * Paged reply of card usage records. content wraps one page of entries plus isLastPage, which
 * tells a pager whether to ask for another page.
 */
package com.torvenix.sdk.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 八门币卡使用记录(分页)
 */
public class BmbUsedRecordBean implements Serializable {
    public int status;
    public String msg;
    public BmbUsedRecordEntity content;

    /**
     * ConsumeRecordBean uses this page type for its own content, so a field added or renamed here
     * changes both replies.
     */
    public static class BmbUsedRecordEntity implements Serializable {
        public List<ContentEntity> content;
        public boolean isLastPage;

        public static class ContentEntity implements Serializable {
            /**
             * 交易名称, "系统发放" 为收入
             */
            public String transName;
            /**
             * 交易编号
             */
            public String transNo;
            public String createTime;
            /**
             * 交易金额格式化
             */
            public String transAmountStr;
        }
    }
}
