/*
 * Builds signed requests to the game server for SDK initialization, real-name authentication and
 * device-account login. Each method reads the app id and key from SdkManager's config and fills a
 * parameter map. It then adds an MD5 signature keyed with the app key and posts the map from a
 * background thread through GUtils.runInThread. The HttpClient listener parses the JSON "code"
 * field and calls the caller's listener directly, with no switch to the UI thread; SdkManager does
 * that switch itself. SdkManager's config must be loaded before any of these methods runs.
 */
package com.xxx.sdk.service;

import android.app.Activity;
import android.os.Build;

import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.ServerStateCode;
import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.http.IHttpClientListener;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKLoginListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginManager {

	/**
	 * Created on the first getInstance call, without locking.
	 */
	private static LoginManager instance;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/**
	 * 初始化
	 */
	public void init(final Activity context, final ISDKListener listener) {
		// Any exception while building the request, such as a config that is not loaded yet, is
		// reported as code 3 rather than thrown.
		try {
			final String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
			final String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
			final Map<String, String> params = new HashMap<String, String>();
			params.put("gameAppId", appID);
			params.put("deviceID", GUtils.getUniDeviceID(context));
			params.put("macAddr", GUtils.getMacAddress(context));
			params.put("deviceType", Build.MODEL);
			params.put("osType", "1");
			params.put("dpi", GUtils.getScreenDpi(context));
			params.put("time", System.currentTimeMillis() + "");
			params.put("location", "unknown");
			// The sign is computed before "sign" is put, so it covers every other parameter; a
			// parameter added after this line would be sent unsigned.
			String sign = GUtils.md5Sign(params, appKey);
			params.put("sign", sign);
			Log.d(Constants.TAG, "init device id:" + params.get("deviceID"));
			GUtils.runInThread(new Runnable() {

				@Override
				public void run() {
					HttpClient.getInstance().post(Constants.getURL(Constants.FUC_INIT), params, new IHttpClientListener() {

						@Override
						public void onFail() {
							// A transport failure maps to code 4, the same code as a non-success
							// server reply.
							listener.onFailed(4);
						}

						@Override
						public void onSuccess(String content) {
							try {
								Log.d(Constants.TAG, "init result:" + content);
								final JSONObject json = new JSONObject(content);
								final int code = json.getInt("code");
								// Only a success code applies the server's "config" object. An
								// exception while applying it, or thrown from the caller's
								// onSuccess, reports 3; a parse failure reports 4.
								if (code == ServerStateCode.SUCCESS) {
									// 正常返回
									try {
										SdkManager.getInstance().getSdkConfig().fromServerJson(json.optJSONObject("config"));
										listener.onSuccess();
									} catch (Exception e) {
										listener.onFailed(3);
										e.printStackTrace();
									}
								} else {
									listener.onFailed(4);
								}
							} catch (Exception e) {
								Log.e(Constants.TAG, "init failed:", e);
								listener.onFailed(4);
							}
						}
					});
				}
			});
		} catch (Exception e) {
			listener.onFailed(3);
			Log.e(Constants.TAG, e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * 实名认证
	 */
	public void auth(String realname, String identifyId, String typeName, String name, final ISDKListener listener) {
		// Auth needs a logged-in user because the request carries that user's id and access token;
		// without one it fails with 4 and sends nothing.
		final SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
		if (user == null) {
			Log.e(Constants.TAG, "user not login. auth failed");
			listener.onFailed(4);
		} else {
			final String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
			final String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
			final Map<String, String> params = new HashMap<String, String>();
			params.put("uid", user.getId());// 游戏用户ID
			params.put("gameAppId", appID);// 游戏ID
			params.put("accessToken", user.getToken());// 认证token
			params.put("realName", realname);// 姓名
			params.put("idCardNo", identifyId);// 身份证
			String sign = GUtils.md5Sign(params, appKey);
			params.put("sign", sign);
			GUtils.runInThread(new Runnable() {

				@Override
				public void run() {
					HttpClient.getInstance().post(Constants.getURL(Constants.FUC_REALNAME_AUTH), params, new IHttpClientListener() {

						@Override
						public void onFail() {
							listener.onFailed(4);
						}

						@Override
						public void onSuccess(String content) {
							try {
								Log.d(Constants.TAG, "auth result:" + content);
								JSONObject json = new JSONObject(content);
								int code = json.getInt("code");

								switch (code) {
								case ServerStateCode.SUCCESS:
									// Success also sets SdkManager's real-name flag before
									// notifying the listener.
									SdkManager.getInstance().setRealnameAuth(true);
									listener.onSuccess();
									break;
								default:
									listener.onFailed(4);
									break;
								}
							} catch (Exception e) {
								Log.e(Constants.TAG, "auth:", e);
								// An unparseable response reports 2 here, while init reports 4 for
								// the same case.
								listener.onFailed(2);
							}
						}
					});
				}
			});
		}

	}

	/**
	 * 使用临时账号登陆
	 */
	public void loginOrRegister(Activity context, final ISDKLoginListener listener) {
		final String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
		final String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
		String curTime = System.currentTimeMillis() + "";
		String tempUID = GUtils.getTempUID(context);
		final Map<String, String> params = new HashMap<String, String>();
		// Logs in as a REGISTER_DEVICE account, with the temporary UID as the name and an empty
		// password.
		params.put("type", ServerStateCode.REGISTER_DEVICE); // 账号类型
		params.put("name", tempUID);// 账号
		params.put("passport", "");// 密码
		params.put("gameAppId", appID);
		params.put("extra", "");// 额外信息
		params.put("time", curTime);// 时间
		// The sub-channel is an explicitly set id, else the manifest meta-data value, else 0.
		params.put("subChannelID", SdkManager.getInstance().getSubChannelID(context) + "");// 子渠道号
		String sign = GUtils.md5Sign(params, appKey);
		params.put("sign", sign);
		GUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				HttpClient http = HttpClient.getInstance();
				http.post(Constants.getURL(Constants.FUC_REGISTER), params, new IHttpClientListener() {

					@Override
					public void onFail() {
						listener.onFailed(1, "登陆失败");
					}

					@Override
					public void onSuccess(String content) {
						try {
							Log.d(Constants.TAG, "login with temp uid result json:" + content);
							JSONObject json = new JSONObject(content);
							int code = json.getInt("code");
							switch (code) {
							case ServerStateCode.SUCCESS:
								// realName counts as set only when the key exists, is not the text
								// "null" (what getString gives for a JSON null) and is non-empty;
								// for example a missing key or {"realName":""} both clear the
								// flag.
								if (json.has("realName") && !json.getString("realName").equals("null")) {
									if (json.getString("realName").length() > 0) {
										SdkManager.getInstance().setRealnameAuth(true);
									} else {
										SdkManager.getInstance().setRealnameAuth(false);
									}
								} else {
									SdkManager.getInstance().setRealnameAuth(false);
								}
								// id, name and accessToken are required; if one is missing,
								// getString throws and the failure is reported as code 2.
								listener.onSuccess(json.getString("id"), json.getString("name"), json.getString("accessToken"));
								break;
							default:
								// A server failure passes on the server's "reason" text, or an
								// empty string when that field is absent.
								listener.onFailed(1, json.optString("reason"));
								break;
							}
						} catch (Exception e) {
							Log.e(Constants.TAG, "login with temp id:", e);
							listener.onFailed(2, "登陆异常");
						}
					}
				});
			}
		});
	}
}
