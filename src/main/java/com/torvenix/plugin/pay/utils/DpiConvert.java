/*
 * Converts dp to pixels using the display density.
 */
package com.torvenix.plugin.pay.utils;

import android.content.Context;

/**
 * dp转px
 */
public class DpiConvert {

    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest, e.g. 3dp at density 1.5 gives 4.5 + 0.5 = 5, where
        // truncating would give 4.
        return (int) (dp * density + 0.5f);
    }
}
