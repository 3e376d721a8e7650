/*
 * Each payV2 call records its order string in lastOrderInfo and returns a map that holds only the
 * current static status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * The tests' Alipay app: it takes the place of the SDK's PayTask on the test class path (Robolectric
 * cannot instrument the real one to shadow it), so no test reaches Alipay's network. It answers unpaid
 * (6001) unless a test sets another status.
 */
public class PayTask {
	public static String status = "6001";
	/**
	 * status and lastOrderInfo are static, so they carry over from one test to the next until a
	 * test resets them.
	 */
	public static String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/**
	 * result and memo are not set, so an AliPayResult built from this map reads them as null.
	 */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		lastOrderInfo = orderInfo;
		Map<String, String> result = new HashMap<>();
		result.put("resultStatus", status);
		return result;
	}
}
