/*
 * Stores SDK account data in two private SharedPreferences files. The users-info file holds
 * generic typed values plus a robot account's user name and token, and the login file holds
 * per-function timestamps used to throttle repeated calls. Every write goes through commit(), so
 * it returns only after the value is written. saveRobotAccount writes the user and token;
 * clearRobotAccount removes both and clearRobotToken only the token, each acting only when the
 * given name equals the stored robot user. checkLoginThrottle and recordLoginTime share the login
 * file's timestamps, so recording a time also restarts that function's throttle window.
 */
package com.torvenix.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvenix.sdk.utils.ContextChecks;

public class QpSdkPrefs {

    /**
     * Both file names are used as given, with no DeviceConstants.prefsSuffix appended, unlike the
     * file BmUserPrefs opens.
     */
    public static final String usersInfoPrefsName = "com.torvenix.sdk.qpsdk_users_info";
    public static final String loginPrefsName = "com.torvenix.sdk.qpsdk_login";

    /**
     * These key strings are persisted, so renaming one leaves values saved under the old key
     * unreachable.
     */
    public static final String userTokenKey = "COM.BAMEN.SDK.SHARE.KEY_USER_TOKEN";
    public static final String userNameKey = "COM.BAMEN.SDK.SHARE.KEY_USER_NAME";
    public static final String loginTimeKey = "COM.BAMEN.SDK.SHARE.KEY_LOGIN_TIME";
    public static final String robotUserKey = "COM.BAMEN.SDK.SHARE.KEY_ROBOT_USER";
    public static final String robotTokenKey = "COM.BAMEN.SDK.SHARE.KEY_ROBOT_TOKEN";

    /**
     * 存储信息到share中
     *
     * @param context context
     * @param key key
     * @param obj 传进来的obj对象
     */
    public static void saveValue(Context context, String key, Object obj) {
        // Same type dispatch as BmUserPrefs.saveValue, but commit() writes synchronously. A null
        // obj or an unsupported type writes nothing.
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(usersInfoPrefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            if (obj instanceof String) {
                editor.putString(key, obj.toString());
            } else if (obj instanceof Boolean) {
                editor.putBoolean(key, (Boolean) obj);
            } else if (obj instanceof Integer) {
                editor.putInt(key, (Integer) obj);
            } else if (obj instanceof Long) {
                editor.putLong(key, (Long) obj);
            } else if (obj instanceof Float) {
                editor.putFloat(key, (Float) obj);
            }
            editor.commit();
        }
    }


    /**
     * 查找SharedPreference中有无key对应的value
     * @param context Context
     * @param key key
     * @return 是否有该value对应的key, true, false
     */
    public static boolean hasKey(Context context, String key) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(usersInfoPrefsName, Context.MODE_PRIVATE);
            return pref.contains(key);
        } else {
            return false;
        }
    }

    /**
     * Checks any named file; checkLoginThrottle uses it on the login file.
     */
    public static boolean hasKeyInFile(Context context, String file, String key) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
            return pref.contains(key);
        } else {
            return false;
        }
    }

    /**
     * 清空该值
     * @param context Context
     * @param key key
     */
    public static void removeKey(Context context, String key) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(usersInfoPrefsName, Context.MODE_PRIVATE);
            pref.edit().remove(key).commit();
        }
    }

    public static String getString(Context context, String key) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(usersInfoPrefsName, Context.MODE_PRIVATE);
            // A missing key yields "unknown", while an invalid context yields null.
            return pref.getString(key, "unknown");
        }
        return null;
    }

    public static String getStringWithDefault(Context context, String key, String defVal) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(usersInfoPrefsName, Context.MODE_PRIVATE);
            return pref.getString(key, defVal);
        }
        return null;
    }

    public static boolean getBoolean(Context context, String key) {
        // Unlike getString there is no context guard, so a null context throws here. A missing key
        // gives false, and getInt and getLong give 0.
        SharedPreferences pref = context.getSharedPreferences(usersInfoPrefsName, Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    public static int getInt(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(usersInfoPrefsName, Context.MODE_PRIVATE);
        return pref.getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(usersInfoPrefsName, Context.MODE_PRIVATE);
        return pref.getLong(key, 0);
    }

    public static boolean hasValue(Context context, String key) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(usersInfoPrefsName, Context.MODE_PRIVATE);
            // True only for a present, non-empty string; a non-String value under the key makes
            // getString throw ClassCastException.
            return !(!pref.contains(key) || pref.getString(key, "").length() == 0);
        }
        return false;
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        if (ContextChecks.isValid(context)) {
            context.getSharedPreferences(usersInfoPrefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
        }
    }

    public static void saveRobotAccount(Context context, String userName, String passwd) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(usersInfoPrefsName, Context.MODE_PRIVATE);
            // Two separate commits, so the user name is on disk before the token is written.
            pref.edit().putString(robotUserKey, userName).commit();
            pref.edit().putString(robotTokenKey, passwd).commit();
        }
    }

    public static String getRobotUser(Context context) {
        if (ContextChecks.isValid(context)) {
            return context.getSharedPreferences(usersInfoPrefsName, Context.MODE_PRIVATE).getString(robotUserKey, "");
        }
        return null;
    }

    public static String getRobotToken(Context context) {
        if (ContextChecks.isValid(context)) {
            return context.getSharedPreferences(usersInfoPrefsName, Context.MODE_PRIVATE).getString(robotTokenKey, "");
        }
        return null;
    }

    public static void clearRobotAccount(Context context, String userName) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(usersInfoPrefsName, Context.MODE_PRIVATE);
            // getRobotUser returns "" when no robot user is saved. userName must be non-null,
            // since equals is called on it.
            String oldUser = getRobotUser(context);
            if (userName.equals(oldUser)) {
                pref.edit().remove(robotUserKey).commit();
                pref.edit().remove(robotTokenKey).commit();
            }
        }
    }

    public static void clearRobotToken(Context context, String userName) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(usersInfoPrefsName, Context.MODE_PRIVATE);
            String oldUser = getRobotUser(context);
            if (userName.equals(oldUser)) {
                // Leaves robotUserKey in place and drops only the token.
                pref.edit().remove(robotTokenKey).commit();
            }
        }
    }

    // 距上次调用超过1秒才返回true；首次调用只记录
    public static boolean checkLoginThrottle(Context context, String func) {
        boolean isOk = false;

        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(loginPrefsName, Context.MODE_PRIVATE);

            long now = System.currentTimeMillis();
            // hasKeyInFile is needed because getLong's default of 0 can't tell a never-seen func
            // from a stored time.
            if (!hasKeyInFile(context, loginPrefsName, func)) {
                pref.edit().putLong(func, now).commit();
            } else {
                long last = pref.getLong(func, 0);
                // Example: the first call at 5000 stores 5000 and returns false. A call at 5600
                // gives a gap of 600, returns false and leaves 5000 stored. A call at 6200 gives a
                // gap of 1200, stores 6200 and returns true; a gap of exactly 1000 still fails.
                if (now - last > 1000) {
                    pref.edit().putLong(func, now).commit();
                    isOk = true;
                }
            }
        }

        return isOk;
    }

    public static void recordLoginTime(Context context, String func) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(loginPrefsName, Context.MODE_PRIVATE);

            long now = System.currentTimeMillis();
            // Overwrites the func timestamp unconditionally, so a checkLoginThrottle for the same
            // func within the next second returns false.
            pref.edit().putLong(func, now).commit();
        }
    }
}
