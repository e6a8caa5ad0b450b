/*
 * Stand-in for the QQ wallet open-pay API (mqqopenpay), which no package registry serves:
 * only the members this project calls.
 */
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {

    void onOpenResponse(BaseResponse response);
}
