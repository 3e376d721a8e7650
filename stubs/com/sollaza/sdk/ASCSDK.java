/*
 * Stand-in for the SDK aggregator host: it holds the game's activity and the channel parameters, and
 * keeps the last init and login results that XSDK reports, for the host (here the tests) to read.
 */
package com.sollaza.sdk;

import android.app.Activity;

public class ASCSDK {
    public static final int CODE_INIT_SUCCESS = 1;
    public static final int CODE_INIT_FAIL = 2;
    public static final int CODE_LOGIN_FAIL = 5;

    private static final ASCSDK instance = new ASCSDK();

    private Activity context;
    private SDKParams params;
    private int lastCode;
    private String loginUid;
    private String loginToken;

    public static ASCSDK getInstance() {
        return instance;
    }

    /** What the aggregator does before it creates XUser. */
    public void init(Activity context, SDKParams params) {
        this.context = context;
        this.params = params;
        lastCode = 0;
        loginUid = loginToken = null;
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return params;
    }

    public void onResult(int code, String msg) {
        lastCode = code;
    }

    public void onLoginResult(String uid, String token) {
        loginUid = uid;
        loginToken = token;
    }

    public int getLastCode() {
        return lastCode;
    }

    public String getLoginUid() {
        return loginUid;
    }

    public String getLoginToken() {
        return loginToken;
    }
}
