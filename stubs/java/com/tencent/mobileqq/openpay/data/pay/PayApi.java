/*
 * Stand-in for the QQ wallet open-pay API (mqqopenpay), which no package registry serves:
 * only the members this project calls.
 */
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

public class PayApi extends BaseApi {

    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
}
