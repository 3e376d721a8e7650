/*
 * Wraps PackageManager and ActivityManager queries about installed packages, APK files and
 * foreground state, and installs an APK bundled in assets. installApk first copies the asset into
 * the app's files directory with copyApkFromAssets, then starts the system installer on the copy.
 * The version checks compare versionCode values, and a lookup that fails returns 0.
 */
package com.xxx.sdk.core.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class ApkHelper {
	/**
	 * 判断相同版本的apk 是否已安装
	 * 
	 * @param context
	 * @param pname
	 * @param versionCode
	 * @return
	 */
	public static boolean isApkSameVersionInstalled(Context context, String pname, int versionCode) {
		// Returns true only when the package is installed and its versionCode is at least the one
		// asked for. For example, asking for 5 with 7 installed gives true, while asking for 8
		// gives false. A requested code of 0 or less always gives false.
		boolean isInstalled = isApkInstalled(context, pname);
		if (isInstalled) {
			if (versionCode > 0) {
				int currCode = getVersionCode(context, pname);
				if (versionCode > currCode)
					return false;
				else
					return true;
			} else
				return false;
		} else {
			return false;
		}
	}

	/**
	 * 判断指定包名的apk是否安装了
	 * 
	 * @param context
	 * @param pname
	 * @return
	 */
	public static boolean isApkInstalled(Context context, String pname) {
		if (!TextUtils.isEmpty(pname)) {
			try {
				// A missing package throws NameNotFoundException, which becomes false. An empty
				// name never reaches the lookup.
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pname,
						PackageManager.GET_ACTIVITIES);
				if (appInfo == null)
					return false;

			} catch (NameNotFoundException e) {
				return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * 判断当前应用是否在后台
	 * 
	 * @param context
	 * @return
	 */
	@Deprecated
	public static boolean isBackground(Context context) {

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		// Only the first process named like this package is checked, and only
		// IMPORTANCE_BACKGROUND counts as background. A null list or no matching process gives
		// false.
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					Log.i("ApkHelper", "backgroud:" + appProcess.processName);
					return true;
				} else {
					Log.i("ApkHelper", "foreground:" + appProcess.processName);
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * 判断自己的Activity是否在栈顶
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isSelfTop(Context context) {
		String pName = getTopActivityPackName(context);
		if (TextUtils.isEmpty(pName))
			return false;

		return pName.equals(context.getPackageName());
	}

	public static String getTopActivityPackName(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one task, the one on top, and returns the package of its top activity,
		// or null when the list is null.
		List<RunningTaskInfo> rList = activityManager.getRunningTasks(1);
		if (rList != null) {
			return rList.get(0).topActivity.getPackageName();
		}
		return null;
	}

	/**
	 * 获取文件版本
	 * 
	 * @param context
	 * @param path    文件绝对路径
	 * @return
	 */
	public static int getVersionCodeFromApk(Context context, String path) {
		if (!TextUtils.isEmpty(path)) {
			PackageManager pm = context.getPackageManager();
			// Parses the archive file without installing it. An empty path or an unparsable file
			// gives 0.
			PackageInfo pinfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			if (pinfo != null)
				return pinfo.versionCode;
		}

		return 0;
	}

	/**
	 * 获取指定包名的安装版本
	 * 
	 * @param context
	 * @param pname
	 * @return
	 */
	public static int getVersionCode(Context context, String pname) {
		if (!TextUtils.isEmpty(pname)) {
			try {
				PackageManager pm = context.getPackageManager();
				// Returns 0 when the package is not installed, after printing the stack trace.
				// With a positive requested code, isApkSameVersionInstalled then answers false.
				PackageInfo pinfo = pm.getPackageInfo(pname, PackageManager.GET_CONFIGURATIONS);
				if (pinfo != null)
					return pinfo.versionCode;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	// 安装自带apk
	public static boolean installApk(Context context, String name) {
		// The APK is copied under its asset name into the app's private files directory before the
		// installer is launched.
		String apkPath = context.getFilesDir().getAbsolutePath();
		boolean res = copyApkFromAssets(context, name, apkPath);
		if (!res) {
			Log.e("ApkHelper", "copy apk " + name + " failed");
			return false;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required because the context passed in need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File apk = new File(apkPath, name);
		Uri uri = Uri.fromFile(apk);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".xsdk.fileprovider", apk);
		} else {
			apk.setReadable(true, false);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
		// true means only that the installer was started, not that the install finished.
		return true;
	}

	public static boolean copyApkFromAssets(Context context, String fileName, String path) {
		boolean copyIsFinish = false;
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}

			// An existing target is overwritten, since FileOutputStream truncates it on open.
			File target = new File(path, fileName);
			if (!target.exists()) {
				target.createNewFile();
			}

			try (InputStream is = context.getAssets().open(fileName);
					FileOutputStream fos = new FileOutputStream(target)) {
				// Copies in 1 KB chunks until read returns -1 at the end of the stream, and
				// try-with-resources closes both streams.
				byte[] temps = new byte[1024];
				int i = 0;
				while ((i = is.read(temps)) > 0) {
					fos.write(temps, 0, i);
				}
			}
			copyIsFinish = true;

		} catch (Exception e) {
			// Any failure while creating the directory or file, opening the asset or copying makes
			// the method return false.
			copyIsFinish = false;
			e.printStackTrace();
		}
		return copyIsFinish;
	}

	@SuppressLint("NewApi")
	public static boolean setImageAlpha(ImageButton bt, int alpha) {
		if (bt == null)
			return false;
		// ImageButton.setImageAlpha exists only from API 16; below that the alpha is left
		// unchanged. The method still returns true, and false only for a null button.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			bt.setImageAlpha(alpha);
		}

		return true;

	}
}
