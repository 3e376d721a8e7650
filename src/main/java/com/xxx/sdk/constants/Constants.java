/*
 * Collects fixed names for the pay plugin, a local storage key, the log tag, payment source flags
 * and server paths. getURL joins one of those paths onto the base URL of the config held by
 * SdkManager.
 */
package com.xxx.sdk.constants;

import com.xxx.sdk.service.SdkManager;

public class Constants {
	public static final String PAY_PLUGIN_PNAME = "com.tencent.tmgp.lyxg";
	public static final String PAY_PLUGIN_APKNAME = "XSDKPayPlugin.apk";
	public static final String PAY_PLUGIN_ACTIVITY = "com.xxx.sdk.plugin.activities.SimplePayActivity";
	public static final String PAY_PLUGIN_WEBACTIVITY = "com.xxx.sdk.plugin.activities.PayForWebActivity";
	public static final String PAY_PLUGIN_INSTALL_PATH = "/yijia_paytend_wx/pay_apk";
	public static final String SKEY_USER = "plocal_users";
	public static final String TAG = "XSDK";
	/**
	 * Payment sources are single-bit values: 1 for app and 2 for web.
	 */
	public static final int PAY_SOURCE_APP = 0x1;
	public static final int PAY_SOURCE_WEB = 0x2;
	public static final String FUC_USER_CENTER = "/m_usercenter.html";
	public static final String FUC_GIFT_CENTER = "/m_gift.html";
	public static final String FUC_INIT = "/user/init";
	public static final String FUC_REGISTER = "/user/register";
	public static final String FUC_REALNAME_AUTH = "/user/real";
	public static final String FUC_GET_ORDER = "/order/create";
	/**
	 * Reads the base URL at call time and appends the path as-is, so getURL(FUC_INIT) yields that
	 * base followed by "/user/init". A base ending in a slash would give a double slash.
	 */
	public static String getURL(String type) {
		return SdkManager.getInstance().getSdkConfig().getBaseUrl() + type;
	}
}
