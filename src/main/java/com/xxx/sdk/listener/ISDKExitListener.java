/*
 * Called once exit is confirmed: ExitDialog calls it on confirm, and XSDK finishes the activity
 * from it.
 */
package com.xxx.sdk.listener;

public interface ISDKExitListener {
	void onExit();
}
