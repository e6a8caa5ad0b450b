/*
 * Computes a request signature from a parameter map. The entry named sign is left out, so signing
 * a map that already holds a sign gives the same value.
 */
package com.torvenix.plugin.pay.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名：除sign外的非空参数按key排序拼成 k1=v1&k2=v2，取MD5(小写十六进制)
 */
public class JokeSignUtils {

    public static String getSign(HashMap<String, String> map) {
        StringBuilder sb = new StringBuilder();
        // A TreeMap copy sorts keys in natural String order and throws on a null key; e.g. {b=2,
        // a=1, sign=x, c=""} becomes "a=1&b=2".
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
            if ("sign".equals(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            // Puts "&" only between pairs, never before the first pair.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            // Encodes as UTF-8 so non-ASCII values hash the same whatever the platform's default
            // charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff and "%02x" keep leading zeros, e.g. byte 0x0A gives "0a", so
                // the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // MD5 and UTF-8 must exist on every Java platform, so these checked exceptions are
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
