/*
 * Themed exit confirmation built from the x_exit_tip, x_exit_confirm and x_cancel strings. Confirm
 * dismisses the dialog first and then calls the exit listener if one is set. Cancel has no handler
 * and only closes the dialog.
 */
package com.xxx.sdk.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.ISDKExitListener;

/**
 * 退出确认框：确认时通知监听，取消时关闭
 */
public class ExitDialog extends AlertDialog {

	private ISDKExitListener exitListener;

	public ExitDialog(Context context, int theme) {
		super(context, theme);
		setMessage(ResourceUtils.getString(context, "R.string.x_exit_tip"));
		setButton(BUTTON_POSITIVE, ResourceUtils.getString(context, "R.string.x_exit_confirm"), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
				if (exitListener != null) {
					exitListener.onExit();
				}
			}
		});
		setButton(BUTTON_NEGATIVE, ResourceUtils.getString(context, "R.string.x_cancel"), (OnClickListener) null);
	}

	public void setExitListener(ISDKExitListener listener) {
		this.exitListener = listener;
	}
}
