/*
 * Reformats the watched field on every user edit: separators are stripped, re-inserted by
 * position, and the text is written back with the cursor at the end. mIsUpdating is set before
 * setText, so the callback that setText causes only resets the flag instead of formatting again.
 */
package br.com.pellelio.flexpag.models.watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Reformats the text as a CNPJ, 00.000.000/0000-00: '.' inserted before the 3rd and 6th characters,
 * '/' before the 9th and '-' before the 13th, counting from 1.
 */
public class CnpjWatcher implements TextWatcher {

    private EditText mEditText;
    private boolean mIsUpdating;

    public CnpjWatcher(EditText et){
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

            // Removing all three separator kinds first means already formatted text reformats to
            // the same result.
            String data = str.toString().replaceAll("[\\-./]", "");
            int stringLenght = data.length();
            char aux;

            StringBuilder result = new StringBuilder();

            // The loop index is 1-based to match the positions above; 12345678000195 becomes
            // 12.345.678/0001-95.
            for(int i = 1; i <= stringLenght; i++){
                aux = data.charAt(i-1);
                switch (i){
                    case 3:
                    case 6:
                        result.append(".");
                        result.append(aux);
                        break;
                    case 9:
                        result.append("/");
                        result.append(aux);
                        break;
                    case 13:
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
