/*
 * Broadcast receiver for two actions: a package-added event whose data string contains the pay
 * plugin package name tells PayPlugin the plugin is now installed, and the pay-result action is
 * forwarded to PayDirectReceiver.
 */
package com.xxx.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.pay.PayPlugin;

public class PayPluginReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {
			String packageName = intent.getDataString();

			// For package-added broadcasts the data string is a "package:" URI, so contains() is
			// used rather than equality.
			if (packageName.contains(Constants.PAY_PLUGIN_PNAME)) {
				PayPlugin.getInstance().payPluginInstalledCallback();
			}

		} else if ("android.intent.action.PAY_RESULT_NOTIFY".equals(action)) {
			PayDirectReceiver.onPayResult(intent);
		}
	}

}
