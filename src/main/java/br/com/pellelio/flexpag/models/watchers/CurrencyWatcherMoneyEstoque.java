/*
 * Formats a money EditText as the user types, with the digits read as cents, such as "2590"
 * becoming 25.90. When the field holds a discount, the amount also goes to
 * Notifier.notifyDescontoEstoque. A flag skips the extra call made by its own setText.
 */
package br.com.pellelio.flexpag.models.watchers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.utils.UtilString;

import java.text.ParseException;

public class CurrencyWatcherMoneyEstoque implements TextWatcher {
    private Context mContext;
    private boolean mIsUpdating;
    private EditText mEditText;
    private EnumVendaDinheiro mTipo;

    public CurrencyWatcherMoneyEstoque(Context context, EditText editText, EnumVendaDinheiro tipo) {
        mContext = context;
        mEditText = editText;
        mTipo = tipo;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence str, int start, int before, int count) {
        // The setText at the end fires this callback again. This branch consumes that nested call
        // and clears the flag so the next user edit is handled.
        if (mIsUpdating) {
            mIsUpdating = false;
            return;
        }

        mIsUpdating = true;

        String string = str.toString();

        boolean containsMask = false;
        if(string.indexOf(UtilString.getText(mContext, R.string.simbol_cifrao)) > -1 || string.indexOf(",") > -1 || string.indexOf(".") > -1){
            containsMask = true;
        }

        // Spaces, dots, commas and each character of the currency symbol are removed in separate
        // passes, leaving only the typed digits.
        if(containsMask){
            string = string.replaceAll("[ ]", "");
            string = string.replaceAll("[.]", "");
            string = string.replaceAll("[,]", "");
            string = string.replaceAll("["+ UtilString.getText(mContext, R.string.simbol_cifrao)+"]", "");

            // Without this step, "0,05" plus a typed 7 would keep its leading zeros. With it, the
            // text reduces to "57", which is 0.57.
            while(string.startsWith("0")){
                string = string.substring(1);
            }
        }


        string = string.replaceAll("\\s+", "");

        if (!string.trim().equals("")) {
            // The last two digits become the decimal part, so "100" gives 1.00.
            double value = Double.parseDouble(string) / 100;
            string = Utils.currencyFormatToDouble(value);

            // Other field types only get reformatted. For a discount, the raw double is forwarded,
            // and a ParseException is printed and swallowed.
            if(mTipo == EnumVendaDinheiro.VALOR_DESCONTO){
                Notifier notifier = Notifier.getInstance();
                try {
                    notifier.notifyDescontoEstoque(value);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // If the text had no digits, the field is set to the empty string.
        mEditText.setText(string);
        mEditText.setSelection(string.length());
    }

    @Override
    public void afterTextChanged(Editable s) { }
}
