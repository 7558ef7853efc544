package com.rengwuxian.materialedittext;

import android.widget.EditText;

/**
 * Callback for taps on an edit text's clear button; receives that edit text.
 */
public interface OnClearButtonClickListener {
	public void onClearButtonClicked(EditText editText);
}
