/*
 * Stand-in for the QQ wallet open-pay API (mqqopenpay), which no package registry serves:
 * only the members this project calls.
 */
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseApi {

    public String appId;
}
