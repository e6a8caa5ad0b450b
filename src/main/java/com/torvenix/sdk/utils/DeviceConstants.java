/*
 * Holds fixed values sent as common request parameters, plus the suffixes appended to preference
 * and account file names.
 */
package com.torvenix.sdk.utils;

public class DeviceConstants {

    /**
     * 公共请求参数 terminal（终端类型）
     */
    public static final String TERMINAL = "android";
    /**
     * 公共请求参数 platform（来源系统）
     */
    public static final String PLATFORM = "sdk";

    /**
     * BmUserPrefs 偏好文件名后缀
     */
    public static final String prefsSuffix = "";
    /**
     * UserStorage 账号文件名后缀
     */
    public static final String storeSuffix = prefsSuffix;
}
