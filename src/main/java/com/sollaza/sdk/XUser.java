/*
 * Maps the adapter's login, account-switch and exit calls onto XSDK, and isSupportMethod reports
 * support for only those three method names.
 */
package com.sollaza.sdk;

import android.app.Activity;

import com.sollaza.sdk.utils.Arrays;

public class XUser extends ASCUserAdapter {
    private String[] supportedMethods = new String[]{"login", "switchLogin", "exit"};

    public XUser(Activity activity) {
        // XSDK is initialised with whatever SDK parameters ASCSDK holds at the moment this adapter
        // is built.
        XSDK.getInstance().initSDK(ASCSDK.getInstance().getSDKParams());
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }

    @Override
    public void login() {
        XSDK.getInstance().login();
    }

    @Override
    public void switchLogin() {
        // There is no separate switch call here; switching accounts runs the same XSDK login flow
        // as login().
        XSDK.getInstance().login();
    }

    @Override
    public void exit() {
        XSDK.getInstance().exitSDK();
    }
}
