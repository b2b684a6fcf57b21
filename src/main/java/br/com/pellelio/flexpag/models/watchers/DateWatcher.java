/*
 * Masks a date-like field as the user types: it strips dots, puts a slash after the first two
 * digits and removes it again on deletion. The result is written back into the same EditText with
 * the cursor at the end. Writing back raises onTextChanged again, so mIsUpdating is set before
 * each setText and makes the next callback return at once.
 */
package br.com.pellelio.flexpag.models.watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class DateWatcher implements TextWatcher {

    private EditText	mEditText;
    private boolean mIsUpdating;

    public DateWatcher(EditText editText) {
        this.mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int after) {
        if(mIsUpdating){
            mIsUpdating = false;
            return;
        }

        String text = s.toString();
        mIsUpdating = true;

        text = text.replaceAll("[.]", "");
        // A lone "00" collapses to "0". A slash anywhere but index 2, as in "1/", drops the last
        // character and returns before any masking.
        if (text.equals("00")) {
            text = "0";
        } else if (text.contains("/") && text.lastIndexOf("/") != 2) {
            text = text.substring(0, text.length() - 1);
            mEditText.setText(text);
            mEditText.setSelection(text.length());
            return;
        }

        int textSize = text.length();

        // after holds the count of new characters, so this branch runs on insertion. A first digit
        // above 1 is padded: typing "5" gives "05/". "12" gives "12/", and "123" without a slash
        // becomes "12/3".
        if (after > before) {
            if (textSize == 1) {
                int number = Integer.valueOf(text);
                switch (number) {
                    case 1:
                    case 0:
                        break;
                    default:
                        text = "0";
                        text = text.concat(s.toString().replaceAll("[.]", ""));
                        text = text.concat("/");
                        break;
                }
            } else if (textSize == 2) {
                text = text.concat("/");
            } else if (textSize == 3) {
                String newText = text.substring(0, textSize - 1);
                newText += "/";
                newText += text.charAt(textSize - 1);
                text = newText;
            }
        } else {
            // On deletion the slash goes together with the digit before it: deleting "3" from
            // "12/3" leaves "12/", which becomes "12".
            if (textSize == 3 || textSize == 2) {
                text = text.substring(0, text.length() - 1);
            }
        }

        mEditText.setText(text);
        mEditText.setSelection(text.length());

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
