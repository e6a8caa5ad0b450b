/*
 * Persists one first-launch flag for the floating window in a private preferences file named from
 * the host package name plus a fixed suffix.
 */
package com.torvenix.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class FloatingWindowPrefs {
    private static final String PREFS_SUFFIX = "bmsdk_floating_window";
    private static final String KEY_FIRST = "first";

    public static void setFirstLaunch(Context context, boolean isFirst) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName() + "." + PREFS_SUFFIX,
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_FIRST, isFirst);
        editor.apply();
    }

    /**
     * Must build the same file name as setFirstLaunch, or the stored flag is not found.
     */
    public static boolean isFirstLaunch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName() + "." + PREFS_SUFFIX,
                Context.MODE_PRIVATE
        );
        return prefs.getBoolean(KEY_FIRST, false); // 默认非首次
    }

}
