/*
 * Text watcher that caps an EditText at max chars: after each change, longer text is cut back, the
 * cursor is moved to the new end and the message is toasted.
 */
package com.quarero.menuishopdisplay.callback;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.quarero.menuishopdisplay.util.Util;

/**
 * 输入超过max个字符时截断并提示msg
 */
public class MyEditextListennerOld implements TextWatcher {
	private EditText editText;
	private int max;
	private String msg;

	public MyEditextListennerOld(Context context, EditText editText, int max, String msg) {
		this.editText = editText;
		this.max = max;
		this.msg = msg;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > max) {
			// 不留下半个代理对
			int end = Character.isHighSurrogate(s.charAt(max - 1)) ? max - 1 : max;
			// With max 5 and a high surrogate at index 4, end is 4, so the whole pair is cut and 4
			// chars remain.
			s.delete(end, s.length());
			editText.setSelection(end);
			Util.showToast(msg);
		}
	}
}
