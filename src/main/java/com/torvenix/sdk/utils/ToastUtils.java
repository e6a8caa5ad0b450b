/*
 * Shows short toasts, either in one call through the static methods or through an instance that
 * lets the caller set gravity before calling show.
 */
package com.torvenix.sdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private final Context context;
    private final Toast toast;

    public ToastUtils(Context context, String text) {
        this.context = context;
        this.toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    public void setGravity(int gravity) {
        // The vertical offset is 48dp converted to pixels; the horizontal offset is zero.
        toast.setGravity(gravity, 0, DensityUtils.dp2px(context, 48));
    }

    public void show() {
        toast.show();
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, String text) {
        show(context, text);
    }
}
