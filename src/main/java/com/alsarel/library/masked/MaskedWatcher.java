package com.alsarel.library.masked;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Rewrites the typed digits into a mask such as "(###) ###-####", where each '#' takes one digit
 * and other characters are copied. Digits past the mask are dropped.
 */
public class MaskedWatcher implements TextWatcher {

	private String mask;
	private boolean editing = false;

	public MaskedWatcher(String mask) {
		this.mask = mask;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (editing) {
			return;
		}
		String digits = s.toString().replaceAll("\\D", "");
		StringBuilder formatted = new StringBuilder();
		int d = 0;
		// Mask characters are written only while digits remain, so deleting a digit also drops the
		// separators after it.
		for (int i = 0; i < mask.length() && d < digits.length(); i++) {
			if (mask.charAt(i) == '#') {
				formatted.append(digits.charAt(d++));
			} else {
				formatted.append(mask.charAt(i));
			}
		}
		if (!formatted.toString().equals(s.toString())) {
			editing = true;
			s.replace(0, s.length(), formatted);
			editing = false;
		}
	}
}
