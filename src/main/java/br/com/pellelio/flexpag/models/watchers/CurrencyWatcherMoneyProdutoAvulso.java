/*
 * Keeps a loose-product form in sync: a price field, a quantity field and a total label. One
 * instance watches each field, and the constructor flag says which one. Typing in the price field
 * formats it as cents and sets the total to quantity times price. Typing in the quantity field
 * strips it to an integer and sets the total from the price field's current text. Both paths end
 * with a setText on their own field, and a flag skips the extra call that causes.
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

import java.text.ParseException;

public class CurrencyWatcherMoneyProdutoAvulso implements TextWatcher {
    private Context mContext;
    private boolean mIsUpdating;
    private EditText mEditTextQuantidade;
    private EditText mEditTextValor;
    private TextView mTextViewValorTotal;
    /**
     * True when this instance watches the quantity field, false when it watches the price field.
     */
    private boolean mIsQuantidade = false;

    public CurrencyWatcherMoneyProdutoAvulso(Context context, EditText editTextValor, EditText editTextQuantidade, TextView textViewValorTotal, boolean isQuantidade) {
        mContext = context;
        mEditTextValor = editTextValor;
        mEditTextQuantidade = editTextQuantidade;
        mTextViewValorTotal = textViewValorTotal;
        mIsQuantidade = isQuantidade;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence str, int start, int before, int count) {
        // Each branch below ends with setText on the watched field, which fires this method again.
        // The flag makes that nested call reset itself and return.
        if (mIsUpdating) {
            mIsUpdating = false;
            return;
        }
        mIsUpdating = true;
        if(!mIsQuantidade){
            String string = str.toString();

            boolean containMask = false;
            if(string.indexOf(UtilString.getText(mContext, R.string.simbol_cifrao)) > -1|| string.indexOf(",") > -1 || string.indexOf(".") > -1){
                containMask = true;
            }

            // Spaces, dots, commas and each currency-symbol character are removed, and then the
            // leading zeros left by the previous format.
            if(containMask){
                string = string.replaceAll("[ ]", "");
                string = string.replaceAll("[.]", "");
                string = string.replaceAll("[,]", "");
                string = string.replaceAll("["+ UtilString.getText(mContext, R.string.simbol_cifrao)+"]", "");

                while(string.startsWith("0")){
                    string = string.substring(1);
                }
            }

            string = string.replaceAll("\\s+", "");

            if (!string.trim().equals("")) {
                // The digits are read as cents. With "2500" and a quantity of 3, the price is
                // 25.00 and the total is 75.00.
                double value = Double.parseDouble(string) / 100;
                string = Utils.currencyFormatToDouble(value);

                if(mEditTextQuantidade.getText() != null && !mEditTextQuantidade.getText().toString().equals("")){
                    int quantidade = 0;
                    // A quantity that is not an integer leaves quantidade at 0, so the total shows
                    // zero.
                    try {
                        quantidade = Integer.parseInt(mEditTextQuantidade.getText().toString());
                    } catch (NumberFormatException e){

                    }
                    mTextViewValorTotal.setText(Utils.currencyFormatToDouble(quantidade * value));
                }else{
                    // With no quantity typed, the total equals the unit price.
                    mTextViewValorTotal.setText(Utils.currencyFormatToDouble(value));
                }

            } else {
                // An empty price field sets the total to zero.
                mTextViewValorTotal.setText(Utils.currencyFormatToDouble(0.0));
            }
            mEditTextValor.setText(string);
            mEditTextValor.setSelection(string.length());
        }else{
            String value = str.toString();
            double preco = 0;
            int quantidade = 0;

            // The quantity text is reduced to an integer string. The same characters are stripped,
            // except the currency symbol.
            value = value.replaceAll("[ ]", "");
            value = value.replaceAll("[.]", "");
            value = value.replaceAll("[,]", "");

            while(value.startsWith("0")){
                value = value.substring(1);
            }
            // Empty or non-numeric text fails to parse and leaves quantidade at 0. That 0 is then
            // written back into the field.
            try {
                quantidade = Integer.parseInt(value);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            if (mEditTextValor.getText() != null || !mEditTextValor.getText().toString().equals("")) {
                try {
                    // The price is read back from the already-formatted price field with
                    // Utils.numberParseToDouble. A parse failure leaves preco at 0, so the total
                    // shows zero.
                    preco = Utils.numberParseToDouble(mEditTextValor.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                mTextViewValorTotal.setText(Utils.currencyFormatToDouble(quantidade * preco));
            }
            // The field is rewritten as a plain integer, so "007" becomes "7" and an emptied field
            // becomes "0".
            mEditTextQuantidade.setText(String.valueOf(quantidade));
            mEditTextQuantidade.setSelection(mEditTextQuantidade.getText().length());

        }
    }

    @Override
    public void afterTextChanged(Editable s) { }
}
