/*
 * hash and digest return the same result, so callers may use either one.
 */
package com.torvenix.sdk.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名用的摘要：UTF-8 字节的 MD5，32 位小写十六进制
 */
public class Md5Utils {

    public static String hash(String text) {
        try {
            // A null text throws NullPointerException from getBytes.
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte is split into high and low nibbles, and masking with 0xf discards sign
                // extension. For example, byte 0x0B becomes "0b" with its leading zero kept, so
                // the result is always 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String digest(String text) {
        return hash(text);
    }
}
