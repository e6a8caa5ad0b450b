/*
 * Stand-in for the QQ wallet open-pay API (mqqopenpay), which no package registry serves.
 * There is no QQ app here: a pay request is answered as cancelled by the user (retCode -1,
 * nothing paid) and the answer reaches the next handleIntent call, as QQ's return to the
 * callback activity would. Only a test's own setAnswerPaid(true) makes it answer paid.
 */
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.base.BaseApi;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {

    private static boolean answerPaid;
    /** the answer to the last request, until a callback activity takes it */
    private static PayResponse pendingResponse;

    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public static IOpenApi getInstance(Context context, final String appId) {
        return new IOpenApi() {
            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                synchronized (OpenApiFactory.class) {
                    if (intent == null || pendingResponse == null) {
                        return false;
                    }
                    PayResponse response = pendingResponse;
                    pendingResponse = null;
                    listener.onOpenResponse(response);
                    return true;
                }
            }

            @Override
            public boolean execApi(BaseApi api) {
                if (!(api instanceof PayApi)) {
                    return false;
                }
                PayResponse response = new PayResponse();
                response.apiName = "pay";
                response.serialNumber = ((PayApi) api).serialNumber;
                if (answerPaid) {
                    response.retCode = 0;
                    response.retMsg = "";
                    response.transactionId = "stand-in-" + response.serialNumber;
                    response.payTime = String.valueOf(System.currentTimeMillis() / 1000);
                } else {
                    response.retCode = -1;
                    response.retMsg = "用户取消";
                }
                synchronized (OpenApiFactory.class) {
                    pendingResponse = response;
                }
                return true;
            }
        };
    }
}
