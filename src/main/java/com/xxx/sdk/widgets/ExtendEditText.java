/*
 * EditText that, once setnextedit is called, shows a Next action on the keyboard and moves focus
 * to the given field when it is pressed. Any other action returns false and keeps its default
 * handling.
 */
package com.xxx.sdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入框：键盘"下一项"时焦点移到setnextedit指定的输入框
 */
public class ExtendEditText extends EditText {

	public ExtendEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setnextedit(final EditText next) {
		setImeOptions(EditorInfo.IME_ACTION_NEXT);
		setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					next.requestFocus();
					return true;
				}
				return false;
			}
		});
	}
}
