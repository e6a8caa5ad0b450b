/*
 * Mutable base addresses for each backend service, read by request and web code. The start values
 * match the production set. Every value passes through route at class load and after each
 * switchEnvironment call, so a set torvenix.server property redirects all services to one server.
 * Addresses derived from h5Url are rebuilt only by switchEnvironment.
 */
package com.torvenix.sdk.config;

public class ServerUrls {

    // DOMAINS
    public static String h5Url = "https://h5.sdkvendor.example/app/";

    /**
     * Built once from h5Url at class load; assigning h5Url later does not update it.
     */
    public static String bmdscUrl = h5Url + "bmdsc/";

    public static String kefuUrl = h5Url + "help/kefu/index.html";
    public static String kefuUrl1 = h5Url + "help/kefu/index1.html";

    public static String payUrl = "https://pay.v1.sdkvendor.example/";
    public static String taurusUrl = "https://taurus.sdkvendor.example/taurus/api/";

    public static String authUrl = "https://auth.sdkvendor.example/";
    public static String platformUrl = "https://platform.sdkvendor.example/v3551/";
    public static String publicApiUrl = "https://public.api.sdkvendor.example/";
    //消息中心
    public static String messageUrl = "https://message.sdkvendor.example/v3561/";

    static {
        // Rerouting at load means addresses are redirected even if switchEnvironment is never
        // called.
        useServerSetting();
    }

    /**
     * 1 selects production and 2 selects test; any other value leaves the addresses unchanged but
     * still reroutes them.
     */
    public static void switchEnvironment(int environment) {
        switch (environment) {
            case 1://正式
                payUrl = "https://pay.v1.sdkvendor.example/";
                h5Url = "https://h5.sdkvendor.example/app/";
                taurusUrl = "https://taurus.sdkvendor.example/taurus/api/";
                authUrl = "https://auth.sdkvendor.example/";
                platformUrl = "https://platform.sdkvendor.example/v3551/";
                messageUrl = "https://message.sdkvendor.example/v3561/";
                // Built from the h5Url just assigned, before rerouting, so the derived addresses
                // are rerouted once along with h5Url.
                bmdscUrl = h5Url + "bmdsc/";
                publicApiUrl = "https://public.api.sdkvendor.example/";
                kefuUrl = h5Url + "help/kefu/index.html";
                kefuUrl1 = h5Url + "help/kefu/index1.html";
                break;
            case 2://测试
                payUrl = "http://pay.test.sdkvendor-test.example/";
                h5Url = "https://h5.sdkvendor-test.example/app/";
                taurusUrl = "http://taurus.test.sdkvendor-test.example/taurus/api/";
                authUrl = "https://auth.test.sdkvendor-test.example/";
                platformUrl = "http://api.test.sdkvendor-test.example/v3551/";
                messageUrl = "http://message.test.sdkvendor-test.example/v3561/";
                bmdscUrl = h5Url + "bmdsc/";
                publicApiUrl = "http://public.test.sdkvendor-test.example/";
                kefuUrl = h5Url + "help/kefu/index.html";//客服中心
                kefuUrl1 = h5Url + "help/kefu/index1.html";
                break;
        }
        useServerSetting();
    }

    /**
     * With the JVM property torvenix.server set (e.g. "http://127.0.0.1:45678"), an address becomes
     * that setting + "/" + its own host and path, so one server answers every service and tells
     * them apart by the first path segment. Unset, the address stays as it is.
     */
    public static String route(String url) {
        String server = System.getProperty("torvenix.server");
        if (server == null || server.isEmpty() || url.startsWith(server + "/")) {
            return url;
        }
        // Drops the scheme and keeps host and path, so the host name becomes the first path
        // segment on the shared server.
        return server + "/" + url.substring(url.indexOf("://") + 3);
    }

    /**
     * Every field is rerouted; repeated calls are harmless because route leaves already-routed
     * values alone.
     */
    private static void useServerSetting() {
        h5Url = route(h5Url);
        bmdscUrl = route(bmdscUrl);
        kefuUrl = route(kefuUrl);
        kefuUrl1 = route(kefuUrl1);
        payUrl = route(payUrl);
        taurusUrl = route(taurusUrl);
        authUrl = route(authUrl);
        platformUrl = route(platformUrl);
        publicApiUrl = route(publicApiUrl);
        messageUrl = route(messageUrl);
    }
}
