/*
 * Looks up resources of the host package by names written as "R.type.name". For example,
 * "R.string.x_cancel" is split on dots into type string and name x_cancel and passed to
 * getIdentifier. The other methods feed that id to getString, findViewById, a short Toast, or
 * Properties.load from a raw resource.
 */
package com.xxx.sdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.io.InputStream;
import java.util.Properties;

/**
 * 按"R.type.name"查找资源
 */
public class ResourceUtils {

	/**
	 * A name with fewer than three dot-separated parts throws ArrayIndexOutOfBoundsException, and
	 * an unknown name yields id 0.
	 */
	public static int getResourceID(Context context, String name) {
		String[] parts = name.split("\\.");
		return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
	}

	public static String getString(Context context, String name) {
		return context.getString(getResourceID(context, name));
	}

	public static View getView(Activity activity, String name) {
		return activity.findViewById(getResourceID(activity, name));
	}

	public static void showTip(Context context, String name) {
		Toast.makeText(context, getString(context, name), Toast.LENGTH_SHORT).show();
	}

	public static Properties getProperties(Context context, String name) throws Exception {
		Properties props = new Properties();
		InputStream in = context.getResources().openRawResource(getResourceID(context, name));
		try {
			props.load(in);
		} finally {
			in.close();
		}
		return props;
	}
}
