package com.torvenix.sdk.config;

public class SdkConfig {

    /**
     * 当前服务环境：1 正式，2 测试（BMApi.networkInit 设置）
     */
    public static int environment;
}
