/*
 * Stand-in for the QQ wallet open-pay API (mqqopenpay), which no package registry serves:
 * only the members this project calls.
 */
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

public interface IOpenApi {

    /**
     * Hands the answer that QQ sends back to the callback activity to the listener.
     *
     * @return false when the intent carries no answer
     */
    boolean handleIntent(Intent intent, IOpenApiListener listener);

    /**
     * Sends a request (e.g. a PayApi) to QQ.
     */
    boolean execApi(BaseApi api);
}
