/*
 * Holds the pay plugin's settings: app credentials, Alipay sandbox and UnionPay test flags, WeChat
 * merchant data, support contact, the central server base URL and one on/off switch per payment
 * channel. Callers construct it, then call fromJSON to fill it from a JSON string; it returns the
 * same object so construction and parsing can be chained. Most fields also have a setter, so
 * values can be overridden after parsing. The order and query URLs are not stored but derived from
 * baseUrl on each call.
 */
package com.xxx.sdk.plugin.data;

import com.xxx.sdk.core.log.Log;

import org.json.JSONObject;

/**
 * 配置包
 *
 */
public class SdkConfig {
    private String appID;
    private String appKey;
    private boolean isAliSandbox;   // 是否支付宝沙箱测试
    private boolean isUnionTestMode; // 是否是银联测试模式

    private String wxAppID;         // 微信AppID
    private String wxParterID;      // 微信商户ID
    private String wxApiKey;        // 微信API密钥

    private String contactQQ;       // 客服QQ
    private String baseUrl;         // 中心服URL

    private String wxReferUrl;
    /**
     * Only read inside fromJSON, where true forces xcoinOpenState off; it has no getter or setter.
     */
    private boolean singleGame;

    private boolean weixinPayOpenState; // 微信支付开启状态
    private boolean alipayPayOpenState; // 支付宝支付开关状态
    private boolean unionPayOpenState;  // 银联支付开启状态
    private boolean xcoinOpenState;     // X币支付开启状态
    /**
     * Has no setter, so a true wxH5 key in the parsed JSON is the only way to turn it on.
     */
    private boolean wxH5 = false;

    /**
     * baseUrl and contactQQ start as empty strings rather than null, so the URL getters never
     * produce a "null" prefix before fromJSON runs.
     */
    public SdkConfig() {
        baseUrl = "";
        contactQQ = "";

        singleGame = false;

    }

    /**
     * 从JSON中构建
     *
     * @param jstr 配置JSON字符串
     * @return 当前配置对象
     */
    public SdkConfig fromJSON(String jstr) {
        // Only the JSONObject constructor can throw here, because the opt methods return defaults
        // instead of throwing; a malformed string therefore leaves every field as it was, and this
        // is still returned.
        try {
            JSONObject json = new JSONObject(jstr);

            // optString gives an empty string rather than null for a missing key, so these fields
            // are never null after a successful parse.
            this.appID = json.optString("appID");   //游戏ID
            this.appKey = json.optString("appKey");  //游戏秘钥

            // optBoolean without a default yields false when the key is missing.
            this.isAliSandbox = json.optBoolean("isAliSandbox");         //支付宝开发配置
            this.isUnionTestMode = json.optBoolean("isUnionTestMode");  //银联开发配置

            this.wxAppID = json.optString("wxAppID");      //微信AppID
            this.wxParterID = json.optString("wxParterID"); //微信商户id
            this.wxApiKey = json.optString("wxApiKey");    //微信Api秘钥

            this.contactQQ = json.optString("contractQQ"); //客服QQ
            // An absent baseUrl stays empty, and getOrderUrl then returns just "/order/create".
            this.baseUrl = json.optString("baseUrl");   //中心服URL

            this.wxReferUrl = json.optString("wxReferUrl");

            this.singleGame = json.optBoolean("singleGame"); //是否单机版
            wxH5 = json.optBoolean("wxH5");
            Log.d("XSDK", "pay plugin use weixin h5:" + wxH5);

            // These switches default to true, so a channel stays enabled unless the JSON
            // explicitly sets it to false.
            this.weixinPayOpenState = json.optBoolean("weixinPayOpenState", true);  //微信支付状态
            this.alipayPayOpenState = json.optBoolean("alipayPayOpenState", true);  //阿里支付状态
            this.unionPayOpenState = json.optBoolean("unionPayOpenState", true);    //银联支付状态

            // Single-game mode overrides the JSON: with singleGame true and xcoinOpenState true,
            // xcoinOpenState still ends up false.
            if (singleGame) {
                this.xcoinOpenState = false;
            } else {
                this.xcoinOpenState = json.optBoolean("xcoinOpenState", true);  //X币支付状态
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return this;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isAliSandbox() {
        return isAliSandbox;
    }

    public void setAliSandbox(boolean aliSandbox) {
        isAliSandbox = aliSandbox;
    }

    public boolean isUnionTestMode() {
        return isUnionTestMode;
    }

    public void setUnionTestMode(boolean unionTestMode) {
        isUnionTestMode = unionTestMode;
    }

    public String getWxAppID() {
        return wxAppID;
    }

    public void setWxAppID(String wxAppID) {
        this.wxAppID = wxAppID;
    }

    public String getWxParterID() {
        return wxParterID;
    }

    public void setWxParterID(String wxParterID) {
        this.wxParterID = wxParterID;
    }

    public String getWxApiKey() {
        return wxApiKey;
    }

    public void setWxApiKey(String wxApiKey) {
        this.wxApiKey = wxApiKey;
    }

    public String getContactQQ() {
        return contactQQ;
    }

    public void setContactQQ(String contactQQ) {
        this.contactQQ = contactQQ;
    }


    /**
     * 获取创建订单URL
     *
     * @return 创建订单URL
     */
    public String getOrderUrl() {
        // Rebuilt on every call, so a later change to baseUrl shows up here; no separator is
        // added, so a baseUrl ending in a slash would give a double slash.
        return baseUrl + "/order/create";
    }

    /**
     * 获取订单查询URL
     *
     * @return 订单查询URL
     */
    public String getQueryUrl() {
        return baseUrl + "/order/query";
    }

    public String getWxReferUrl() {
        return wxReferUrl;
    }

    public void setWxReferUrl(String wxReferUrl) {
        this.wxReferUrl = wxReferUrl;
    }

    public boolean isWeixinPayOpenState() {
        return weixinPayOpenState;
    }

    public void setWeixinPayOpenState(boolean weixinPayOpenState) {
        this.weixinPayOpenState = weixinPayOpenState;
    }

    public boolean isAlipayPayOpenState() {
        return alipayPayOpenState;
    }

    public void setAlipayPayOpenState(boolean alipayPayOpenState) {
        this.alipayPayOpenState = alipayPayOpenState;
    }

    public boolean isUnionPayOpenState() {
        return unionPayOpenState;
    }

    public void setUnionPayOpenState(boolean unionPayOpenState) {
        this.unionPayOpenState = unionPayOpenState;
    }

    public boolean isXcoinOpenState() {
        return xcoinOpenState;
    }

    public void setXcoinOpenState(boolean xcoinOpenState) {
        this.xcoinOpenState = xcoinOpenState;
    }

    public boolean isWxH5() {
        return wxH5;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
