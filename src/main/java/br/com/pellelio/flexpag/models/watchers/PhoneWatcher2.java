/*
 * Masks a phone number without area code as it is typed and writes it back to the EditText or
 * TextView with the cursor at the end. A hyphen is inserted so that 8 digits read 1234-5678 and 9
 * or more read 12345-6789.
 */
package br.com.pellelio.flexpag.models.watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class PhoneWatcher2 implements TextWatcher {
	private EditText mEditText;
	private boolean mIsUpdating;

	private TextView mTextView;

	public PhoneWatcher2(EditText editText) {
		mEditText = editText;
	}

	public PhoneWatcher2(TextView textView) {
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

			// Checked before the separators are stripped. If the text ends in a separator, as
			// after deleting the digit that followed it, the digit before the separator is dropped
			// as well, so a backspace steps over the hyphen: 9876- becomes 987.
			boolean finalizado = false;
			if (phone.endsWith(") ") || phone.endsWith("-")
					|| phone.endsWith(")")) {
				finalizado = true;
			}
			
			phone = phone.replaceAll("[\\(\\)\\-+]", "");
			phone = phone.replaceAll("[ ]", "");
			
			if (finalizado && phone.length() > 0) {
				phone = phone.substring(0, phone.length() - 1);
			}

			boolean momento3 = false;
			StringBuilder montagem = new StringBuilder();
			int size = phone.length();
			if (size >= 9) {
				momento3 = true;
			}
			for (int i = 0; i < size; i++) {
				char c = phone.charAt(i);
				switch (i) {
				case 4:
					montagem.append(momento3 ? "" : "-").append(c);
					break;
				case 5:
					montagem.append(momento3 ? "-" : "").append(c);
					break;

				default:
					montagem.append(c);
					break;
				}
			}

			if (mTextView != null) {
				mTextView.setText(new String(montagem));
			} else {
				mEditText.setText(new String(montagem));
				mEditText.setSelection(mEditText.getText().length());
			}
		}
	}
}
