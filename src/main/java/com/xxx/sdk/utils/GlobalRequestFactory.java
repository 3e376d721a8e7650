/*
 * Runtime permission requests keyed by request code. requestPermission calls onSuccess at once if
 * every permission is already granted; otherwise it stores the listener and asks the system. The
 * activity's onRequestPermissionsResult must be forwarded here so that the stored listener is
 * removed and told the outcome. A second pending request with the same code replaces the earlier
 * listener.
 */
package com.xxx.sdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.SparseArray;

/**
 * 运行时权限请求，结果由onRequestPermissionsResult转给等待的监听
 */
public class GlobalRequestFactory {

	public interface IRequestResultListener {
		void onSuccess(int requestCode);

		void onFailed();
	}

	private static GlobalRequestFactory instance;

	private final SparseArray<IRequestResultListener> listeners = new SparseArray<IRequestResultListener>();

	public static GlobalRequestFactory getInstance() {
		if (instance == null) {
			instance = new GlobalRequestFactory();
		}
		return instance;
	}

	public void requestPermission(Activity activity, int requestCode, IRequestResultListener listener,
			String... permissions) {
		boolean granted = true;
		for (String permission : permissions) {
			granted &= activity.checkPermission(permission, Process.myPid(),
					Process.myUid()) == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			listener.onSuccess(requestCode);
		} else {
			listeners.put(requestCode, listener);
			activity.requestPermissions(permissions, requestCode);
		}
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		IRequestResultListener listener = listeners.get(requestCode);
		if (listener == null) {
			return;
		}
		listeners.remove(requestCode);
		// An empty grantResults array counts as failure, so success needs at least one result and
		// every result granted.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			listener.onSuccess(requestCode);
		} else {
			listener.onFailed();
		}
	}
}
