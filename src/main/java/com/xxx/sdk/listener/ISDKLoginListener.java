/*
 * Login outcome: the account id, name and access token, or a failure code and message.
 */
package com.xxx.sdk.listener;

public interface ISDKLoginListener {
	void onSuccess(String id, String name, String accessToken);

	void onFailed(int code, String msg);
}
