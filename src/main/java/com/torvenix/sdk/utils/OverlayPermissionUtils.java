package com.torvenix.sdk.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * 悬浮窗权限：Android 6.0 起由系统设置判断；4.4 到 5.1 的定制系统（小米、联想 ZUK、vivo）用 AppOps 的
 * 悬浮窗操作项管理该权限。
 */
public class OverlayPermissionUtils {

    /**
     * AppOpsManager.OP_SYSTEM_ALERT_WINDOW, hidden in the SDK.
     */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return checkOp(context, OP_SYSTEM_ALERT_WINDOW);
        }
        // Before 4.4 the manifest permission alone grants the overlay.
        return true;
    }

    /**
     * True when AppOps allows the operation for this app. An AppOps that cannot be asked counts as
     * not allowed.
     */
    static boolean checkOp(Context context, int op) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            Object mode = checkOp.invoke(manager, op, Process.myUid(), context.getPackageName());
            return Integer.valueOf(AppOpsManager.MODE_ALLOWED).equals(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens the MIUI permission editor of this app, or the app's details page where there is none.
     */
    public static void requestPermission(Activity activity) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        startOrOpenDetails(activity, intent);
    }

    static void startOrOpenDetails(Context context, Intent intent) {
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
