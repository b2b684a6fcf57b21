/*
 * Upper-cases the field's text in afterTextChanged, using the default locale, and then puts the
 * cursor back. The mIsUpdating flag stops the recursive callback that setText triggers.
 */
package br.com.pellelio.flexpag.models.watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Locale;

/**
 * Mantem o texto do campo em letras maiusculas, preservando a posicao do cursor.
 */
public class UpperCaseWatcher implements TextWatcher {

    private EditText mEditText;
    private boolean mIsUpdating;

    public UpperCaseWatcher(EditText editText) {
        this.mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Skips the nested call caused by setText below.
        if (mIsUpdating) {
            return;
        }

        String text = s.toString();
        String upper = text.toUpperCase(Locale.getDefault());
        if (!upper.equals(text)) {
            mIsUpdating = true;
            int selection = mEditText.getSelectionEnd();
            mEditText.setText(upper);
            // The old end position is clamped into the new text because getSelectionEnd can be -1
            // and upper-casing can change the length, as "ß" becoming "SS" does. For example,
            // "abc" with the cursor at 3 becomes "ABC" with the cursor at 3.
            mEditText.setSelection(Math.min(Math.max(selection, 0), upper.length()));
            mIsUpdating = false;
        }
    }
}
