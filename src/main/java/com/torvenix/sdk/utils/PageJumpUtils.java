/*
 * Starts another installed app through its launch intent and passes the entry name as an extra, or
 * shows a toast when that app is not installed. open, openBmApp and jumpToPage all behave the
 * same.
 */
package com.torvenix.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 打开八门 APP；entry 为入口名（如 "我的页面条目"），随 Intent 传给 APP。
 */
public class PageJumpUtils {

    private static final String BM_APP_PACKAGE = "com.torvenix.bamenshenqi";
    private static final String EXTRA_ENTRY = "entry";

    public static void open(Context context, String entry) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(BM_APP_PACKAGE);
        if (intent == null) {
            ToastUtils.show(context, "请先安装八门APP");
            return;
        }
        intent.putExtra(EXTRA_ENTRY, entry);
        // Starting an activity from a non-Activity context needs a new task, or startActivity can
        // throw.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openBmApp(Context context, String entry) {
        open(context, entry);
    }

    public static void jumpToPage(Context context, String entry) {
        open(context, entry);
    }
}
