/*
 * Encodes and decodes stored strings as Base64 of their UTF-8 bytes. A null value passes through
 * unchanged in both directions.
 */
package com.torvenix.sdk.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 存储值的编解码：偏好文件与账号库里的用户名、密码、token 等以 UTF-8 字节的 Base64（无换行）保存。
 * decode 只还原 encode 得出的形式；未经编码写入的值（如 BmUserPrefs.saveToken 存的原始 token）原样返回。
 */
public class StringUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encode(String value) {
        if (value == null) {
            return null;
        }
        return Base64.encodeToString(value.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String value) {
        if (value == null) {
            return null;
        }
        try {
            String plain = new String(Base64.decode(value, Base64.NO_WRAP), UTF_8);
            // Re-encoding and comparing returns the decoded text only for exact round-trips, so
            // input that decodes loosely is kept as given. A raw value that is itself canonical
            // Base64 is still decoded.
            if (encode(plain).equals(value)) {
                return plain;
            }
        } catch (IllegalArgumentException e) {
            // 不是 Base64：按未编码的值处理
        }
        return value;
    }

    /**
     * 读取存储值时使用，与 decode 相同
     */
    public static String transform(String value) {
        return decode(value);
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
