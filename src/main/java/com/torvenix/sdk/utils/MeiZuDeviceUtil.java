package com.torvenix.sdk.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 魅族悬浮窗权限：由 AppOps 管理，开启入口在魅族手机管家的应用权限页。
 */
public class MeiZuDeviceUtil {

    public static boolean hasPermission(Context context) {
        return OverlayPermissionUtils.hasPermission(context);
    }

    /**
     * Opens the app's page in the Meizu security centre, or the app's details page where there is
     * none.
     */
    public static void requestPermission(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", context.getPackageName());
        OverlayPermissionUtils.startOrOpenDetails(context, intent);
    }
}
