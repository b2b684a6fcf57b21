/*
 * Groups the characters typed into an EditText in threes separated by dots and rewrites the field
 * in place. mIsUpdating skips the callback raised by its own setText.
 */
package br.com.pellelio.flexpag.models.watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class IMEIWatcher implements TextWatcher {

    private EditText mEditText;
    private boolean mIsUpdating;

    public IMEIWatcher(EditText editText) {
        this.mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int after) {
        if (mIsUpdating) {
            mIsUpdating = false;
            return;
        }

        mIsUpdating = true;

        String str = s.toString();

        // Existing dashes and dots are removed first, so masking an already masked text does not
        // double the dots.
        str = str.replaceAll("[\\-.]", "");

        int strLenght = str.length();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < strLenght; i++) {

            char c = str.charAt(i);
            // A dot goes before every index that is a nonzero multiple of 3: "12345678" becomes
            // "123.456.78".
            if (i != 0 && i % 3 == 0) {
                sb.append(".");
            }
            sb.append(c);
        }

        String imei = new String(sb);
        mEditText.setText(imei);
        mEditText.setSelection(imei.length());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
