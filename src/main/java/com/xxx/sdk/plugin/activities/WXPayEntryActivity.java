/*
 * Receives the callback intents for the Weixin payment and hands each one to the WEIXIN plugin's
 * handleIntent, with this activity as the event handler. Only pay-type responses are forwarded to
 * the plugin, and the activity closes after any response.
 */
package com.xxx.sdk.plugin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.xxx.sdk.plugin.constants.PayPlatformType;
import com.xxx.sdk.plugin.pay.weixin.WXPayPlugin;
import com.xxx.sdk.plugin.service.PayManager;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	protected WXPayPlugin mWXPayPlugin = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWXPayPlugin = (WXPayPlugin) PayManager.getInstance().getPayPlugin(PayPlatformType.WEIXIN);
        mWXPayPlugin.handleIntent(getIntent(), this);
    }

	@Override  
    protected final void onNewIntent(Intent intent) {  
        super.onNewIntent(intent);   
        mWXPayPlugin.handleIntent(intent, this);
    } 

	@Override
	public void onReq(BaseReq req) {
		Log.d("XSDK", "weixin send req...");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("XSDK", "weixin pay onResp:" + resp.errCode);
		if (mWXPayPlugin != null && resp != null) {
			// Other response types are ignored. Plugin exceptions are logged so that finish still
			// runs.
			if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
				try {
					mWXPayPlugin.onResp(resp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		finish();
	} 
}
