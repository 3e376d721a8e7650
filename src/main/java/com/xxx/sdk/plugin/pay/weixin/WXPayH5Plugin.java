/*
 * Starts a WeChat H5 payment by opening WXH5Activity with the payment page URL taken from
 * orderExtra, the configured WeChat referer and a localized title. If the WeChat app is missing, a
 * tip is shown and failure code 1 is reported. If building or starting the Intent throws, code 1
 * is reported as well. Otherwise the result comes later through WXH5Activity's own flow.
 */
package com.xxx.sdk.plugin.pay.weixin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.plugin.pay.IPayPlugin;
import com.xxx.sdk.plugin.service.PayManager;
import com.xxx.sdk.plugin.utils.ApkCheckUtils;

/**
 * 微信H5支付
 * 
 */
public class WXPayH5Plugin implements IPayPlugin 
{
    @Override
    public void pay(Activity context, String orderInfo, String orderExtra)
    {
        try 
        {
            Log.d("XSDK", "weixin h5 pay url:" + orderExtra); // orderExtra means the url
            
            if(!ApkCheckUtils.isWeixinInstalled(context))
            {
            	Log.e("XSDK", "weixin not installed.");
            	ResourceUtils.showTip(context, "R.string.x_p_pay_wx_not_installed");
            	
            	//调用失败回调。
            	PayManager.getInstance().payFailCallback(1);
            }
            else
            {
	            Intent intent = new Intent(context, WXH5Activity.class);
	            // NEW_TASK lets startActivity work for the given activity in any task state;
	            // CLEAR_TOP removes activities above an existing WXH5Activity in the task instead
	            // of stacking another.
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);  
	            intent.putExtra("title", ResourceUtils.getString(context, "R.string.x_p_pay_t_wxpay"));
	            intent.putExtra("url", orderExtra);
	            intent.putExtra("referer", PayManager.getInstance().getSdkConfig().getWxReferUrl());
	            context.startActivity(intent);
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
}
