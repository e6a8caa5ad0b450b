/*
 * Hides the status bar by setting the fullscreen window flag on an Activity.
 */
package com.torvenix.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * 浮在游戏上的窗口式页面隐藏状态栏，保持游戏全屏
     */
    public static void setStatusBar(Context context) {
        // Other contexts have no window of their own, so they are left unchanged.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
