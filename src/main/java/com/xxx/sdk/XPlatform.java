/*
 * Gives the host game one entry point to the SDK, and nearly every call is forwarded unchanged to
 * the SdkManager singleton. The one exception is permission results, which go to
 * GlobalRequestFactory. init hands SdkManager the config and the login and logout listeners. The
 * application and activity hooks take the host's matching lifecycle callbacks and pass them on.
 */
package com.xxx.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.listener.ILogoutListener;
import com.xxx.sdk.listener.ISDKExitListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.GlobalRequestFactory;

public class XPlatform {
	private static XPlatform instance;

	/**
	 * Created on the first call and reused afterwards. XPlatform holds no state of its own, so the
	 * instance only serves as a handle to the static forwarding.
	 */
	public static XPlatform getInstance() {
		if (instance == null) {
			instance = new XPlatform();
		}
		return instance;
	}

	public void init(Activity context, XConfig sdkConfig, ISDKListener loginListener,
			ILogoutListener logoutListener) {
		SdkManager.getInstance().init(context, sdkConfig, loginListener, logoutListener);

	}

	public void pay(Activity context, PayOrder order, ISDKPayListener listener) {
		SdkManager.getInstance().pay(context, order, listener);
	}

	public void exit(Activity activity, ISDKExitListener listener) {
		SdkManager.getInstance().exit(activity, listener);
	}

	public void onApplicationCreate(Application application) {
		SdkManager.getInstance().onApplicationCreate(application);
	}

	public void onApplicationTerminate() {
		SdkManager.getInstance().onApplicationTerminate();
	}

	public void destroy() {
		SdkManager.getInstance().destroy();
	}

	/**
	 * Unlike the other hooks, permission results are routed to GlobalRequestFactory, not
	 * SdkManager.
	 */
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		GlobalRequestFactory.getInstance().onRequestPermissionsResult(activity, requestCode, permissions,
				grantResults);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Only the request code, result code and data reach SdkManager; the activity argument is
		// not passed on.
		SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

}
