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

	public static void putValue(Context paramContext, String paramString,
			Object paramObject) {
		if (ContextChecks.isValid(paramContext)) {
			SharedPreferences localSharedPreferences = paramContext
					.getSharedPreferences("com.torvenix.sdk.bmsdk_users"
							+ DeviceConstants.storeSuffix, 0);
			SharedPreferences.Editor localEditor = localSharedPreferences
					.edit();
			if ((paramObject instanceof String))
				localEditor.putString(paramString, paramObject.toString());
			else if ((paramObject instanceof Boolean))
				localEditor.putBoolean(paramString, ((Boolean) paramObject)
						.booleanValue());
			else if ((paramObject instanceof Integer))
				localEditor.putInt(paramString, ((Integer) paramObject)
						.intValue());
			else if ((paramObject instanceof Long))
				localEditor
						.putLong(paramString, ((Long) paramObject).longValue());
			else if ((paramObject instanceof Float))
				localEditor.putFloat(paramString, ((Float) paramObject)
						.floatValue());
			localEditor.commit();
		}
	}

	public static boolean hasKey(Context paramContext, String paramString) {
		if (ContextChecks.isValid(paramContext)) {
			SharedPreferences localSharedPreferences = paramContext
					.getSharedPreferences("com.torvenix.sdk.bmsdk_users"
							+ DeviceConstants.storeSuffix, 0);
			return localSharedPreferences.contains(paramString);
		}
		return false;
	}

	public static void removeValue(Context paramContext, String paramString) {
		if (ContextChecks.isValid(paramContext)) {
			SharedPreferences localSharedPreferences = paramContext
					.getSharedPreferences("com.torvenix.sdk.bmsdk_users"
							+ DeviceConstants.storeSuffix, 0);
			localSharedPreferences.edit().remove(paramString).commit();
		}
	}

	public static String getString2(Context paramContext, String paramString) {
		String str = null;
		if (ContextChecks.isValid(paramContext)) {
			SharedPreferences localSharedPreferences = paramContext
					.getSharedPreferences("com.torvenix.sdk.bmsdk_users"
							+ DeviceConstants.storeSuffix, 0);
			str = localSharedPreferences.getString(paramString, "unknown");
		}
		return str;
	}

	public static String getStringWithDefault(Context paramContext,
			String paramString1, String paramString2) {
		String str = null;
		if (ContextChecks.isValid(paramContext)) {
			SharedPreferences localSharedPreferences = paramContext
					.getSharedPreferences("com.torvenix.sdk.bmsdk_users"
							+ DeviceConstants.storeSuffix, 0);
			str = localSharedPreferences.getString(paramString1, paramString2);
		}
		return str;
	}

	public static boolean getBoolean2(Context paramContext, String paramString) {
		boolean bRet = false;
		if (ContextChecks.isValid(paramContext)) {
			SharedPreferences localSharedPreferences = paramContext
					.getSharedPreferences("com.torvenix.sdk.bmsdk_users"
							+ DeviceConstants.storeSuffix, 0);
			bRet = localSharedPreferences.getBoolean(paramString, false);
		}
		return bRet;
	}

	public static int getInt2(Context paramContext, String paramString) {
		int iRet = 0;
		if (ContextChecks.isValid(paramContext)) {
			SharedPreferences localSharedPreferences = paramContext
					.getSharedPreferences("com.torvenix.sdk.bmsdk_users"
							+ DeviceConstants.storeSuffix, 0);
			iRet = localSharedPreferences.getInt(paramString, 0);
		}
		return iRet;
	}

	public static long getLong2(Context paramContext, String paramString) {
		long bRet = 0L;
		if (ContextChecks.isValid(paramContext)) {
			SharedPreferences localSharedPreferences = paramContext
					.getSharedPreferences("com.torvenix.sdk.bmsdk_users"
							+ DeviceConstants.storeSuffix, 0);
			bRet = localSharedPreferences.getLong(paramString, 0L);
		}
		return bRet;
	}

	public static boolean hasNonEmptyString(Context paramContext,
			String paramString) {
		boolean bool = false;
		if (ContextChecks.isValid(paramContext)) {
			SharedPreferences localSharedPreferences = paramContext
					.getSharedPreferences("com.torvenix.sdk.bmsdk_users"
							+ DeviceConstants.storeSuffix, 0);
			if ((localSharedPreferences.contains(paramString))
					&& (localSharedPreferences.getString(paramString, "").length() != 0))
				bool = true;
		}
		return bool;
	}

	public static List<Account> getAllEntries(Context paramContext) {
		if (ContextChecks.isValid(paramContext)) {
			SharedPreferences localSharedPreferences = paramContext
					.getSharedPreferences("com.torvenix.sdk.bmsdk_users"
							+ DeviceConstants.storeSuffix, 0);
			List localObject = new ArrayList();
			try {
				Map localMap = localSharedPreferences.getAll();
				for (String str : (Set<String>) localMap.keySet()) {
					if (!(localMap.get(str) instanceof String)) continue; // putValue 写入的非账号项（如 userId）
					Account request = new Account();
					request.setUsername(StringUtils.decode(str));
					request.setPassword(StringUtils.decode(localMap.get(str).toString()));
					localObject.add(request);
				}
			} catch (Exception localException) {
			}
			return localObject;
		}
		return null;
	}

	public static void putEncodedString(Context paramContext, String paramString1, String paramString2) {
		if (ContextChecks.isValid(paramContext)) {
			SharedPreferences localSharedPreferences = paramContext
					.getSharedPreferences("com.torvenix.sdk.bmsdk_users"
							+ DeviceConstants.storeSuffix, 0);
			localSharedPreferences
					.edit()
					.putString(StringUtils.encode(paramString1),
							StringUtils.encode(paramString2)).commit();
		}
	}

	public static void removeEncodedString(Context paramContext, String paramString) {
		if (ContextChecks.isValid(paramContext)) {
			SharedPreferences localSharedPreferences = paramContext
					.getSharedPreferences("com.torvenix.sdk.bmsdk_users"
							+ DeviceConstants.storeSuffix, 0);
			localSharedPreferences.edit()
					.remove(StringUtils.encode(paramString)).commit();
		}
	}

}
