package com.torvenix.sdk.http.bean;

import java.io.Serializable;

/**
 * 八门币消费记录
 */
public class ConsumeRecordBean implements Serializable {
    public int status;
    public String msg;
    /**
     * One page of coin transactions, shaped like the card used records.
     */
    public BmbUsedRecordBean.BmbUsedRecordEntity content;
}
