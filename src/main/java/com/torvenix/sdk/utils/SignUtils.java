/*
 * Builds request signatures from the sorted parameter pairs and the shared access key held by
 * SignInterceptor.
 */
package com.torvenix.sdk.utils;

import com.torvenix.sdk.http.client.SignInterceptor;

import java.util.Map;
import java.util.TreeMap;

/**
 * 业务参数签名：除 "sign" 外的参数按键名升序拼成 k1=v1&k2=v2&...&key=accessKey，取 MD5（小写十六进制）。
 * 调用方在放入其余参数之后再放 "sign"。
 */
public class SignUtils {

    public static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys in case-sensitive character order, so uppercase keys come before
        // lowercase ones. A null key throws here.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(entry.getKey())) {
                continue;
            }
            // A null value still adds its key, so a parameter a with null value contributes "a=&".
            sb.append(entry.getKey()).append('=')
                    .append(entry.getValue() == null ? "" : entry.getValue()).append('&');
        }
        sb.append("key=").append(SignInterceptor.accessKey);
        return Md5Utils.hash(sb.toString());
    }
}
