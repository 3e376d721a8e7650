/*
 * Holds the SDK's runtime settings, which come from two sources. The constructor reads the base
 * URL and the pay plugin version from local properties, and fromServerJson later fills the
 * contact, SMS, WeChat and pay-channel fields from the server's init response. Callers should
 * check initFail after fromServerJson, since it reports whether both steps produced the required
 * values. toPayJSON then repackages the pay-related fields, under different key names, for handing
 * to the pay screen.
 */
package com.xxx.sdk.data;

import android.text.TextUtils;
import android.util.Log;

import com.xxx.sdk.XConfig;
import com.xxx.sdk.constants.Constants;

import java.util.Properties;

import org.json.JSONObject;

public class SdkConfig {

    private XConfig gameCfg;

    private String baseUrl;

    private String findpwdCfg;

    private String smsKey;
    private String smsSecret;

    private String weixinAppID;
    private String weixinParterID;
    private String weixinApiKey;

    private String qq;

    private String exitImgUrl;
    private String exitUrl;
    private boolean weixinPayOpenState;
    private boolean alipayPayOpenState;

    private boolean unionPayOpenState;
    private boolean xcoinOpenState;

    private boolean alipayTestMode;
    private boolean unionTestMode;

    private boolean wxH5;

    private boolean payWithPlugin;

    /**
     * A missing or non-numeric PAY_PLUGIN_VERSION makes Integer.valueOf throw, so construction
     * fails. A missing BASE_URL only leaves baseUrl null, which initFail reports.
     */
    public SdkConfig(XConfig gameCfg, Properties props) {
        this.baseUrl = props.getProperty("BASE_URL");
        this.gameCfg = gameCfg;
        // Field initializers run before this body, so the later "= 0" declaration does not
        // overwrite the value set here.
        this.payPluginVersion = Integer.valueOf(props.getProperty("PAY_PLUGIN_VERSION"));
    }

    /**
     * Returns this for chaining. On null input it only logs an error and every server field keeps
     * its default, so initFail stays true.
     */
    public SdkConfig fromServerJson(JSONObject json) {
        if (json == null) {
            Log.e(Constants.TAG, "init params is null.");
        } else {
            String website = json.optString("website");
            String phoneNum = json.optString("phoneNum");
            qq = json.optString("qq");

            // optString gives an empty string for absent keys, so this is never empty here: with
            // all three keys missing it is ";;". The emptiness check in initFail therefore only
            // catches the case where no JSON was parsed.
            findpwdCfg = website + ";" + phoneNum + ";" + qq;

            smsKey = json.optString("smsKey");
            smsSecret = json.optString("smsSecret");

            weixinAppID = json.optString("weixinAppID");
            weixinParterID = json.optString("weixinParterID");
            weixinApiKey = json.optString("weixinApiKey");

            weixinReferUrl = json.optString("weixinReferUrl");

            // Absent means false. PayPlugin.payInternal uses this flag to choose the in-app pay
            // screen over the plugin APK.
            wxH5 = json.optBoolean("weixinH5", false);

            alipayTestMode = json.optBoolean("alipayTestMode");
            unionTestMode = json.optBoolean("unionTestMode");

            exitImgUrl = json.optString("exitImgUrl");
            exitUrl = json.optString("exitUrl");
            // Only the exact string "1" opens a channel; a missing key or any other value leaves
            // it closed.
            weixinPayOpenState = ("1").equals(json.optString("weixinPayOpenState"));
            alipayPayOpenState = ("1").equals(json.optString("alipayPayOpenState"));
            unionPayOpenState = ("1").equals(json.optString("unionPayOpenState"));
            xcoinOpenState = ("1").equals(json.optString("xcoinOpenState"));

            payWithPlugin = json.optBoolean("payWithPlugin", false);

        }

        return this;
    }

    public String getQQ() {
        return qq;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getFindpwdCfg() {
        return findpwdCfg;
    }

    public XConfig getGameCfg() {
        return gameCfg;
    }

    public int getPayPluginVersion() {
        return payPluginVersion;
    }

    private int payPluginVersion = 0;

    public String getSmsKey() {
        return smsKey;
    }

    public String getSmsSecret() {
        return smsSecret;
    }

    public String getWeixinApiKey() {
        return weixinApiKey;
    }

    public String getWeixinAppID() {
        return weixinAppID;
    }

    public String getWeixinParterID() {
        return weixinParterID;
    }

    public String getExitImgUrl() {
        return exitImgUrl;
    }

    public String getExitUrl() {
        return exitUrl;
    }

    /**
     * 文件中未配置信息视为初始化失败，不能以此为依据执行任何操作
     */
    public boolean initFail() {
        // True if any required value is empty: the properties base URL, the game config (or its
        // own initFail), the joined find-password string, the SMS pair or the three WeChat values.
        // Exit URLs, QQ and the pay-channel flags are not required.
        return TextUtils.isEmpty(baseUrl) || gameCfg == null || gameCfg.initFail() || TextUtils.isEmpty(findpwdCfg)
                || TextUtils.isEmpty(smsKey) || TextUtils.isEmpty(smsSecret) || TextUtils.isEmpty(weixinAppID)
                || TextUtils.isEmpty(weixinParterID) || TextUtils.isEmpty(weixinApiKey);
    }

    public boolean isAlipayTestMode() {
        return alipayTestMode;
    }

    public boolean isUnionTestMode() {
        return unionTestMode;
    }

    /**
     * Keys here differ from the server's (weixinAppID becomes wxAppID, alipayTestMode becomes
     * isAliSandbox), and open states go out as booleans. Any exception stops the filling and the
     * partly filled object is still returned; a null gameCfg, for example, yields an empty object.
     */
    public JSONObject toPayJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("appID", gameCfg.getAppId());
            json.put("appKey", gameCfg.getAppKey());

            json.put("isAliSandbox", alipayTestMode);
            json.put("isUnionTestMode", unionTestMode);

            json.put("wxAppID", weixinAppID);
            json.put("wxParterID", weixinParterID);
            json.put("wxApiKey", weixinApiKey);

            json.put("contractQQ", qq);

            json.put("wxReferUrl", weixinReferUrl);

            json.put("wxH5", wxH5);

            json.put("weixinPayOpenState", weixinPayOpenState);
            json.put("alipayPayOpenState", alipayPayOpenState);
            json.put("unionPayOpenState", unionPayOpenState);
            json.put("xcoinOpenState", xcoinOpenState);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private String weixinReferUrl;

    public String getWeixinReferUrl() {
        return weixinReferUrl;
    }

    /**
     * Overrides the server value until the next fromServerJson call replaces it.
     */
    public void setWeixinReferUrl(String url) {
        this.weixinReferUrl = url;
    }

    public boolean isWeixinPayOpenState() {
        return weixinPayOpenState;
    }

    public boolean isAlipayPayOpenState() {
        return alipayPayOpenState;
    }

    public boolean isUnionPayOpenState() {
        return unionPayOpenState;
    }

    public boolean isXcoinOpenState() {
        return xcoinOpenState;
    }

    public boolean isWxH5() {
        return wxH5;
    }

    public boolean isPayWithPlugin() {
        return payWithPlugin;
    }
}
