/*
 * Turns a pay-plugin result intent into SDK callbacks: code 0 stores the remaining coin count and
 * reports success through SdkManager, while any other code goes to the failure callback.
 */
package com.xxx.sdk.receiver;

import android.content.Intent;
import android.util.Log;

import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.SdkManager;

public class PayDirectReceiver {

	/**
	 * 支付插件结果
	 */
	public static void onPayResult(Intent intent) {
		// A missing "code" extra defaults to 1, so an intent without it counts as a failed
		// payment.
		int code = intent.getIntExtra("code", 1);
		int leftCoin = intent.getIntExtra("leftCoin", 0);
		Log.d(Constants.TAG, "receive pay plugin result code:" + code + ";coin:" + leftCoin);
		if(code == 0) {
			DataManager.getInstance().setCoinNum(leftCoin);
			SdkManager.getInstance().paySucCallback("pay success");
		}else{
			SdkManager.getInstance().payFailCallback(code);
		}
	}
	
}
