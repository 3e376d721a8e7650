/*
 * Keeps session state and a stored account list. The current user and coin count live only in this
 * singleton and are lost with the process. addLoginedUser rewrites a JSON array stored under
 * Constants.SKEY_USER through StoreUtils.
 */
package com.xxx.sdk.service;

import android.content.Context;

import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.core.utils.StoreUtils;
import com.xxx.sdk.data.SimpleUser;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 当前用户、本地保存的已登录用户和X币数量
 */
public class DataManager {

	private static DataManager instance;

	private SimpleUser currUser;

	private int coinNum;

	public static DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	public SimpleUser getCurrLoginedUser() {
		return currUser;
	}

	public void setCurrLoginedUser(String id, String type, String name, String password, String token) {
		currUser = new SimpleUser(id, type, name, password, token);
	}

	/**
	 * 保存已登录用户，同一id只保留最新一条；first为true时放在列表最前
	 */
	public void addLoginedUser(Context context, String id, String type, String name, String password, String token,
			boolean first) throws JSONException {
		JSONArray old = new JSONArray(StoreUtils.getString(context, Constants.SKEY_USER, "[]"));
		JSONArray users = new JSONArray();
		SimpleUser user = new SimpleUser(id, type, name, password, token);
		// For example, with [A, B, C] stored, saving B again gives [B', A, C] when first is true
		// and [A, C, B'] when it is false. Any old entry with the same id is dropped and the
		// others keep their order. A null id throws NullPointerException once any entries are
		// stored.
		if (first) {
			users.put(user.toJSON());
		}
		for (int i = 0; i < old.length(); i++) {
			if (!id.equals(old.getJSONObject(i).optString("id"))) {
				users.put(old.getJSONObject(i));
			}
		}
		if (!first) {
			users.put(user.toJSON());
		}
		StoreUtils.putString(context, Constants.SKEY_USER, users.toString());
	}

	public int getCoinNum() {
		return coinNum;
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;
	}
}
