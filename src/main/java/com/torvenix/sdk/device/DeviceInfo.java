/*
 * Collects identifiers and environment details of the running device and host app into one object,
 * then serializes them for outgoing data. The constructor calls each static getter once and caches
 * its result in a public field. resourceId and operation are not read from the device and keep
 * their defaults unless a caller assigns them. Most getters swallow failures and substitute a
 * placeholder string. toJson, toJsonWithExtra, toString, toMap and fillMap emit overlapping field
 * sets under differing keys, so a change to one field needs checking in all five.
 */
package com.torvenix.sdk.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.torvenix.sdk.utils.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class DeviceInfo {
	public String imei;// IMEI
	public String imsi;// IMSI
	public String netType;// 网络类型
	public String model;// 型号
	public String osVersion;// android版本
	public String appVersionName;// 应用版本
	public String productVersion = "2.5.0";// 发布版本
	public String mac;// mac
	/**
	 * Every serializer sends this value, and nothing in this class changes it from 1.
	 */
	public int operation = 1;// 后台操作标示
	public String product = "bamen_sdk";// 发布类型
	public String channel;
	//资源ID
	public int resourceId;

	/**
	 * Each getter runs once here, so a later change of network or SIM is not reflected until a new
	 * instance is built.
	 */
	public DeviceInfo(Context context) {
		this.imei = getImei(context);
		this.imsi = getImsi(context);
		this.netType = getNetType(context);
		this.model = getModel();
		this.osVersion = getOsVersion();
		this.appVersionName = getAppVersionName(context);
		this.mac = getMacAddress(context);
		this.channel = getChannel(context);
		this.productVersion = "2.5.0";
	}

	/**
	 * Any exception from the telephony lookup, such as a missing permission, is swallowed; a null
	 * or empty result becomes "unknown".
	 */
	public static String getImei(Context context) {
		String str = null;
		try {
			str = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
		}
		if ((str == null) || (str.length() == 0)) {
			str = "unknown";
		}
		return str;
	}

	/**
	 * Follows the same fallback rule as getImei: an exception, null or empty value gives
	 * "unknown".
	 */
	public static String getImsi(Context context) {
		String str = null;
		try {
			str = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
					.getSubscriberId();
		} catch (Exception e) {
		}
		if ((str == null) || (str.length() == 0)) {
			str = "unknown";
		}
		return str;
	}

	/**
	 * NetworkUtils decides the type string; this wrapper only turns an exception, null or empty
	 * result into "unknown".
	 */
	public static String getNetType(Context context) {
		String str = null;
		try {
			str = NetworkUtils.getNetworkType(context);
		} catch (Exception e) {
		}
		if ((str == null) || (str.length() == 0)) {
			str = "unknown";
		}
		return str;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Starts at "unknown" and resets to it on a null or empty versionName or on any lookup
	 * failure, so the result is never null.
	 */
	public static String getAppVersionName(Context context) {
		String str = "unknown";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			str = packageInfo.versionName;
			if ((str == null) || (str.length() <= 0))
				str = "unknown";
		} catch (Exception e) {
			str = "unknown";
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Returns 0 when the package lookup fails; the constructor does not call it, so no field holds
	 * this value.
	 */
	public static int getAppVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * A failed lookup keeps the initial placeholder, but a null returned by WifiInfo is passed
	 * through unchanged.
	 */
	public static String getMacAddress(Context context) {
		String str = "unkown";
		try {
			WifiInfo wifiInfo = ((WifiManager) context
					.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			str = wifiInfo.getMacAddress();
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * An empty result maps to "default"; readMetaData already returns "default" when the entry
	 * cannot be read.
	 */
	public static String getChannel(Context context) {
		String str = readMetaData(context, "bm_CHANNEL");
		if ((str == null) || (str.length() == 0)) {
			str = "default";
		}
		return str;
	}

	/**
	 * If the key is absent, metaData.get returns null and toString throws, so the catch leaves str
	 * at "default"; a numeric entry such as 101 comes back as "101".
	 */
	private static String readMetaData(Context context, String key) {
		String str = "default";
		if (context != null) {
			PackageManager packageManager = context
					.getPackageManager();
			try {
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if ((applicationInfo != null)
						&& (applicationInfo.metaData != null))
					str = applicationInfo.metaData.get(key)
							.toString();
			} catch (Exception e) {
			}
		}
		return str;
	}

	/**
	 * Nests the same fields as toJson under "stat" and adds one caller pair beside it, e.g. key
	 * "event", val "login" gives {"stat":{...},"event":"login"}; a key of "stat" replaces the
	 * device object, and null is returned if a put throws.
	 */
	public String toJsonWithExtra(String key, String val) {
		JSONObject ext = new JSONObject();
		JSONObject json = new JSONObject();
		String str = null;
		try {
			json.put("imei", imei);
			json.put("imsi", imsi);
			json.put("net_type", netType);
			// The model goes out under "mode" and the OS release under "sdk"; output keys differ
			// from field names.
			json.put("mode", model);
			json.put("sdk", osVersion);
			json.put("productVersion", productVersion);
			json.put("mac", mac);
			json.put("cid", channel);
			json.put("product", product);
			json.put("operation", operation);
			json.put("resourceId", resourceId);
			ext.put("stat", json);
			ext.put(key, val);
			str = ext.toString();
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * Returns null instead of throwing if building the JSON fails; appVersionName is not included.
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		String str = null;
		try {
			json.put("imei", imei);
			json.put("imsi", imsi);
			json.put("net_type", netType);
			json.put("mode", model);
			json.put("sdk", osVersion);
			json.put("productVersion", productVersion);
			json.put("mac", mac);
			json.put("cid", channel);
			json.put("product", product);
			json.put("operation", operation);
			json.put("resourceId", resourceId);
			str =json.toString();
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * Builds a query string starting with '?', e.g.
	 * "?productCode=bamen_sdk&productVersion=2.5.0&...&operation=1"; product is sent as
	 * productCode here.
	 */
	@Override
	public String toString() {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append('?');

		strBuffer.append("productCode").append('=').append(product).append('&');
		strBuffer.append("productVersion").append('=').append(productVersion).append('&');
		strBuffer.append("sdk").append('=').append(osVersion).append('&');
		strBuffer.append("net_type").append('=').append(netType).append('&');
		strBuffer.append("cid").append('=').append(channel).append('&');
		strBuffer.append("imei").append('=').append(imei).append('&');
		strBuffer.append("imsi").append('=').append(imsi).append('&');
		strBuffer.append("model").append('=').append(model).append('&');
		strBuffer.append("mac").append('=').append(mac).append('&');
		strBuffer.append("operation").append('=').append(operation);
		return strBuffer.toString();
	}

	/**
	 * Returns a new map that leaves out imsi, cid and resourceId; numbers are turned into strings
	 * by concatenating with "".
	 */
	public HashMap<String, String> toMap() {
		HashMap paramMap = new HashMap();
		paramMap.put("imei", imei);
		paramMap.put("net_type", netType);
		paramMap.put("mode", model);
		paramMap.put("sdk", osVersion);
		paramMap.put("productVersion", productVersion + "");
		paramMap.put("mac", mac);
		paramMap.put("product", product);
		paramMap.put("operation", operation + "");
		return paramMap;
	}

	/**
	 * Writes into and returns the caller's map, overwriting entries with the same keys; the
	 * product version goes under "version" here instead of "productVersion".
	 */
	public HashMap<String, String> fillMap(HashMap<String, String> map) {
		map.put("imei", imei);
		map.put("net_type", netType);
		map.put("mode", model);
		map.put("sdk", osVersion);
		map.put("version", productVersion + "");
		map.put("mac", mac);
		map.put("product", product);
		map.put("operation", operation + "");
		return map;
	}
}
