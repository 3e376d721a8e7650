/*
 * Payment order parsed from a JSON string. fromJSON fills every field from the key of the same
 * name and returns this, so it can be chained after new. Besides the game fields it carries the
 * account uid and token, a remaining coin count and a sub-channel id. Only leftCoin can be changed
 * after parsing.
 */
package com.xxx.sdk.plugin.data;

import org.json.JSONObject;

/**
 * 支付订单，由SDK传入的payData构建
 */
public class PayOrder {
    private String uid;
    private String token;
    private int leftCoin;
    private int subChannelID;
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
     * Missing keys become "" for strings and 0 for ints through optString and optInt. For example,
     * {"price":600} leaves productID as "" and sets price to 600, and a quoted "600" is converted
     * to 600 as well. Only the JSONObject constructor can throw here, so invalid JSON is printed
     * and the object is returned unchanged, with null strings and 0 ints if it is new.
     */
    public PayOrder fromJSON(String jstr) {
        try {
            JSONObject json = new JSONObject(jstr);
            uid = json.optString("uid");
            token = json.optString("token");
            leftCoin = json.optInt("leftCoin");
            subChannelID = json.optInt("subChannelID");
            productID = json.optString("productID");
            productName = json.optString("productName");
            productDesc = json.optString("productDesc");
            price = json.optInt("price");
            roleID = json.optString("roleID");
            roleName = json.optString("roleName");
            roleLevel = json.optString("roleLevel");
            serverID = json.optString("serverID");
            serverName = json.optString("serverName");
            vip = json.optString("vip");
            extra = json.optString("extra");
            payNotifyUrl = json.optString("payNotifyUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public int getLeftCoin() {
        return leftCoin;
    }

    public void setLeftCoin(int leftCoin) {
        this.leftCoin = leftCoin;
    }

    public int getSubChannelID() {
        return subChannelID;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public int getPrice() {
        return price;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getVip() {
        return vip;
    }

    public String getExtra() {
        return extra;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }
}
