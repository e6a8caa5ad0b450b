/*
 * Reports the active connection kind as text, taken from ConnectivityManager's active network
 * info. A connection counts as available exactly when that text is non-empty.
 */
package com.torvenix.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * @return "wifi"、"mobile"，无网络时返回 ""
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Every connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static boolean isNetworkAvailable(Context context) {
        return !"".equals(getNetworkType(context));
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        // A null context is treated as no network instead of throwing.
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
