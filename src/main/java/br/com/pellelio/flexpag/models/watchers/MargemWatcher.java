/*
 * Masks one price field as currency on each edit, then recomputes the gross margin of the sale
 * price over the purchase price into a TextView. The constructor flag chooses whether the sale or
 * the purchase field is written. Both price fields are read back after the write, so the margin
 * uses the newly formatted value and the current text of the other field. mIsUpdating makes the
 * callback raised by the masking setText return at once.
 */
package br.com.pellelio.flexpag.models.watchers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.utils.UtilString;

import java.text.DecimalFormat;
import java.text.ParseException;

public class MargemWatcher implements TextWatcher {

    private Context mContext;
    private EditText mEditTextPrecoCompra;
    private EditText mEditTextPrecoVenda;
    private TextView mTextViewMargemLucro;

    private boolean mIsUpdating;
    private Boolean mBooleanIsValorDeVenda;

    public MargemWatcher(Context context, EditText editTextCompra,EditText editTextVenda,
                         TextView textViewMargemLucro, Boolean isPrecoDeVenda) {
        this.mContext = context;
        this.mEditTextPrecoCompra = editTextCompra;
        this.mEditTextPrecoVenda = editTextVenda;
        this.mTextViewMargemLucro = textViewMargemLucro;
        this.mBooleanIsValorDeVenda = isPrecoDeVenda;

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

        boolean isInsert = false;
        // Enquanto isInsert for false pode formatar normalmente

        if (s.toString().indexOf(UtilString.getText(mContext,
                R.string.simbol_cifrao)) > -1 || s.toString().indexOf(",") > -1 || s.toString().indexOf(".") > -1) {

            isInsert = true;
        }

        // Se ja estiver mascarado , então retira os caracteres existentes
        String valorStr = s.toString();
        // Spaces, dots, commas and every character of the currency symbol are stripped, then
        // leading zeros. For example, typing "4" after "1,23" gives "1234", shown as 12.34, and
        // "0,056" gives "56", shown as 0.56.
        if (isInsert) {

            valorStr = valorStr.replaceAll("[ ]", "");
            valorStr = valorStr.replaceAll("[.]", "");
            valorStr = valorStr.replaceAll("[,]", "");

            valorStr = valorStr.replaceAll("[" + UtilString.getText(mContext,
                    R.string.simbol_cifrao) + "]", "");

            while (valorStr.startsWith("0")) {
                // Remove o excesso de 0
                valorStr = valorStr.substring(1);
            }
        }

        // A plain first digit skips the stripping and is read directly as cents, so "5" becomes
        // 0.05.
        if (!valorStr.trim().equals("")) {
            double desc = Double.parseDouble(valorStr) / 100;
            valorStr = Utils.currencyFormatToDouble(desc);
        }

        if (mBooleanIsValorDeVenda) {

            if (mEditTextPrecoVenda != null) {
                mEditTextPrecoVenda.setText(valorStr);
                mEditTextPrecoVenda.setSelection(valorStr.length());
            }

        } else {

            if (mEditTextPrecoCompra != null) {
                mEditTextPrecoCompra.setText(valorStr);
                mEditTextPrecoCompra.setSelection(valorStr.length());
            }

        }

        if (mTextViewMargemLucro != null) {

            if(mEditTextPrecoVenda.getText() != null && mEditTextPrecoVenda != null) {

                try {

                    // Calculo da Margem de Lucro Bruto
                    double valorVenda = Utils.numberParseToDouble(mEditTextPrecoVenda.getText().toString());
                    double valorCompra = Utils.numberParseToDouble(mEditTextPrecoCompra.getText().toString());

                    DecimalFormat decimalFormat = new DecimalFormat("0.00#");
                    // The margin is the percentage by which the sale price exceeds the purchase
                    // price: a sale of 15 and a purchase of 10 give 50. Formatting with "0.00#"
                    // and parsing back rounds to at most three decimals and gives a Long for whole
                    // values. So 50 shows as "50 % " and 33.3333 shows as "33.333 % ".
                    double margem = (100 * valorVenda / valorCompra) - 100;
                    // A purchase price of 0 gives no margin.
                    Number n = Double.isInfinite(margem) ? 0 : decimalFormat.parse(decimalFormat.format(margem));
                    mTextViewMargemLucro.setText(n + " % ");

                } catch (ParseException e) {
                    mTextViewMargemLucro.setText("0 %");
                }

            }else{
                mTextViewMargemLucro.setText("0 %");
            }

        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
