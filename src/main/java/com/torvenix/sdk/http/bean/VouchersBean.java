/*
 * Plain voucher record shared by the card-voucher and more-voucher replies. Amounts arrive both as
 * int fields and as display strings, such as faceAmount and faceAmountStr.
 */
package com.torvenix.sdk.http.bean;

import java.io.Serializable;

/**
 * 代金券: the fields of one voucher as the card-voucher lists send it.
 */
public class VouchersBean implements Serializable {

    public int id;
    public String name;
    public String source;
    public String expireStr;
    public int amount;
    public int useCondition;
    public int requirementAmount;
    public int type;
    public String requirementAmountStr;
    public int faceAmount;
    public String faceAmountStr;
    public int suitScene;
    public int suitScope;
    public int validWay;
    public String validStartTime;
    public String validEndTime;
    /**
     * 依托关系
     */
    public int relationId;
    public String icon;
    public String validityStr;
}
