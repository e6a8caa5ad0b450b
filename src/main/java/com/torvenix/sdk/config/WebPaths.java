/*
 * Web page addresses for the payment and user pages, built by appending page names to
 * ServerUrls.payUrl. The payUrl-based values are not compile-time constants, so they are computed
 * once when the class loads. They keep the payUrl in effect at that moment; a later
 * switchEnvironment call does not change them.
 */
package com.torvenix.sdk.config;

/**
 * 这里存放h5 web相关地址
 */
public class WebPaths {
    public static final String WEB_URL_KEY = "bm_sdk_web_url";
    public static final String WEB_URL_PARAMS_KEY = "bm_sdk_web_url_params";
    public static final String BBS_URL="http://bbs.gameforum.example";
    public static final String PAY_PREFIX="pay-";
    /**
     *  H5 - pay
     */
    public static final String PAY_INDEX_URL=ServerUrls.payUrl + PAY_PREFIX + "index";
    public static final String USER_INDEX_URL=ServerUrls.payUrl + "user-index";
    public static final String USER_FINDPWD_URL=ServerUrls.payUrl +  "user-findpwd";
    public static final String USER_BINDMOBILE_URL=ServerUrls.payUrl +  "user-bindmobile";

    public static final String PAY_TEST_URL=ServerUrls.payUrl + PAY_PREFIX + "payTest";
    public static final String PAY_JUBAOPAY_URL=ServerUrls.payUrl + PAY_PREFIX + "jubaopay";
    public static final String PAY_WANMEIYUNPAY_URL=ServerUrls.payUrl + PAY_PREFIX + "wanmeiyunpay";

    public static final String PAY_CHANNEL_URL=ServerUrls.payUrl + PAY_PREFIX + "paychannel";
    public static final String GAME_MEMBER_URL=ServerUrls.payUrl + "GameMember-index?";



}
