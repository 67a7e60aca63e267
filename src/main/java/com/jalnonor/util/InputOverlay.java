/*
 * Shows a single-line text entry bar over the current activity and hands the entered text to
 * MainActivity.onNativeTextUpdated. The first show call inflates the bar and adds it to the
 * activity's content frame. Later calls reuse it, resetting only its input type, text and hint and
 * toggling it between VISIBLE and GONE. The keyboard's action key or the button sends the text and
 * hides the bar, while the back key only hides it, so nothing is sent.
 */
package com.jalnonor.util;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnonor.asuraonline.MainActivity;
import com.jalnonor.asuraonline.R;

public class InputOverlay {
	private static SingleLineTransformationMethod singleLineMethod = new SingleLineTransformationMethod();
	private static PasswordTransformationMethod passwordMethod = new PasswordTransformationMethod();

	/**
	 * Both are set by the first show call and kept from then on; hideInput reads editText, so it
	 * needs show to have run first.
	 */
	private View inputView = null;
	private EditText editText = null;
	private void submitText(InputMethodManager imm) {
		MainActivity.onNativeTextUpdated(editText.getText().toString());
		hideInput(imm);
	}

	private void hideInput(InputMethodManager imm) {
		if (inputView != null)
			inputView.setVisibility(View.GONE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public void dismiss(Context context) {
		if (context == null)
			return;
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		hideInput(imm);
	}

	public void show(Context context, String text, String hint, int inputType) {
		// The listeners built below capture this InputMethodManager on the first call and keep
		// using it on every later show.
		final InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputView == null) {
			final Activity activity = (Activity)context;

			NoBackLinearLayout layout = (NoBackLinearLayout)activity.getLayoutInflater().inflate(R.layout.view_textinput, null);
			inputView = layout;
			layout.setOnBackPressedListener(new NoBackLinearLayout.OnBackPressedListener() {
				@Override
				public void onBack() {
					hideInput(imm);
				}
			});
			editText = layout.findViewById(R.id.input_edit);
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
					submitText(imm);
					return true;
				}
			});
			layout.findViewById(R.id.input_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitText(imm);
				}
			});
			FrameLayout root = activity.findViewById(android.R.id.content);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			root.addView(layout, lp);
		}
		// Type 1 is a masked password, 2 is digits only, and any other value, including 0, is
		// plain single-line text.
		switch(inputType){
			default:
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
				editText.setTransformationMethod(singleLineMethod);
				break;
			case 1:
				editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
				editText.setTransformationMethod(passwordMethod);
				break;
			case 2:
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				editText.setTransformationMethod(singleLineMethod);
				break;
		}
		editText.setText(text);
		editText.setHint(hint);
		// Puts the cursor after the prefilled text, e.g. at index 5 for "hello".
		editText.setSelection(editText.getText().toString().length());
		inputView.setVisibility(View.VISIBLE);
		// Dropping focus first makes requestFocus a real focus change even when the field still
		// held focus from an earlier show.
		editText.clearFocus();
		editText.requestFocus();

		// If the keyboard cannot be shown at once, the window's soft input mode is set to ask for
		// it to be visible.
		if (!imm.showSoftInput(editText, 0)) {
			((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}
}
