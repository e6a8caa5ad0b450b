/*
 * Copies the three entries of Alipay's payV2 result map into final fields; a key absent from the
 * map leaves its field null.
 */
package com.torvenix.plugin.pay.jokepay;

import java.util.Map;

/**
 * 支付宝支付结果（resultStatus 9000 为支付成功，6001 为用户取消）
 */
public class PayResult {

    public final String resultStatus;
    public final String result;
    public final String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }
}
