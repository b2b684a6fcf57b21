/*
 * Formats the field as a CPF, 000.000.000-00, on each user edit. '.' and '-' are stripped, then
 * '.' goes before 0-based indexes 3 and 6 and '-' before index 9. mIsUpdating is set before
 * setText, so the resulting callback only resets it.
 */
package br.com.pellelio.flexpag.models.watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class CpfWatcher implements TextWatcher {

    private EditText mEditText;
    private boolean mIsUpdating;

    public CpfWatcher(EditText et){
        mEditText = et;
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    public void onTextChanged(CharSequence str, int start, int before,
                              int after) {

        if (mIsUpdating) {
            mIsUpdating = false;
        } else {
            mIsUpdating = true;

            // Stripping first keeps reformatting stable; 12345678909 becomes 123.456.789-09.
            // Digits past the eleventh are appended with no cap.
            String data = str.toString().replaceAll("[\\-.]", "");
            int stringLenght = data.length();
            char aux;

            StringBuilder result = new StringBuilder();

            for(int i = 0; i < stringLenght; i++){
                aux = data.charAt(i);
                switch (i){
                    case 3:
                    case 6:
                        result.append(".");
                        result.append(aux);
                        break;
                    case 9:
                        result.append("-");
                        result.append(aux);
                        break;
                    default:
                        result.append(aux);
                        break;
                }
            }
            String value = new String(result);
            mEditText.setText(value);
            mEditText.setSelection(value.length());
        }
    }

    public void afterTextChanged(Editable s) {
    }
}
