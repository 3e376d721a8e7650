/*
 * Static helpers for manifest meta-data, network and device queries, parameter signing and
 * sorting, and a persisted temporary user id. getUniDeviceID falls back to getTempUID, which saves
 * its id through StoreUtils so that later calls return the same value.
 */
package com.xxx.sdk.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GUtils {

	private static final String SKEY_TEMP_UID = "x_temp_uid";

	/**
	 * Reads the manifest meta-data value under key and returns it as a string. Returns null when
	 * the key is absent or the lookup throws.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(key) != null) {
				return String.valueOf(info.metaData.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getUniDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return TextUtils.isEmpty(id) ? getTempUID(context) : id;
	}

	/**
	 * Returns an empty string, never null, when Wi-Fi info is unavailable or the lookup throws.
	 */
	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getScreenDpi(Context context) {
		return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
	}

	/**
	 * 签名：按map的顺序拼接key=value&，末尾接appKey，取md5
	 */
	public static String md5Sign(Map<String, String> params, String appKey) {
		// For example, {a=1, b=2} with appKey k signs "a=1&b=2&k". The order follows the map's
		// iteration, so a map without a fixed order can give different strings for the same
		// contents.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append(appKey);
		return EncryptUtils.md5(sb.toString());
	}

	public static void runInThread(Runnable runnable) {
		new Thread(runnable, "XSDK-worker").start();
	}

	/**
	 * 本机的临时账号名，首次生成后保存
	 */
	public static String getTempUID(Context context) {
		String uid = StoreUtils.getString(context, SKEY_TEMP_UID, null);
		if (TextUtils.isEmpty(uid)) {
			// The id is "t" followed by the first 16 hex digits of a random UUID with the dashes
			// removed, 17 characters in all.
			uid = "t" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			StoreUtils.putString(context, SKEY_TEMP_UID, uid);
		}
		return uid;
	}

	/**
	 * 按key排序拼接key=value，以sep分隔；ignoreEmpty为true时空值不参与
	 */
	public static String generateUrlSortedParamString(Map<String, String> params, String sep, boolean ignoreEmpty) {
		// With sep "&", {b=2, a=1, c=""} gives "a=1&b=2" when ignoreEmpty is true and "a=1&b=2&c="
		// when it is false. A null value is written as "null" unless ignoreEmpty skips it.
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			String value = params.get(key);
			if (ignoreEmpty && TextUtils.isEmpty(value)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(sep);
			}
			sb.append(key).append('=').append(value);
		}
		return sb.toString();
	}
}
