/*
 * A LinearLayout that takes the back key before the input method sees it, so back with the
 * keyboard open reaches the listener rather than only closing the keyboard.
 */
package com.jalnonor.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class NoBackLinearLayout extends LinearLayout {
	public interface OnBackPressedListener {
		void onBack();
	}
	OnBackPressedListener backListener;
	public NoBackLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (backListener != null)
				backListener.onBack();
			// Back is consumed even when no listener is set.
			return true;
		}
		return super.dispatchKeyEventPreIme(event);
	}

	public void setOnBackPressedListener(OnBackPressedListener backListener) {
		this.backListener = backListener;
	}
}
