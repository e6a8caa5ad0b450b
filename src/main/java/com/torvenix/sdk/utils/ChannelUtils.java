/*
 * Resolves the app's channel string once per process and remembers it in memory and in the default
 * SharedPreferences. Lookup order is the static cache, then the preference copy if it was saved
 * under the current version code, then a scan of the installed APK's zip entries. Only a result
 * found in the APK is written back to preferences. When all three are empty, the caller's default
 * is returned but not cached, so the next call repeats the whole lookup.
 */
package com.torvenix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {

    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_CHANNEL_VERSION = "channel_version";

    /**
     * Holds the last lookup result even when it is an empty string, which the isEmpty check treats
     * as a miss.
     */
    private static String channelCache;

    public static String getChannel(Context context) {
        return getChannelOrDefault(context, "1_SM1");
    }

    public static String getChannelOrDefault(Context context, String def) {
        if (!TextUtils.isEmpty(channelCache))
            return channelCache;
        else {
            channelCache = readCachedChannel(context);
            if (!TextUtils.isEmpty(channelCache)) {
                return channelCache;
            } else {
                channelCache = readChannelFromApk(context, KEY_CHANNEL);
                if (!TextUtils.isEmpty(channelCache)) {
                    cacheChannel(context, channelCache);
                    return channelCache;
                } else {
                    return def;
                }
            }

        }
    }

    private static String readChannelFromApk(Context context, String channelKey) {
        String channel = "";
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String key = "META-INF/" + channelKey;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Takes the first entry whose name begins with META-INF/ followed by the key; only
                // the entry name is used, never its contents.
                if (entryName.startsWith(key)) {
                    channel = entryName;
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Keeps the second and third underscore-separated parts of the entry name. Example:
        // META-INF/channel_ab_cd splits into META-INF/channel, ab and cd, giving ab_cd. Any
        // further parts are dropped, and fewer than three parts, including no matching entry, give
        // an empty string.
        String[] split = channel.split("_");
        String ret = "";
        if (split != null && split.length >= 3) {
            ret = split[1] + "_";
            ret += split[2];
        }
        return ret;
    }


    /**
     * Store channel to SharedPreferences.
     */
    private static void cacheChannel(Context context, String channel) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_CHANNEL, channel);
        // The version code stored with the channel lets readCachedChannel discard it once an
        // update installs a different APK.
        editor.putInt(KEY_CHANNEL_VERSION, getVersionCode(context));
        editor.commit();
    }

    private static String readCachedChannel(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        int currentVersionCode = getVersionCode(context);
        // An unknown current version, a missing stored version or a different stored version all
        // count as a miss, which forces a fresh APK scan.
        if (currentVersionCode == -1) {
            return "";
        } else {
            int previousVersionCode = preferences.getInt(KEY_CHANNEL_VERSION,
                    -1);
            if (previousVersionCode == -1) {
                return "";
            } else if (currentVersionCode != previousVersionCode) {
                return "";
            }
        }

        return preferences.getString(KEY_CHANNEL, "");
    }

    /**
     * @return -1 if failed
     */
    private static int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }
}
