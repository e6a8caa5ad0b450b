/*
 * Persists the SDK user's login state, profile fields, contact numbers and sync timestamps in
 * Android SharedPreferences through static helpers. Most methods open one private file named by
 * the fixed base plus DeviceConstants.prefsSuffix. The time, interval, sync-time and game-id
 * helpers use the app's default preferences instead, so a value must be read back through the same
 * family of methods that wrote it. Many string values pass through StringUtils.encode on write and
 * StringUtils.decode on read. Per-user fields are keyed by the appid placed in front of the base
 * key. Methods guarded by ContextChecks.isValid return "", null, false or 0 on an invalid context
 * instead of touching storage.
 */
package com.torvenix.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.torvenix.sdk.device.DeviceInfo;
import com.torvenix.sdk.utils.ContextChecks;
import com.torvenix.sdk.utils.DeviceConstants;
import com.torvenix.sdk.utils.StringUtils;

public class BmUserPrefs {
    /**
     * Base name of the private file. Every private-file method appends DeviceConstants.prefsSuffix
     * to it, so both parts must stay unchanged for reads to find earlier writes.
     */
    private static final String prefsFileName = "com.torvenix.sdk.bmsdk_user";
    /**
     * These key strings are persisted names. Changing one, even its spelling, leaves values saved
     * under the old key unreachable. userName, nickName, headPortrait, headUrl and tel are stored
     * under appid + key; the others here are single keys shared by every appid.
     */
    private static final String userNameKey = "userName";
    private static final String passwordKey = "userPassword";
    private static final String tokenKey = "userToken";
    private static final String expiresKey = "userExpires";
    private static final String initTimeKey = "userInitTime";
    private static final String imeiKey = "userImie";
    private static final String authKey = "userAuth";
    private static final String nickNameKey = "userNikeName";
    private static final String headPortraitKey = "userHeadPortrait";
    private static final String headUrlKey = "userHeadUrl";
    private static final String userIdKey = "userId";
    private static final String canUpdateNameKey = "userCanUpdateUserName";
    private static final String telKey = "userTel";


    // 手机本地通告时间
    private static final String publicationTimeKey = "syncPublicationTime";
    // 同步通告时间
    private static final String syncTimeKey = "syncSyncTime";
    // 游戏ID
    private static final String gameAppIdKey = "gameBmAppId";
    // 加载更多方式
    private static final String loadMoreTypeKey = "gameLoadMoreType";

    // 客服QQ存储key
    private static final String kefuQqKey = "kefuqq";

    //QQ玩家交流群
    private static final String playerGroupQqKey = "playergroupqq";

    private static final String playerGroupKeyKey = "playergroupkey";

    /**
     * These three keys, plus the sync time and game id, live in the app's default preferences
     * rather than in the private file.
     */
    private static final String currentTimeKey = "currentTime";
    private static final String phoneTimeKey = "phoneTime";
    private static final String intervalKey = "interval";

    /**
     * 存储信息到share中
     *
     * @param context Context
     * @param key     key
     * @param obj     传进来的obj对象
     */
    public static void saveValue(Context context, String key, Object obj) {
        // On an invalid context nothing is written. A null obj, or a type other than String,
        // Boolean, Integer, Long or Float, matches no branch, so apply() commits an empty edit and
        // the key keeps its old value.
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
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
            // apply() updates the in-memory map at once and writes the file in the background, so
            // a later read in this process already sees the value.
            editor.apply();
        }
    }

    /**
     * 查找SharedPreference中有无key对应的value
     *
     * @param context Context
     * @param key     key
     * @return  true  存在
     */
    public static boolean hasKey(Context context, String key) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            // True for a key of any stored type, including one holding an empty string.
            return pref.contains(key);
        } else {
            return false;
        }
    }

    /**
     * 清空该值
     *
     * @param context Context
     * @param key     key
     */
    public static void removeKey(Context context, String key) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    public static String getString(Context context, String key) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            // A missing key yields "unknown", while an invalid context yields null, so callers see
            // two different fallbacks.
            return pref.getString(key, "unknown");
        }
        return null;
    }

    public static String getStringWithDefault(Context context, String key, String defVal) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            // defVal is returned only for a missing key; an invalid context still yields null
            // rather than defVal.
            return pref.getString(key, defVal);
        }
        return null;
    }

    public static boolean getBoolean(Context context, String key) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            return pref.getBoolean(key, false);
        }
        return false;
    }

    public static int getInt(Context context, String key) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            // 0 comes back both for a missing key and for an invalid context, so a stored 0 can
            // only be told apart with hasKey; getLong behaves the same way.
            return pref.getInt(key, 0);
        }
        return 0;
    }

    public static long getLong(Context context, String key) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            return pref.getLong(key, 0);
        }
        return 0;
    }

    public static boolean hasValue(Context context, String key) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            // True only when the key exists and its string is non-empty, so a stored "" gives
            // false. SharedPreferences.getString throws ClassCastException if the key holds a
            // non-String, such as an Integer saved through saveValue.
            return !(!pref.contains(key) || pref.getString(key, "").length() == 0);
        }
        return false;
    }

    // 保存用户名和token
    public static void saveUserCredentials(Context context, String userName, String token, long appid) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // The name is keyed per app: appid 123 gives the key "123userName". The token key is
            // shared, so saving for a second appid replaces the first appid's token.
            editor.putString(appid + userNameKey, StringUtils.encode(userName));
            editor.putString(tokenKey, StringUtils.encode(token));
            editor.apply();
        }
    }


    // 保存昵称
    public static void saveNickName(Context context, String nickName, long appid) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(appid + nickNameKey, StringUtils.encode(nickName));
            editor.apply();
        }
    }

    public static String getNickName(Context context, long appid) {
        String result = "";
        if (ContextChecks.isValid(context)) {

            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            // A missing key passes "" to StringUtils.decode; the nickname is stored encoded by
            // saveNickName.
            result = StringUtils.decode(pref.getString(appid + nickNameKey, ""));
        }
        return result;
    }

    public static String getAuth(Context context) {
        String result = "";
        if (ContextChecks.isValid(context)) {

            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            // nothing stores "userAuth": the session's token is the credential the auth header carries
            result = pref.getString(authKey, pref.getString(tokenKey, ""));
        }
        return result;
    }

    //保存用户Id

    public static void saveUserId(Context context, int userId) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(userIdKey, userId);
            // commit() writes synchronously on the calling thread, so the id is on disk when this
            // returns; its boolean result is ignored.
            editor.commit();
        }
    }

    public static int getUserId(Context context) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            // 0 means both that no id was saved and that the context was invalid.
            return pref.getInt(userIdKey, 0);
        }
        return 0;
    }


    // 保存登录数据
    public static void saveLoginInfo(Context context, String token, String userName, String password, long appid) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(appid + userNameKey, StringUtils.encode(userName));
            editor.putString(tokenKey, StringUtils.encode(token));
            // A null password skips this write, so a previously saved password stays in place.
            if (password != null) {
                editor.putString(passwordKey, StringUtils.encode(password));
            }

            // The IMEI from DeviceInfo goes under a single global key and, unlike the other fields
            // in this edit, without StringUtils.encode.
            DeviceInfo dInfo = new DeviceInfo(context);
            String imeiCode = dInfo.getImei(context);
            editor.putString(imeiKey, imeiCode);

            editor.apply();
        }
    }

    public static void saveUserNameClearToken(Context context, String userName, long appid) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(appid + userNameKey, StringUtils.encode(userName));
            // The name update and the removal of the shared token share one edit, so a single
            // apply() makes both changes together.
            editor.remove(tokenKey);
            editor.apply();
        }
    }

    // 保存用户名
    public static void saveUserName(Context context, String userName, long appid) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(appid + userNameKey, StringUtils.encode(userName));
            editor.apply();
        }
    }

    public static String getUserName(Context context, long appid) {
        String result = "";
        if (ContextChecks.isValid(context)) {

            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            // Reads the per-appid key, so appid 7 reads "7userName"; "" when absent or when the
            // context is invalid.
            result = pref.getString(appid + userNameKey, "");
        }
        return result;
    }
    public static String getPassword(Context context) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            // A missing key gives "", while an invalid context gives null.
            return pref.getString(passwordKey, "");
        }
        return null;
    }

    public static void clearTokenIfUser(Context context, String userName, long appid) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            // Saved names are stored encoded, so the argument is encoded before the comparison.
            // The token is removed only when it matches this appid's saved name, so a different
            // user name leaves the current token in place.
            String oldUser = pref.getString(appid + userNameKey, "");
            if (oldUser.equals(StringUtils.encode(userName))) {
                SharedPreferences.Editor editor = pref.edit();
                editor.remove(tokenKey);
                editor.apply();
            }
        }
    }

    // 保存玩家信息
    public static void saveUserInfo(Context context, int canUpdateUserName, String tel, long appid) {
        // Each delegate opens its own edit, so the two values are written by separate apply()
        // calls.
        saveCanUpdateUserName(context, canUpdateUserName);
        saveTel(context, tel, appid);
    }

    // 保存可否修改用户名
    public static void saveCanUpdateUserName(Context context, int canUpdateUserName) {
        // There is no ContextChecks guard here or in the other profile helpers below, so the
        // caller must pass a usable, non-null context.
        SharedPreferences pref = context.getSharedPreferences(BmUserPrefs.prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(canUpdateNameKey, canUpdateUserName);
        editor.apply();
    }

    // 保存玩家电话
    public static void saveTel(Context context, String tel, long appid) {
        SharedPreferences pref = context.getSharedPreferences(BmUserPrefs.prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The phone number is stored without encoding, under a per-appid key such as "7userTel".
        editor.putString(appid + telKey, tel);
        editor.apply();
    }

    public static int getCanUpdateUserName(Context context) {
        SharedPreferences pref = context.getSharedPreferences(BmUserPrefs.prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
        // 0 when never saved.
        return pref.getInt(canUpdateNameKey, 0);
    }

    public static String getTel(Context context, long appid) {
        SharedPreferences pref = context.getSharedPreferences(BmUserPrefs.prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
        return pref.getString(appid + telKey, "");
    }

    // 存token
    public static void saveToken(Context context, String token) {
        SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Writes only the shared token key; name, password, expiry and init time are left
        // untouched.
        editor.putString(tokenKey, token);
        editor.apply();
    }

    // 获取token
    public static String getToken(Context context) {
        String result = "";
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            // "" both when no token is saved and when the context is invalid, so an empty result
            // alone doesn't tell which.
            result = pref.getString(tokenKey, "");
        }
        return result;
    }

    public static String getExpires(Context context) {
        String result = "";
        if (ContextChecks.isValid(context)) {

            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            // Expiry and init time are written encoded only by saveLoginSession, which is why they
            // are decoded here. Both are global keys, not per appid.
            result = StringUtils.decode(pref.getString(expiresKey, ""));
        }
        return result;
    }

    public static String getInitTime(Context context) {
        String result = "";
        if (ContextChecks.isValid(context)) {

            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            result = StringUtils.decode(pref.getString(initTimeKey, ""));
        }
        return result;
    }

    // 保存登录数据
    public static void saveLoginSession(Context context, String userName, String password, String token, String expires, String initTime, long appid) {
        // No ContextChecks guard. Name and password are always written, so a null password is
        // still passed to StringUtils.encode. Token, expires and initTime are written only when
        // non-empty, so an empty token keeps the one saved earlier.
        SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(appid + userNameKey, StringUtils.encode(userName));
        editor.putString(passwordKey, StringUtils.encode(password));
        if (!TextUtils.isEmpty(token)) {
            editor.putString(tokenKey, StringUtils.encode(token));
        }
        if (!TextUtils.isEmpty(expires)) {
            editor.putString(expiresKey, StringUtils.encode(expires));
        }
        if (!TextUtils.isEmpty(initTime)) {
            editor.putString(initTimeKey, StringUtils.encode(initTime));
        }
        editor.apply();
    }

    //保存客服QQ数据
    public static void saveKefuQq(Context context, String data) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // Global key, encoded here and decoded by getKefuQq.
            editor.putString(kefuQqKey, StringUtils.encode(data));
            editor.apply();
        }
    }

    //获取kefuQq的数据
    public static String getKefuQq(Context context) {
        String result = "";
        if (ContextChecks.isValid(context)) {

            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            result = StringUtils.decode(pref.getString(kefuQqKey, ""));
        }
        return result;
    }

    public static void savePlayerGroupQq(Context context, String data) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // The group number and the group key below are separate encoded global keys; each is
            // decoded by its own getter.
            editor.putString(playerGroupQqKey, StringUtils.encode(data));
            editor.apply();
        }
    }

    public static String getPlayerGroupQq(Context context) {
        String result = "";
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            result = StringUtils.decode(pref.getString(playerGroupQqKey,""));
        }
        return result;
    }

    public static void savePlayerGroupKey(Context context, String data) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(playerGroupKeyKey, StringUtils.encode(data));
            editor.apply();
        }
    }

    public static String getPlayerGroupKey(Context context) {
        String result = "";
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            result = StringUtils.decode(pref.getString(playerGroupKeyKey,""));
        }
        return result;
    }

    /**
     * 删除手机中存储的sync,gameAppId,loadMoreType值
     * @param context
     */
    public static void clearSyncAndGameInfo(Context context) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // The four keys are removed from the private file in one edit and one apply().
            editor.remove(publicationTimeKey);
            editor.remove(syncTimeKey);
            editor.remove(gameAppIdKey);
            editor.remove(loadMoreTypeKey);
            editor.apply();
            // syncTime 与 gameAppId 存在默认偏好中
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove(syncTimeKey).remove(gameAppIdKey).apply();
        }
    }

    public static void saveHeadPortrait(Context context, String data, long appid) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // Encoded under a per-appid key, so each appid keeps its own portrait value.
            editor.putString(appid + headPortraitKey, StringUtils.encode(data));
            editor.apply();
        }
    }

    public static String getHeadPortrait(Context context, long appid) {
        String result = "";
        if (ContextChecks.isValid(context)) {

            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            result = StringUtils.decode(pref.getString(appid + headPortraitKey, ""));
        }
        return result;
    }

    public static void saveHeadUrl(Context context, String data, long appid) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            String encoded = StringUtils.encode(data);
            // Encoded under a per-appid key and decoded by getHeadUrl.
            editor.putString(appid + headUrlKey, encoded);
            editor.apply();
        }
    }

    public static String getHeadUrl(Context context, long appid) {
        String result = "";
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            result = StringUtils.decode(pref.getString(appid + headUrlKey, ""));
        }
        return result;
    }

    /**
     * 手机本地存储的最新的通告时间
     * @param context
     * @return
     */
    public static String getPublicationTime(Context context, long appid) {
        String result = "";
        if (ContextChecks.isValid(context)) {

            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            // Publication time is a single global key, decoded on read; a missing key passes "" to
            // StringUtils.decode.
            result = StringUtils.decode(pref.getString(publicationTimeKey, ""));
        }
        return result;
    }

    /**
     * 保存最新的通告时间
     * @param context
     */
    public static void savePublicationTime(Context context, String data, long appid) {
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(publicationTimeKey, StringUtils.encode(data));
            // commit() blocks until the new time is written, unlike the apply() used by most
            // savers here.
            editor.commit();
        }
    }

    public static long getGameAppId(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the app's default preferences, not the private file, and has no context guard; 0
        // when unset.
        return pref.getLong(gameAppIdKey, 0);
    }

    /**
     * 保存加载方式
     * @param context
     * @param loadMoreType
     * @param appid
     */
    public static void saveLoadMoreType(Context context, boolean loadMoreType ,long appid) {
        if(ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(loadMoreTypeKey, loadMoreType);
            // The flag goes to the private file with a synchronous commit(); getLoadMoreType reads
            // it back from there.
            editor.commit();
        }
    }

    public static boolean getLoadMoreType(Context context) {
        boolean result = false;
        if (ContextChecks.isValid(context)) {
            SharedPreferences pref = context.getSharedPreferences(prefsFileName + DeviceConstants.prefsSuffix, Context.MODE_PRIVATE);
            // false when never saved or when the context is invalid.
            result = pref.getBoolean(loadMoreTypeKey, false);
        }
        return result;
    }

    public static void saveCurrentTime(Context context, long time) {
        // clearSyncAndGameInfo clears only the sync time and game id from the default preferences,
        // so currentTime, phoneTime and interval survive it.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(currentTimeKey, time);
        editor.commit();
    }

    public static void saveSyncTime(Context context, String data, long appid) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // Encoded here and decoded by getSyncTime. Both use the default preferences, the same file
        // where clearSyncAndGameInfo removes this key.
        editor.putString(syncTimeKey, StringUtils.encode(data));
        editor.commit();
    }

    public static String getSyncTime(Context context, long appid) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return StringUtils.decode(pref.getString(syncTimeKey, ""));
    }

    public static long getCurrentTime(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 when never saved.
        return pref.getLong(currentTimeKey, 0);
    }

    public static void savePhoneTime(Context context, long data) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // apply() writes asynchronously; a read in the same process sees the value at once.
        editor.putLong(phoneTimeKey, data);
        editor.apply();
    }

    public static long getPhoneTime(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getLong(phoneTimeKey, 0);
    }

    public static void saveInterval(Context context, int data) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(intervalKey, data);
        // No context guard, like the other default-preference helpers.
        editor.apply();
    }

    public static int getInterval(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 when never saved.
        return pref.getInt(intervalKey, 0);
    }
}
