/*
 * Alert with confirm and cancel buttons labelled from the x_confirm and x_cancel strings. Each
 * button calls the matching IConfirmListener method, then the dialog closes as AlertDialog buttons
 * do. The listener is read at click time, so it may be set after construction; with none set, the
 * buttons only close the dialog.
 */
package com.xxx.sdk.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.IConfirmListener;

/**
 * 确认框：确定调用onConfirm，取消调用onCancel
 */
public class ConfirmDialog extends AlertDialog {

	private IConfirmListener listener;

	public ConfirmDialog(Context context, String message) {
		super(context);
		setMessage(message);
		// Back presses and outside taps do not close it, so the two buttons are the only way out.
		setCancelable(false);
		setButton(BUTTON_POSITIVE, ResourceUtils.getString(context, "R.string.x_confirm"), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
		setButton(BUTTON_NEGATIVE, ResourceUtils.getString(context, "R.string.x_cancel"), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
	}

	public void setListener(IConfirmListener listener) {
		this.listener = listener;
	}
}
