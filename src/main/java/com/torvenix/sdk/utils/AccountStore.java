/*
 * Persists one account's credentials for the SDK, either in a SharedPreferences file or in a
 * SQLite table. The deprecated preference path chooses, on each call, between a shared directory
 * on external storage and the app's own preference directory based on the storage write
 * permission, and falls back to internal storage when the reflective redirect fails. The database
 * path needs initDatabase to run first, because it assigns the static handle that every later
 * query, insert and update uses. queryAccount reads only the row with _id 1, and saveUser inserts
 * or updates that row depending on what it finds there. Values pass through StringUtils.encode on
 * write and StringUtils.decode on read.
 */
package com.torvenix.sdk.utils;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.torvenix.sdk.http.api.bmSdkApi.SdkLoginService;

import java.io.File;
import java.lang.reflect.Field;

public class AccountStore {

    /**
     * SharedPreferences 文件名
     */
    private static final String SP_ACCOUNT_SAVE = "account_save";
    public static final String TABLE_USER = "user";//表名

    /**
     * Evaluated once at class load: if external storage is not mounted at that moment, the fixed
     * fallback path is used for the rest of the process.
     */
    private static final String storageRoot = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)
            ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
    /**
     * Shared by the external preference path and openDatabase, so both stores end up in the same
     * directory.
     */
    private static final String accountSaveDir = storageRoot + File.separator + "bmsq" + File.separator + "accountSave";
    private final static String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Assigned only by initDatabase; queryAccount, insertUser and updateUser dereference it, so
     * calling them earlier throws NullPointerException.
     */
    private static SQLiteDatabase database;
    /**
     * Creates channel but not token, which initDatabase adds afterwards; because of "if not
     * exists", an older table keeps its columns and is upgraded by the ALTER statements instead.
     */
    private static String createTableSql = "create table if not exists user ( _id integer primary key autoincrement, " +
            "username text not null, password text" +
            " not null, channel text not null)";


    /**
     * 加载账号信息
     */
    @Deprecated
    public static UserInfo loadAccount(Context context) {
        // Permission is checked on every call, so granting or revoking it between a save and a
        // load changes which store is read.
        if (hasPermissions(context, storagePermissions))
            return loadAccountFromExternal(context);
        else
            return loadAccountFromInternal(context);
    }

    /**
     * 保存账号信息
     */
    @Deprecated
    public static void saveAccount(Context context, String username, String password) {
        if (hasPermissions(context, storagePermissions))
            saveAccountToExternal(context, username, password);
        else
            saveAccountToInternal(context, username, password);
    }

    /**
     * 保存账号密码到外部存储
     */
    private static void saveAccountToExternal(Context context, String username, String password) {
        try {
            // Reaches the wrapped base context and its private preferences-directory field by
            // reflection, so getSharedPreferences opens the file under accountSaveDir instead of
            // the app's own directory.
            Field baseF = ContextWrapper.class.getDeclaredField("mBase");
            baseF.setAccessible(true);
            Object mBase = baseF.get(context);
            Field f = mBase.getClass().getDeclaredField("mPreferencesDir");
            f.setAccessible(true);
            //file需要是文件夹，直接指向绝对目录
            File file = new File(accountSaveDir);
            if (!file.exists())
                file.mkdirs();
            // The old directory is kept and put back right after the file is opened, so later
            // preference lookups elsewhere in the app resolve to the usual directory again.
            Object preferencesDir = f.get(mBase);
            f.set(mBase, file);
            SharedPreferences preferences = context.getSharedPreferences(
                    SP_ACCOUNT_SAVE, Context.MODE_APPEND);
            f.set(mBase, preferencesDir);
            SharedPreferences.Editor editor = preferences.edit();
            // Only username and password are written; channel is read on load, but neither save
            // path stores it.
            editor.putString("username", StringUtils.encode(username));
            editor.putString("password", StringUtils.encode(password));
            editor.commit();
        } catch (Exception e) {
            // Any exception in the reflective steps, such as a missing field, retries the whole
            // save in internal storage.
            saveAccountToInternal(context, username, password);
        }
    }

    /**
     * 从外部存储加载用户名密码
     */
    private static UserInfo loadAccountFromExternal(Context context) {
        // Stays null if any step throws, so loadAccount can return null only on this external
        // path; the internal path always builds an object.
        UserInfo userInfo = null;
        try {
            Field baseF = ContextWrapper.class.getDeclaredField("mBase");
            baseF.setAccessible(true);
            Object mBase = baseF.get(context);
            Field f = mBase.getClass().getDeclaredField("mPreferencesDir");
            f.setAccessible(true);
            //file需要是文件夹，直接指向绝对目录
            File file = new File(accountSaveDir);
            if (!file.exists())
                file.mkdirs();
            Object preferencesDir = f.get(mBase);
            f.set(mBase, file);
            SharedPreferences preferences = context.getSharedPreferences(
                    SP_ACCOUNT_SAVE, Context.MODE_APPEND);
            f.set(mBase, preferencesDir);
            // Missing keys read as empty strings, and these are still passed through decode rather
            // than skipped.
            String username = preferences.getString("username", "");
            String password = preferences.getString("password", "");
            String channel = preferences.getString("channel", "");
            userInfo = new UserInfo(StringUtils.decode(username), StringUtils.decode(password), StringUtils.decode(channel));
        } catch (Exception e) {

        }
        return userInfo;
    }

    /**
     * 保存账号密码到内部存储
     */
    private static void saveAccountToInternal(Context context, String username, String password) {
        // Uses the same file name as the external path but in the app's own preference directory,
        // so the two stores hold independent copies.
        SharedPreferences preferences = context.getSharedPreferences(
                SP_ACCOUNT_SAVE, Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("username", StringUtils.encode(username));
        editor.putString("password", StringUtils.encode(password));
        editor.commit();
    }

    /**
     * 从内部存储加载用户名密码
     */
    private static UserInfo loadAccountFromInternal(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                SP_ACCOUNT_SAVE, Context.MODE_APPEND);
        String username = preferences.getString("username", "");
        String password = preferences.getString("password", "");
        String channel = preferences.getString("channel", "");
        return new UserInfo(StringUtils.decode(username), StringUtils.decode(password), StringUtils.decode(channel));
    }

    /**
     * 初始化数据
     */
    public static void initDatabase(Context context) {
        database = openDatabase(context);
        // Runs before the column checks, so hasColumn always has a table entry in sqlite_master to
        // inspect.
        database.execSQL(createTableSql);//创建表
        // Errors from the ALTER statements are swallowed, leaving the table as it is.
        try {
            // Two-step upgrade: a table without channel gets both channel and token, and then
            // token is checked again. Example: a table just built by createTableSql has channel,
            // so the first check is skipped and the second adds token; a table lacking both gets
            // them in the first block, and the second check then finds token and does nothing.
            if (!hasColumn(database, TABLE_USER, "channel")) {//表中缺少 channel 字段时补充 channel 与 token 字段
                String sql = String.format("ALTER TABLE %s ADD %s %s", TABLE_USER, "channel", "text");
                database.execSQL(sql);
                String tokenSql = String.format("ALTER TABLE %s ADD %s %s", TABLE_USER, "token", "text");
                database.execSQL(tokenSql);
            }
            if (!hasColumn(database, TABLE_USER, "token")) {//新建的表没有 token 字段
                database.execSQL(String.format("ALTER TABLE %s ADD %s %s", TABLE_USER, "token", "text"));
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * 查询某个表中是否存在某个字段
     */
    private static boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        try {
            // Matches when the table's stored CREATE text contains the column name anywhere;
            // SQLite appends columns added by ALTER TABLE to that text, so upgraded columns are
            // found too.
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?",
                    new String[]{tableName, "%" + columnName + "%"});
            if (null != cursor && cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // A query failure is reported as a missing column, which leads initDatabase to attempt
            // the ALTER.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            return false;
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 查询账号信息
     */
    public static UserInfo queryAccount() {
        Cursor cursorUsername = null;
        Cursor cursorPassword = null;
        Cursor cursorChannel = null;
        Cursor cursorStatistical = null;
        Cursor cursorToken = null;
        Cursor cursorExpires = null;
        Cursor cursorLandingTime = null;
        UserInfo userInfo = new UserInfo();
        // Zero-row query used only to learn the current column names, so each optional field is
        // read only when its column exists.
        Cursor cursor = database.rawQuery("SELECT * FROM "
                + TABLE_USER + " LIMIT 0", null);
        if (null != cursor && cursor.getColumnIndex("username") != -1) {
            // Every read targets the row with _id 1; any other rows are ignored.
            cursorUsername = database.query(TABLE_USER, new String[]{"username"}, "_id = ?", new String[]{String.valueOf(1)}, null, null, null);
            if (cursorUsername.moveToNext())
                userInfo.setUsername(StringUtils.decode(cursorUsername.getString(0)));
        }
        if (null != cursor && cursor.getColumnIndex("password") != -1) {
            cursorPassword = database.query(TABLE_USER, new String[]{"password"}, "_id = ?", new String[]{String.valueOf(1)}, null, null, null);
            if (cursorPassword.moveToNext())
                userInfo.setPassword(StringUtils.decode(cursorPassword.getString(0)));
        }
        if (null != cursor && cursor.getColumnIndex("channel") != -1) {
            cursorChannel = database.query(TABLE_USER, new String[]{"channel"}, "_id = ?", new String[]{String.valueOf(1)}, null, null, null);
            // When the column exists, a null decoded value or a missing row gives "default"; when
            // the column is absent, the field keeps UserInfo's initial value.
            if (cursorChannel.moveToNext())
                userInfo.setChannel(StringUtils.decode(cursorChannel.getString(0)) == null ? "default" : StringUtils.decode(cursorChannel.getString(0)));
            else
                userInfo.setChannel("default");
        }
        if (null != cursor && cursor.getColumnIndex("statistical") != -1) {
            cursorStatistical = database.query(TABLE_USER, new String[]{"statistical"}, "_id = ?", new String[]{String.valueOf(1)}, null, null, null);
            if (cursorStatistical.moveToNext())
                userInfo.setStatistical(StringUtils.decode(cursorStatistical.getString(0)) == null ? "35" : StringUtils.decode(cursorStatistical.getString(0)));
            else
                userInfo.setStatistical("35");
        }
        if (null != cursor && cursor.getColumnIndex("token") != -1) {
            cursorToken = database.query(TABLE_USER, new String[]{"token"}, "_id = ?", new String[]{String.valueOf(1)}, null, null, null);
            if (cursorToken.moveToNext())
                userInfo.setToken(StringUtils.decode(cursorToken.getString(0)) == null ? "-1" : StringUtils.decode(cursorToken.getString(0)));
            else
                userInfo.setToken("-1");
        }
        if (null != cursor && cursor.getColumnIndex("expires") != -1) {
            cursorExpires = database.query(TABLE_USER, new String[]{"expires"}, "_id = ?", new String[]{String.valueOf(1)}, null, null, null);
            if (cursorExpires.moveToNext())
                userInfo.setExpires(StringUtils.decode(cursorExpires.getString(0)) == null ? "-1" : StringUtils.decode(cursorExpires.getString(0)));
            else
                userInfo.setExpires("-1");
        }
        if (null != cursor && cursor.getColumnIndex("landingTime") != -1) {
            cursorLandingTime = database.query(TABLE_USER, new String[]{"landingTime"}, "_id = ?", new String[]{String.valueOf(1)}, null, null, null);
            if (cursorLandingTime.moveToNext())
                userInfo.setLandingTime(StringUtils.decode(cursorLandingTime.getString(0)) == null ? "-1" : StringUtils.decode(cursorLandingTime.getString(0)));
            else
                userInfo.setLandingTime("-1");
        }

        // 关闭每一次查询得到的游标
        for (Cursor each : new Cursor[]{cursorUsername, cursorPassword, cursorChannel, cursorStatistical,
                cursorToken, cursorExpires, cursorLandingTime}) {
            if (each != null)
                each.close();
        }
        // The per-column cursors are null for absent columns and are skipped by the loop above;
        // the column-probe cursor is closed last.
        cursor.close();
        return userInfo;
    }

    public static void saveUser(String username, String password) {
        // If row 1 has an empty username or password, including when no row exists yet, a new row
        // is inserted; otherwise row 1 is overwritten. The token is passed as an empty string.
        UserInfo userInfo = queryAccount();
        if (TextUtils.isEmpty(userInfo.getUsername()) || TextUtils.isEmpty(userInfo.getPassword()))
            insertUser(username, password, "");
        else
            updateUser(username, password, "");
    }

    private static void insertUser(String username, String password, String token) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("username", StringUtils.encode(username));
        contentValues.put("token", StringUtils.encode(token));
        contentValues.put("channel", StringUtils.encode("default"));//channel 字段不可为空
        // An empty password leaves the password column out of the insert.
        if (!TextUtils.isEmpty(password)) {
            contentValues.put("password", StringUtils.encode(password));
        }
        database.insert(TABLE_USER, null, contentValues);
    }

    private static void updateUser(String username, String password, String token) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("username", StringUtils.encode(username));
        // An empty password keeps the stored password, so only the username changes.
        if (!TextUtils.isEmpty(password))
            contentValues.put("password", StringUtils.encode(password));

        // Always targets _id 1, matching the row queryAccount reads.
        database.update(TABLE_USER, contentValues, "_id = ?",
                new String[]{String.valueOf(1)});
    }

    /**
     * 打开账户保存数据库
     */
    private static SQLiteDatabase openDatabase(Context context) {
        SQLiteDatabase sqLiteDatabase = null;
        // Both branches build bmsq/accountSave/bmuser_share.db, under external storage when write
        // permission is held and otherwise under the app's files directory; these are two separate
        // databases.
        if (hasPermissions(context, storagePermissions)) {
            File file = new File(accountSaveDir);
            if (!file.exists())
                file.mkdirs();
            String path = accountSaveDir + File.separator + "bmuser_share.db";
            sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(path, null);
        } else {
            String common = context.getFilesDir() + File.separator + "bmsq" + File.separator + "accountSave";
            File file = new File(common);
            if (!file.exists())
                file.mkdirs();
            String path = common + File.separator + "bmuser_share.db";
            sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(path, null);
        }
        return sqLiteDatabase;
    }

    public static boolean hasPermissions(@NonNull Context context, @NonNull String... permissions) {
        // Below API 23 this returns true, since permissions are granted at install time; an empty
        // permission list also returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                boolean isPermission = ContextCompat.checkSelfPermission(context, permission)
                        == PackageManager.PERMISSION_GRANTED;
                if (!isPermission) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void refreshToken(Context context) {
        SdkLoginService.refreshToken(context);

    }

    /**
     * Precedence: a BM_CP_ANALYTICS value that is non-empty and not "0" wins; otherwise the stored
     * statistical value is used, or "35" if that is empty. Example: a value of "0" with an empty
     * statistical gives "35". queryAccount runs first in every case, so initDatabase must already
     * have been called.
     */
    public static String getStatisticsNo(Context context) {
        String defaultTag = String.valueOf(35);
        String statistical = queryAccount().getStatistical();
        if (TextUtils.isEmpty(statistical)) {
            statistical = defaultTag;
        }

        String cpAnalytics = DateUtil.getValue(context, "BM_CP_ANALYTICS");
        Log.i("janus_test", "getStatisticsNo: " + cpAnalytics);
        if (!TextUtils.isEmpty(cpAnalytics) && !cpAnalytics.equals("0")) {
            return DateUtil.getValue(context, "BM_CP_ANALYTICS");
        }

        return statistical;
    }

}
