/*
 * Stand-in for the QQ wallet open-pay API (mqqopenpay), which no package registry serves:
 * only the members this project calls.
 */
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseResponse {

    public String apiName;
    public String serialNumber;
    /** 0 = success, -1 = cancelled by the user */
    public int retCode = -9999;
    public String retMsg;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
