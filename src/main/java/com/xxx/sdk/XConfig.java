/*
 * Holds the app id, app key and orientation passed to XPlatform.init. initFail is true when either
 * the id or the key is null or empty.
 */
package com.xxx.sdk;

import android.text.TextUtils;

/**
 * 游戏配置
 */
public class XConfig {
	private String appId;
	private String appKey;
	private boolean landscape;

	public XConfig(String appId, String appKey, boolean landscape) {
		this.appId = appId;
		this.appKey = appKey;
		this.landscape = landscape;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public boolean initFail() {
		return TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey);
	}
}
