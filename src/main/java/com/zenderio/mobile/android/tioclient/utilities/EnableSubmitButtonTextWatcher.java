package com.zenderio.mobile.android.tioclient.utilities;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

/**
 * Enables the submit button only while the watched field, and the other field when one is given,
 * hold some text.
 */
public class EnableSubmitButtonTextWatcher implements TextWatcher {
	private final Button button;
	private final EditText other;

	public EnableSubmitButtonTextWatcher(Button button) {
		this(button, null);
	}

	/**
	 * other may be null, and then only the watched field counts.
	 */
	public EnableSubmitButtonTextWatcher(Button button, EditText other) {
		this.button = button;
		this.other = other;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// This runs only when the watched field changes, so an edit to other alone does not
		// re-check the button. White space counts as text.
		button.setEnabled(!TextUtils.isEmpty(s) && (other == null || !TextUtils.isEmpty(other.getText())));
	}
}
