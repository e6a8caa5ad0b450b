/*
 * Converts between the server's date-and-time text and a date-only display text, and reads
 * application meta-data from the manifest. Each call builds a new SimpleDateFormat, so no
 * formatter instance is shared between threads.
 */
package com.torvenix.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 服务端时间字段的格式
     */
    private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * 界面显示的日期格式
     */
    private static final String DISPLAY_PATTERN = "yyyy-MM-dd";

    public static Date parseDate(String text) throws ParseException {
        // Throws ParseException when the text does not start with the pattern; DateFormat.parse
        // stops after a match and ignores any trailing text.
        return new SimpleDateFormat(SERVER_PATTERN, Locale.CHINA).parse(text);
    }

    public static String formatDate(Date date) {
        // The time of day is dropped, so only year, month and day remain.
        return new SimpleDateFormat(DISPLAY_PATTERN, Locale.CHINA).format(date);
    }

    /**
     * 读取 AndroidManifest 中 application 的 meta-data，未配置时返回 ""
     */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key and a key whose value is null both fall through to the empty result;
            // non-string values become text through String.valueOf.
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Gives the same result as getMetaValue.
     */
    public static String getValue(Context context, String key) {
        return getMetaValue(context, key);
    }
}
