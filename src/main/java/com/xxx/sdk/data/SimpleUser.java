/*
 * Immutable record of a logged-in account. Only id and token have getters, while toJSON writes all
 * five fields, password included, and DataManager.addLoginedUser stores that JSON. Null fields are
 * left out of the JSON.
 */
package com.xxx.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已登录用户
 */
public class SimpleUser {
	private String id;
	private String type;
	private String name;
	private String password;
	private String token;

	public SimpleUser(String id, String type, String name, String password, String token) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.password = password;
		this.token = token;
	}

	public String getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("type", type);
		json.put("name", name);
		json.put("password", password);
		json.put("token", token);
		return json;
	}
}
