/*
 * Reformats a discount field as a currency amount on each edit. It reduces the text to digits,
 * reads them as cents, and writes the value formatted by Utils.currencyFormatToDouble back into
 * the same EditText with the cursor at the end. mIsUpdating makes the callback raised by that
 * setText return without work.
 */
package br.com.pellelio.flexpag.models.watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import br.com.pellelio.api.models.utils.Utils;

public class DescontWatcher implements TextWatcher {

    private EditText mEditTextDesconto;
    private boolean mIsUpdating;

    public DescontWatcher(EditText editTextDesconto) {
        this.mEditTextDesconto = editTextDesconto;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mIsUpdating) {
            mIsUpdating = false;
            return;
        }

        mIsUpdating = true;
        String valor = s.toString();
        // Separators are stripped only when the text contains "%". Otherwise every non-digit
        // character is stripped.
        if (valor.contains("%")) {
            valor = valor.replaceAll("[%.,]", "");
        } else {
            valor = valor.replaceAll("[^\\d]", "");
        }

        // The digits count as cents: "1234" gives 12.34. A text left empty by the stripping is
        // written back empty.
        if (!valor.trim().equals("")) {
            double desc = Double.parseDouble(valor) / 100;
            valor = Utils.currencyFormatToDouble(desc);
        }
        mEditTextDesconto.setText(valor);
        mEditTextDesconto.setSelection(valor.length());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
