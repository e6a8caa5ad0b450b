/*
 * Wraps one private preferences file, named by PREFS_NAME plus DeviceConstants.storeSuffix, that
 * holds both plain typed values and username/password pairs. Every method first passes the context
 * to ContextChecks.isValid, and when it is rejected it does nothing or returns null, false or 0.
 * putEncodedString writes account pairs with both key and value run through StringUtils.encode,
 * and getAllEntries reads them back by decoding every String-valued entry. Writes use commit,
 * which blocks until the file is saved.
 */
package com.torvenix.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvenix.sdk.device.Account;
import com.torvenix.sdk.utils.ContextChecks;
import com.torvenix.sdk.utils.DeviceConstants;
import com.torvenix.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserStorage {
	private static final String PREFS_NAME = "com.torvenix.sdk.bmsdk_users";
	private static final String KEY_TOKEN = "userToken";
	private static final String KEY_NAME = "userName";
	private static final String KEY_PASSWORD = "userPassword";
	private static final String KEY_EXPIRES = "userExpires";

	private static final String KEY_INIT_TIME = "userInitTime";

	public static void putValue(Context context, String key,
			Object value) {
		if (ContextChecks.isValid(context)) {
			SharedPreferences prefs = context
					.getSharedPreferences(PREFS_NAME + DeviceConstants.storeSuffix, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs
					.edit();
			// Only String, Boolean, Integer, Long and Float are stored; any other type, or null,
			// matches no branch and the commit saves nothing new.
			if ((value instanceof String))
				editor.putString(key, value.toString());
			else if ((value instanceof Boolean))
				editor.putBoolean(key, (Boolean) value);
			else if ((value instanceof Integer))
				editor.putInt(key, (Integer) value);
			else if ((value instanceof Long))
				editor
						.putLong(key, (Long) value);
			else if ((value instanceof Float))
				editor.putFloat(key, (Float) value);
			editor.commit();
		}
	}

	public static boolean hasKey(Context context, String key) {
		if (ContextChecks.isValid(context)) {
			SharedPreferences prefs = context
					.getSharedPreferences(PREFS_NAME + DeviceConstants.storeSuffix, Context.MODE_PRIVATE);
			return prefs.contains(key);
		}
		return false;
	}

	public static void removeValue(Context context, String key) {
		if (ContextChecks.isValid(context)) {
			SharedPreferences prefs = context
					.getSharedPreferences(PREFS_NAME + DeviceConstants.storeSuffix, Context.MODE_PRIVATE);
			prefs.edit().remove(key).commit();
		}
	}

	public static String getString(Context context, String key) {
		String value = null;
		if (ContextChecks.isValid(context)) {
			SharedPreferences prefs = context
					.getSharedPreferences(PREFS_NAME + DeviceConstants.storeSuffix, Context.MODE_PRIVATE);
			// A missing key returns "unknown", not null; null comes back only when the context is
			// rejected.
			value = prefs.getString(key, "unknown");
		}
		return value;
	}

	/**
	 * Works like getString, but the caller picks the value returned for a missing key.
	 */
	public static String getStringWithDefault(Context context,
			String key, String defValue) {
		String value = null;
		if (ContextChecks.isValid(context)) {
			SharedPreferences prefs = context
					.getSharedPreferences(PREFS_NAME + DeviceConstants.storeSuffix, Context.MODE_PRIVATE);
			value = prefs.getString(key, defValue);
		}
		return value;
	}

	public static boolean getBoolean(Context context, String key) {
		boolean value = false;
		if (ContextChecks.isValid(context)) {
			SharedPreferences prefs = context
					.getSharedPreferences(PREFS_NAME + DeviceConstants.storeSuffix, Context.MODE_PRIVATE);
			value = prefs.getBoolean(key, false);
		}
		return value;
	}

	public static int getInt(Context context, String key) {
		int value = 0;
		if (ContextChecks.isValid(context)) {
			SharedPreferences prefs = context
					.getSharedPreferences(PREFS_NAME + DeviceConstants.storeSuffix, Context.MODE_PRIVATE);
			value = prefs.getInt(key, 0);
		}
		return value;
	}

	public static long getLong(Context context, String key) {
		long value = 0L;
		if (ContextChecks.isValid(context)) {
			SharedPreferences prefs = context
					.getSharedPreferences(PREFS_NAME + DeviceConstants.storeSuffix, Context.MODE_PRIVATE);
			value = prefs.getLong(key, 0L);
		}
		return value;
	}

	public static boolean hasNonEmptyString(Context context,
			String key) {
		boolean result = false;
		if (ContextChecks.isValid(context)) {
			SharedPreferences prefs = context
					.getSharedPreferences(PREFS_NAME + DeviceConstants.storeSuffix, Context.MODE_PRIVATE);
			// True only for a stored non-empty String, e.g. "abc" gives true, while "" or an
			// absent key gives false.
			if ((prefs.contains(key))
					&& (prefs.getString(key, "").length() != 0))
				result = true;
		}
		return result;
	}

	public static List<Account> getAllEntries(Context context) {
		if (ContextChecks.isValid(context)) {
			SharedPreferences prefs = context
					.getSharedPreferences(PREFS_NAME + DeviceConstants.storeSuffix, Context.MODE_PRIVATE);
			List accounts = new ArrayList();
			// An exception from decoding stops the loop; the accounts added before it are still
			// returned.
			try {
				Map all = prefs.getAll();
				// The whole file is scanned, so every String value is decoded as a password,
				// whatever its key.
				for (String key : (Set<String>) all.keySet()) {
					if (!(all.get(key) instanceof String)) continue; // putValue 写入的非账号项（如 userId）
					Account account = new Account();
					account.setUsername(StringUtils.decode(key));
					account.setPassword(StringUtils.decode(all.get(key).toString()));
					accounts.add(account);
				}
			} catch (Exception e) {
			}
			return accounts;
		}
		// A rejected context gives null rather than an empty list, so callers must check for it.
		return null;
	}

	/**
	 * The stored key is the encoded username, so removeValue with the raw name will not delete
	 * this entry.
	 */
	public static void putEncodedString(Context context, String key, String value) {
		if (ContextChecks.isValid(context)) {
			SharedPreferences prefs = context
					.getSharedPreferences(PREFS_NAME + DeviceConstants.storeSuffix, Context.MODE_PRIVATE);
			prefs
					.edit()
					.putString(StringUtils.encode(key),
							StringUtils.encode(value)).commit();
		}
	}

	/**
	 * Encodes the key the same way as putEncodedString, so passing the raw username finds the
	 * stored entry.
	 */
	public static void removeEncodedString(Context context, String key) {
		if (ContextChecks.isValid(context)) {
			SharedPreferences prefs = context
					.getSharedPreferences(PREFS_NAME + DeviceConstants.storeSuffix, Context.MODE_PRIVATE);
			prefs.edit()
					.remove(StringUtils.encode(key)).commit();
		}
	}

}
