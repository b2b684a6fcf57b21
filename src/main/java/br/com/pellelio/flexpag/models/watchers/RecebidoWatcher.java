/*
 * Keeps a received-amount field in currency format while digits are typed. The text is reduced to
 * digits, read as a count of cents, published through the Notifier singleton and written back
 * formatted.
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

public class RecebidoWatcher implements TextWatcher {
	private EditText mEditTextRecebido;
	private boolean mIsUpdating;
	private Context mContext;

	public RecebidoWatcher(Context context, EditText editTextRecebido) {
		mEditTextRecebido = editTextRecebido;
		mContext = context;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (mIsUpdating) {
			mIsUpdating = false;
		} else {
			mIsUpdating = true;
			boolean isMask = false;
			if (s.toString().indexOf(
					UtilString.getText(mContext, R.string.simbol_cifrao)) > -1
					|| s.toString().indexOf(",") > -1 || s.toString().indexOf(".") > -1) {
				isMask = true;
			}
			String aux = s.toString();
			
			if(isMask){
				// The character class removes each character of the currency symbol separately,
				// then leading zeros are dropped. So 0,01 with its last digit deleted becomes
				// empty, and the field is cleared without a notification.
				aux = aux.replaceAll("[.]", "");
				aux = aux.replaceAll("[,]", "");
				aux = aux.replaceAll("[".concat(
						UtilString.getText(mContext, R.string.simbol_cifrao).concat("]")), "");
				
				while(aux.startsWith("0")){
					aux = aux.substring(1);
				}
			}
			
			if(!aux.trim().equals("")){
				try {
					double valor = Double.parseDouble(aux);
					// Example: 1,23 followed by a typed 4 reads 1234 and gives 12.34; a first
					// digit 5, with no mask yet, gives 0.05.
					valor = valor / 100;
					Notifier n = Notifier.getInstance();
					n.notifyRecebido(valor);
					
					aux = Utils.currencyFormatToDouble(valor);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			mEditTextRecebido.setText(aux);
			mEditTextRecebido.setSelection(aux.length());
		}
	}
}
