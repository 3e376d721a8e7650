/*
 * Bridges the aggregation SDK (ASCSDK) to XPlatform. initSDK builds an XConfig from the
 * aggregation params and reports the init outcome back through ASCSDK.onResult. login only reads
 * the user already held by DataManager, so it reports failure unless a login has been stored there
 * first. exitSDK hands the ASCSDK activity to XPlatform's exit flow.
 */
package com.sollaza.sdk;

import android.app.Activity;

import com.xxx.sdk.XConfig;
import com.xxx.sdk.XPlatform;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.ILogoutListener;
import com.xxx.sdk.listener.ISDKExitListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.service.DataManager;

/**
 * 聚合SDK适配：用聚合SDK的参数初始化XSDK，并把结果报给聚合SDK
 */
public class XSDK {

	private static XSDK instance;

	public static XSDK getInstance() {
		if (instance == null) {
			instance = new XSDK();
		}
		return instance;
	}

	/**
	 * XSDK_LANDSCAPE goes through Boolean.parseBoolean, so anything other than "true" (ignoring
	 * case) gives false. The logout listener only logs.
	 */
	public void initSDK(SDKParams params) {
		XConfig cfg = new XConfig(params.getString("XSDK_APPID"), params.getString("XSDK_APPKEY"),
				Boolean.parseBoolean(params.getString("XSDK_LANDSCAPE")));
		XPlatform.getInstance().init(ASCSDK.getInstance().getContext(), cfg, new ISDKListener() {
			@Override
			public void onSuccess() {
				ASCSDK.getInstance().onResult(ASCSDK.CODE_INIT_SUCCESS, "init success");
			}

			@Override
			public void onFailed(int code) {
				ASCSDK.getInstance().onResult(ASCSDK.CODE_INIT_FAIL, "init failed:" + code);
			}
		}, new ILogoutListener() {
			@Override
			public void onLogout() {
				Log.d(Constants.TAG, "logout");
			}
		});
	}

	public void login() {
		SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
		if (user == null) {
			ASCSDK.getInstance().onResult(ASCSDK.CODE_LOGIN_FAIL, "not logined");
		} else {
			ASCSDK.getInstance().onLoginResult(user.getId(), user.getToken());
		}
	}

	/**
	 * The activity is finished only when XPlatform calls onExit, so if that callback never comes
	 * the game keeps running.
	 */
	public void exitSDK() {
		final Activity activity = ASCSDK.getInstance().getContext();
		XPlatform.getInstance().exit(activity, new ISDKExitListener() {
			@Override
			public void onExit() {
				activity.finish();
			}
		});
	}
}
