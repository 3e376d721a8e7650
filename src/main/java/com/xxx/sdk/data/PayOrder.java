/*
 * Game-side order that callers fill through setters and serialize with toJSON into a flat object
 * whose keys match the field names. price is an int number of fen, so 6 yuan is 600. Only the
 * product id, name and description have getters; every other field is read back only through
 * toJSON.
 */
package com.xxx.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏订单，price单位为分
 */
public class PayOrder {
	private String productID;
	private String productName;
	private String productDesc;
	private int price;
	private String roleID;
	private String roleName;
	private String roleLevel;
	private String serverID;
	private String serverName;
	private String vip;
	private String extra;
	private String payNotifyUrl;

	/**
	 * JSONObject.put with a null value removes the key, so unset string fields are absent from the
	 * result. price is always present and is 0 if it was never set.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("productID", productID);
		json.put("productName", productName);
		json.put("productDesc", productDesc);
		json.put("price", price);
		json.put("roleID", roleID);
		json.put("roleName", roleName);
		json.put("roleLevel", roleLevel);
		json.put("serverID", serverID);
		json.put("serverName", serverName);
		json.put("vip", vip);
		json.put("extra", extra);
		json.put("payNotifyUrl", payNotifyUrl);
		return json;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setPayNotifyUrl(String payNotifyUrl) {
		this.payNotifyUrl = payNotifyUrl;
	}
}
