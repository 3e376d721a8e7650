/*
 * Starts a UnionPay payment from a transaction number and turns the payment result Intent into
 * PayManager success or failure callbacks. pay(Activity, ...) stores the activity first, because
 * the private pay(String) reads it when it calls UPPayAssistEx.startPay. The result Intent must
 * later be passed to handlePayResult. A second route runs through mHandler: a transaction number
 * posted as SDK_PAY_FLAG is paid on the handler's thread.
 */
package com.xxx.sdk.plugin.pay.upmp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unionpay.UPPayAssistEx;
import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.http.IHttpClientListener;
import com.xxx.sdk.plugin.pay.IPayPlugin;
import com.xxx.sdk.plugin.service.PayManager;

/**
 * 银联支付。
 * 
 */
public class UnionPayPlugin implements IPayPlugin 
{
    /**
     * Overwritten on every public pay call; the Handler route reuses whichever activity the last
     * pay call stored.
     */
    private Activity context;
    
    private static final int SDK_PAY_FLAG = 10;
    
	@Override
	public void pay(Activity context, String orderInfo, String orderExtra) 
	{
		this.context = context;
		
		try 
    	{
            Log.d("XSDK", "union pay order info :" + orderInfo);
            pay(orderInfo);
        } 
    	catch (Exception e) 
        {
        	// Code 1 is the generic failure code here; only a user cancel reports 2.
        	PayManager.getInstance().payFailCallback(1);
            Log.d("XSDK", e.getMessage());
        	
            e.printStackTrace();
        }
	}
    
    public void handlePayResult(Intent data)
    {
    	if(data == null)
    	{
    		Log.e("XSDK", "union pay result data is null");
    		
    		PayManager.getInstance().payFailCallback(1);
    	}
    	else
    	{
    		/*	
    		 * 返回码 - 解释 
    		 * success - 成功 
    		 * fail - 失败 
    		 * cancel - 取消 
    		 */
    		String str = data.getExtras().getString("pay_result");
    		
    		// Matching ignores case, so "SUCCESS" also succeeds; any value other than the three
    		// listed falls to the last branch and reports code 1.
    		if(str.equalsIgnoreCase("success"))
    		{
    			PayManager.getInstance().paySucCallback("pay success");
    		}
    		else if(str.equalsIgnoreCase("fail"))
    		{
    			PayManager.getInstance().payFailCallback(1);
    		}
    		else if(str.equalsIgnoreCase("cancel"))
    		{
    			PayManager.getInstance().payFailCallback(2);
    		}
    		else
    		{
    			PayManager.getInstance().payFailCallback(1);
    		}
    	}
    }
    
    private void pay(String tn)
    {
    	// The last argument is chosen from the SDK config: test mode sends "01", otherwise "00".
    	UPPayAssistEx.startPay(context, null, null, tn, PayManager.getInstance().getSdkConfig().isUnionTestMode()?"01":"00");
    }
    
    //测试用
    private void testGetTN()
    {
    	String url = "http://101.231.204.84:8091/sim/getacptn";
    	
    	HttpClient.getInstance().get(url, 
    			new IHttpClientListener()
    			{
					@Override
					public void onSuccess(String content) 
					{
						Message msg = mHandler.obtainMessage();
            			msg.what = SDK_PAY_FLAG;
            	        msg.obj = content;
            	        mHandler.sendMessage(msg);
					}

					@Override
					public void onFail() 
					{
					}
    			});
    }
    
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
            // The obj set in testGetTN's onSuccess is the raw response body, used unchanged as the
            // transaction number.
            case SDK_PAY_FLAG:
            	pay((String)msg.obj);
                break;
            default:
                break;
            }
        };
    };
}
