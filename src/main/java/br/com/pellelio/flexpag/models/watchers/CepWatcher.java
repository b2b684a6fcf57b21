/*
 * Formats the text as a postal code by removing hyphens and putting one '-' before the sixth
 * character, then writes it back with the cursor at the end. mIsUpdating alternates, so the
 * callback raised by its own setText only clears the flag.
 */
package br.com.pellelio.flexpag.models.watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class CepWatcher implements TextWatcher {

    private EditText mEditText;
    private boolean mIsUpdating;

    public CepWatcher(EditText et){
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

            // Existing hyphens are removed first so repeated passes don't stack them; e.g.
            // 12345678 becomes 12345-678. No length limit is applied.
            String data = str.toString().replaceAll("[\\-]", "");
            int stringLenght = data.length();
            char aux;

            StringBuilder result = new StringBuilder();

            for(int i = 0; i < stringLenght; i++){
                aux = data.charAt(i);
                switch (i){
                    case 5:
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
