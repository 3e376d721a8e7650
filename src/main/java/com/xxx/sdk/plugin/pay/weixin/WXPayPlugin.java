/*
 * Pays through the WeChat Open SDK. pay checks that the WeChat app is installed, creates and
 * registers the IWXAPI once per plugin instance, then payInternal signs the prepay id with the
 * configured API key and sends a PayReq. handleIntent passes an incoming Intent to mWXApi for a
 * caller-supplied IWXAPIEventHandler, and onResp maps a BaseResp error code to PayManager
 * callbacks. mWXApi is assigned only inside pay, so handleIntent and the Handler route need an
 * earlier pay call on the same instance.
 */
package com.xxx.sdk.plugin.pay.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xxx.sdk.core.utils.EncryptUtils;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.plugin.pay.IPayPlugin;
import com.xxx.sdk.plugin.service.PayManager;
import com.xxx.sdk.plugin.utils.ApkCheckUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 微信支付
 * 
 */
public class WXPayPlugin implements IPayPlugin 
{
    private static final int SDK_PAY_FLAG = 2;
    private IWXAPI mWXApi;
    private Activity context;
    /**
     * Set before the API is created, so createWXAPI and registerApp run at most once per instance;
     * an appID changed in config afterwards is not picked up.
     */
    private boolean inited = false;
    
    @Override
    public void pay(Activity context, String orderInfo, String orderExtra)
    {
    	this.context = context;
        try 
        {
            if(!ApkCheckUtils.isWeixinInstalled(context))
            {
            	Log.e("XSDK", "weixin not installed.");
            	ResourceUtils.showTip(context, "R.string.x_p_pay_wx_not_installed");
            	
            	//调用失败回调。
            	PayManager.getInstance().payFailCallback(1);
            }
            else
            {
	            String appID = PayManager.getInstance().getSdkConfig().getWxAppID();
	            
	            if(!inited)
	            {
	            	inited = true;
	            	// The application context is passed, so the API object does not keep the
	            	// paying activity alive.
	            	mWXApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appID);
		            mWXApi.registerApp(appID);
	            }
	            
	            payInternal(context, orderInfo);
            }
        } 
        catch (Exception e) 
        {
        	//调用失败回调。
        	PayManager.getInstance().payFailCallback(1);
        	
            Log.e("XSDK", e.getMessage());
            e.printStackTrace();
        }
    }
    
    private void payInternal(Activity context, String orderInfo)
    {
        Log.d("XSDK", "the order info is " + orderInfo);// orderInfo means the prepay id
        
        String appID = PayManager.getInstance().getSdkConfig().getWxAppID();
        String partnerID = PayManager.getInstance().getSdkConfig().getWxParterID();
        String apiKey = PayManager.getInstance().getSdkConfig().getWxApiKey();
        String processStr = "Sign=WXPay";
        // The nonce is the decimal form of a random long's absolute value. The timestamp is in
        // whole seconds, for example 1234567 ms gives "1234".
        String noncestr = Math.abs(new Random().nextLong()) + "";
        String time = System.currentTimeMillis()/1000 + "";
        
        Map<String, String> signParams = new HashMap<String, String>();
        signParams.put("appid", appID);
        signParams.put("partnerid", partnerID);
        signParams.put("prepayid", orderInfo);
        signParams.put("package", processStr);
        signParams.put("noncestr", noncestr);
        signParams.put("timestamp", time);
        
        // The API key is appended after the helper builds the parameter string, so it is not one
        // of the six signed map entries and always comes last.
        String paramStr = GUtils.generateUrlSortedParamString(signParams, "&", true);
        String tempStr = paramStr + "&key=" + apiKey;
        Log.d("XSDK",  "weixin pay sign str:" + paramStr);
        
        // WeChat checks this uppercase MD5 against the fields on the PayReq below, so those fields
        // must carry exactly the values put into signParams.
        String sign = EncryptUtils.md5(tempStr).toUpperCase();
        Log.d("XSDK", "weixin pay sign : " + sign);
        
        PayReq request = new PayReq();
        request.appId = appID;
        request.partnerId = partnerID;
        request.prepayId = orderInfo;
        request.packageValue = processStr;
        request.nonceStr = noncestr;
        request.timeStamp = time;
        request.sign = sign;
        
        // The request is handed to the WeChat app; the outcome arrives later through handleIntent
        // and onResp, not as a return value.
        mWXApi.sendReq(request);
    }
    
    public void handleIntent(Intent intent, IWXAPIEventHandler handler)
    {
    	mWXApi.handleIntent(intent, handler);
    }
    
    public void onResp(BaseResp resp)
    {
    	Log.d("XSDK", "weixin pay callback resp:" + resp.errCode + ";msg:" + resp.errStr);
    	
    	/**
    	 * ERR_OK = 0(用户同意)
    	 * ERR_AUTH_DENIED = -4（用户拒绝授权）
    	 * ERR_USER_CANCEL = -2（用户取消）
    	 * ERR_SENT_FAILED = -3（发送失败）
    	 * ERR_COMM = -1（一般错误） 
    	 * ERR_UNSUPPORT = -5（不支持错误）
    	 */
    	switch (resp.errCode) 
        {
            case BaseResp.ErrCode.ERR_OK:
            {
            	PayManager.getInstance().paySucCallback("pay success");
                break;
            }
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            {
            	PayManager.getInstance().payFailCallback(2);
                break;
            }
            case BaseResp.ErrCode.ERR_COMM:
            {
            	PayManager.getInstance().payFailCallback(1);
            	break;
            }
            default:
            	PayManager.getInstance().payFailCallback(1);
                break;
        }
    }
    
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the plugin, so
     * construction must happen on a Looper thread such as the UI thread. A SDK_PAY_FLAG message
     * carries the prepay id in obj and is signed with the context saved by the last pay call.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
            case SDK_PAY_FLAG:
            	String preCode = (String) msg.obj;
            	payInternal(context, preCode);
                break;
            default:
                break;
            }
        };
    };
}
