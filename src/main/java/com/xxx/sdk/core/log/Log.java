/*
 * Static logging switch in front of android.util.Log. Messages are dropped until init sets enabled
 * and again after destory clears it; init ignores its Context. Every method passes the message
 * through String.valueOf, so a null message is logged as "null".
 */
package com.xxx.sdk.core.log;

import android.content.Context;

/**
 * SDK日志，init之后输出到android.util.Log，destory之后停止
 */
public class Log {

	private static boolean enabled = false;

	public static void init(Context context) {
		enabled = true;
	}

	public static void destory() {
		enabled = false;
	}

	public static void d(String tag, String msg) {
		if (enabled) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (enabled) {
			android.util.Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (enabled) {
			android.util.Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (enabled) {
			android.util.Log.e(tag, String.valueOf(msg), tr);
		}
	}
}
