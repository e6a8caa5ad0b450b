/*
 * Checks whether the app may draw its overlay, choosing the check by manufacturer string and API
 * level, and reports success through the callback given to the constructor. The callback only ever
 * receives true, and only when permission is already present. When permission is missing, a
 * ConfirmDialog appears: its confirm button opens a maker-specific or system settings screen, and
 * its cancel button only closes the dialog. Neither path reports back later, so the caller must
 * call requestFloatingBallPermission again to learn the outcome.
 */
package com.torvenix.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.torvenix.sdk.dialog.ConfirmDialog;
import com.torvenix.sdk.ui.callback.ResultCallback;

public class RomUtils {

    /**
     * May be null, in which case a grant is silently ignored.
     */
    private ResultCallback<Boolean> callback;

    public RomUtils(ResultCallback<Boolean> callback) {
        this.callback = callback;
    }

    public void requestFloatingBallPermission(final Context context) {
        // Manufacturer matching is exact and case-sensitive against Build.MANUFACTURER; the first
        // three branches also require API 19 or higher, and otherwise the device falls through to
        // the generic branch.
        if ("Xiaomi".equals(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //小米 Android 8.0 及以上使用通用的悬浮窗权限检查
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (checkOverlayPermission(context)) {
                    notifyGranted();
                }
            } else {
                handleXiaomi(context);
            }
        } else if ("Meizu".equals(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            handleMeizu(context);
        } else if ("vivo".equals(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            handleVivo(context);
        } else if ("ZUK".equals(Build.MANUFACTURER)) {
            if (OverlayPermissionUtils.hasPermission(context)) {
                notifyGranted();
            } else {
                String message = "您还未开启悬浮球权限，为了更好的使用体验，请确认开启";
                showPermissionDialog(message, new ResultCallback<String>() {
                    @Override
                    public void onResult(String s) {
                        openAppSettings(context);
                    }
                }, context);
            }
        } else {
            // Below API 24, permission is assumed and reported as granted without any check; from
            // 24 on, checkOverlayPermission decides.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //Android7.0后要进行检测
                if (checkOverlayPermission(context)) {
                    notifyGranted();
                }
            } else {
                notifyGranted();
            }
        }
    }

    private boolean checkOverlayPermission(final Context context) {
        boolean ret = true;
        // Returns false whenever the dialog is shown, and true without checking below API 23. The
        // settings screen is started with request code 10, so context must be an Activity or the
        // cast throws when confirm is pressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            ret = false;
            String message = "您还未开启悬浮球权限，为了更好的使用体验，请确认开启";
            showPermissionDialog(message, new ResultCallback<String>() {
                @Override
                public void onResult(String s) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context.getPackageName()));
                    ((Activity) context).startActivityForResult(intent, 10);
                }
            }, context);
        }

        return ret;
    }

    /**
     * Outside touches cannot close the dialog, so the user must press one of its two buttons; only
     * confirm calls listener, and it does so before dismissing.
     */
    private void showPermissionDialog(String message, final ResultCallback listener, Context context) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(context, true, message);
        confirmDialog.show();
        confirmDialog.setCanceledOnTouchOutside(false);

        confirmDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResult("");
                confirmDialog.dismiss();
            }
        });
    }

    private void handleXiaomi(final Context context) {
        if (OverlayPermissionUtils.hasPermission(context)) {
            notifyGranted();
        } else {
            String message = "您还未开启悬浮球权限，为了更好的使用体验，请确认开启";
            showPermissionDialog(message, new ResultCallback<String>() {
                @Override
                public void onResult(String s) {
                    OverlayPermissionUtils.requestPermission((Activity) context);
                }
            }, context);
        }
    }

    private void handleVivo(final Context context) {
        if (OverlayPermissionUtils.hasPermission(context)) {
            notifyGranted();
        } else {
            String message = "您还未开启悬浮球权限，为了更好的使用体验，请确认开启";
            showPermissionDialog(message, new ResultCallback<String>() {
                @Override
                public void onResult(String s) {
                    // Any exception while launching that package's entry screen falls back to the
                    // app's details settings.
                    try {
                        PackageManager packageManager = context.getPackageManager();
                        Intent intent = packageManager.getLaunchIntentForPackage("com.iqoo.secure");
                        context.startActivity(intent);
                    } catch (Exception e) {
                        openAppSettings(context);
                    }
                }
            }, context);
        }
    }

    private void openAppSettings(Context context) {
        try {
            Intent intent = new Intent();
            // NEW_TASK lets this start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 2.3 及以上的系统
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));

            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) { // android 2.2 以下版本
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            }
            // Failures to open settings are swallowed, so the caller is never told the screen did
            // not open.
            context.startActivity(intent);
        } catch (Exception e1) {
        }

    }

    private void handleMeizu(final Context context) {
        if (MeiZuDeviceUtil.hasPermission(context)) {
            notifyGranted();
        } else {
            String message = "您还未开启悬浮球权限，为了更好的使用体验，请确认开启";
            showPermissionDialog(message, new ResultCallback<String>() {
                @Override
                public void onResult(String s) {
                    MeiZuDeviceUtil.requestPermission(context);
                }
            }, context);
        }
    }

    /**
     * The only place the callback is invoked.
     */
    private void notifyGranted() {
        if (callback != null) {
            callback.onResult(true);
        }
    }
}
