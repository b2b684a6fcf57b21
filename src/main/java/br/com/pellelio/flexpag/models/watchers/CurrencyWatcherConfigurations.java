/*
 * Reformats a money field as the user types. The text loses its spaces, dots, commas and
 * currency-symbol characters, is read as a whole number of cents, and is written back through
 * Utils.currencyFormatToDouble. The constructor chooses whether an EditText or a TextView gets the
 * result, and a flag skips the extra call that writing the text back causes.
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

public class CurrencyWatcherConfigurations implements TextWatcher {

    private Context mContext;
    private boolean mIsUpdating;
    private EditText mEditText;
    private TextView mTextView;

    public CurrencyWatcherConfigurations(Context context, EditText editText) {
        mContext = context;
        mEditText = editText;
    }

    public CurrencyWatcherConfigurations(Context context, TextView mTotalSelecao) {
        mContext = context;
        mTextView = mTotalSelecao;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence str, int start, int before, int count) {
        // setText below runs this method again. The flag makes that nested call reset itself and
        // return, so the text it wrote is not reformatted in a loop.
        if (mIsUpdating) {
            mIsUpdating = false;
            return;
        }

        mIsUpdating = true;

        boolean containMask = false;
        if(str.toString().indexOf(UtilString.getText(mContext, R.string.simbol_cifrao)) > -1 || str.toString().indexOf(",") > -1 || str.toString().indexOf(".") > -1){
            containMask = true;
        }

        String string = str.toString();

        if(containMask){
            string = string.replaceAll("[ .,"+ UtilString.getText(mContext, R.string.simbol_cifrao)+" ]", "").trim();

            // Leading zeros left by an earlier format are dropped. For example, "0,05" plus a
            // typed 3 becomes "0053" and then "53".
            while(string.startsWith("0")){
                string = string.substring(1);
            }
        }


        string = string.replaceAll("\\s+", "");

        if (!string.trim().equals("")) {
            // The digits count as cents, so "12345" gives 123.45. Unmasked text, such as a first
            // typed "5", gives 0.05.
            double value = Double.parseDouble(string) / 100;
            string = Utils.currencyFormatToDouble(value);
        }

        // The EditText takes precedence, and its cursor is moved to the end. If neither view was
        // given, nothing is written.
        if(mEditText != null){
            mEditText.setText(string);
            mEditText.setSelection(string.length());
        }else if(mTextView != null){
            mTextView.setText(string);
        }
    }

    @Override
    public void afterTextChanged(Editable s) { }
}
