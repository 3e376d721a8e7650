/*
 * Typed get and put wrappers over one private SharedPreferences file, x_sdk_store, which all SDK
 * keys share. Each put opens a new editor and saves with apply, which writes to disk
 * asynchronously. Each get returns def when the key is missing.
 */
package com.xxx.sdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK本地存储
 */
public class StoreUtils {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("x_sdk_store", Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key, int def) {
		return prefs(context).getInt(key, def);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		return prefs(context).getBoolean(key, def);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static String getString(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}
}
