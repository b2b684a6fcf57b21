/*
 * Masks a phone number as it is typed into an EditText or shown in a TextView. The current text is
 * stripped to its digits, rebuilt with parentheses, spaces and a hyphen, and written back with a
 * length cap. Complete numbers get a fixed layout, and partial ones are masked position by
 * position as they grow.
 */
package br.com.pellelio.flexpag.models.watchers;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class PhoneWatcher implements TextWatcher {
	private EditText mEditText;
	/**
	 * Set before the watcher's own setText; the nested change callback that setText triggers
	 * clears it and returns, so each edit is formatted once.
	 */
	private boolean mIsUpdating;

	private TextView mTextView;

	public PhoneWatcher(EditText editText) {
		mEditText = editText;
	}

	public PhoneWatcher(TextView textView) {
		mTextView = textView;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (mIsUpdating) {
			mIsUpdating = false;
		} else {
			mIsUpdating = true;
			String phone = s.toString();
			String formatado = null;
			phone = phone.replaceAll("[\\(\\)\\-+]", "");
			phone = phone.replaceAll("[ ]", "");
			int size = phone.length();
			boolean isMask = phone.indexOf("(") > -1 ? true : false;
			// Example: 1134567890 becomes (11) 3456-7890 and 11987654321 becomes (11) 98765-4321,
			// at most 15 characters.
			if ((size == 10 || size == 11) && !phone.startsWith("0") && !isMask) {
				if (size == 10) {
					formatado = "(" + phone.substring(0, 2) + ") "
							+ phone.substring(2, 6) + "-" + phone.substring(6);
				} else {
					formatado = "(" + phone.substring(0, 2) + ") "
							+ phone.substring(2, 7) + "-" + phone.substring(7);
				}

				InputFilter[] fArray = new InputFilter[1];
				// setFilters replaces any filters the view already had with this one cap; for an
				// EditText the cursor is then moved to the end of the new text.
				fArray[0] = new InputFilter.LengthFilter(15);
				if (mTextView != null) {
					mTextView.setFilters(fArray);
					mTextView.setText(formatado);
				} else {
					mEditText.setFilters(fArray);
					mEditText.setText(formatado);
					mEditText.setSelection(mEditText.getText().length());
				}
			} else if ((size == 13 || size == 14) && phone.startsWith("0")
					&& !isMask) {
				boolean is4Digitos = false;
				if (size == 13) {
					formatado = phone.substring(0, 3) + " ("
							+ phone.substring(3, 5) + ") "
							+ phone.substring(5, 9) + "-"
							+ phone.substring(9);
				} else {
					formatado = phone.substring(0, 3) + " ("
							+ phone.substring(3, 5) + ") "
							+ phone.substring(5, 10) + "-"
							+ phone.substring(10);
					is4Digitos = true;
				}

				InputFilter[] fArray = new InputFilter[1];
				if (is4Digitos) {
					fArray[0] = new InputFilter.LengthFilter(19);
					if (mTextView != null) {
						mTextView.setFilters(fArray);
						mTextView.setText(formatado);
					} else {
						mEditText.setFilters(fArray);
						mEditText.setText(formatado);
						mEditText.setSelection(mEditText.getText().length());
					}
				} else {
					fArray[0] = new InputFilter.LengthFilter(19);
					if (mTextView != null) {
						mTextView.setFilters(fArray);
						mTextView.setText(formatado);
					} else {
						mEditText.setFilters(fArray);
						mEditText.setText(formatado);
						mEditText.setSelection(mEditText.getText().length());
					}
				}
			} else {
				boolean finalizado = false;
				if (phone.endsWith(") ") || phone.endsWith("-")
						|| phone.endsWith(")")) {
					finalizado = true;
				}

				if (finalizado) {
					phone = phone.substring(0, phone.length() - 1);
				}

				boolean momento3 = false;
				StringBuilder montagem = new StringBuilder();
				int size2 = phone.length();
				if (size2 > 10) {
					momento3 = true;
				}
				// Separators go before given digit indexes. With a leading 0, ' (' goes before 3,
				// ') ' before 5 and '-' before 9, so 0151 becomes 015 (1. Otherwise '(' goes
				// before 0, ') ' before 2 and '-' before 6, or before 7 once there are more than
				// 10 digits, so 11987654 becomes (11) 9876-54.
				for (int i = 0; i < size2; i++) {
					char c = phone.charAt(i);
					if (phone.charAt(0) == '0') {
						switch (i) {
						case 3:
							montagem.append(" (").append(c);
							break;
						case 5:
							montagem.append(") ").append(c);
							break;
						case 9:
							montagem.append("-").append(c);
							break;

						default:
							montagem.append(c);
							break;
						}
					} else {
						switch (i) {
						case 0:
							montagem.append("(").append(c);
							break;
						case 2:
							montagem.append(") ").append(c);
							break;
						case 6:
							montagem.append(momento3 ? "" : "-").append(c);
							break;
						case 7:
							montagem.append(momento3 ? "-" : "").append(c);
							break;

						default:
							montagem.append(c);
							break;
						}
					}
				}

				String string = new String(montagem);
				// Only the prefixed layout begins with 0 and needs 19 characters; the other begins
				// with '(' and fits in 15.
				int max = string.startsWith("0") ? 19 : 15;

				InputFilter[] fArray = new InputFilter[1];
				fArray[0] = new InputFilter.LengthFilter(max);
				if (mTextView != null) {
					mTextView.setFilters(fArray);
					mTextView.setText(string);
				} else {
					mEditText.setFilters(fArray);
					mEditText.setText(string);
					mEditText.setSelection(mEditText.getText().length());
				}
			}
		}
	}
}
