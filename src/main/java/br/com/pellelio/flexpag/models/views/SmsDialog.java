package br.com.pellelio.flexpag.models.views;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.watchers.PhoneWatcher;
import br.com.pellelio.flexpag.utils.UtilSMS;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dialog with three phone fields. The send button's behaviour depends on which constructor built
 * the dialog.
 */
public class SmsDialog extends Dialog {

	private EditText mEditTextTel1;

	private EditText mEditTextTel2;

	private EditText mEditTextTel3;

	private String mPhone1;
	private String mPhone2;
	private String mPhone3;

	public Button mButtonSend;

	public SmsDialog(Context context, final String message) {
		super(context, R.style.MyStyleDialog);
		configureDialog();
		mButtonSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null message sends nothing but still closes and clears the fields. Invalid
				// fields reach sendSMS as null slots.
				if (message != null) {
					String[] mNumeros = getNumeros();
					UtilSMS.sendSMS(getContext(), message, mNumeros);
				}
				// The fields are cleared after dismiss so that reopening the same instance starts
				// empty; the prefill is not applied again.
				dismiss();
				mEditTextTel1.setText("");
				mEditTextTel2.setText("");
				mEditTextTel3.setText("");
			}
		});

	}

	/**
	 * Cria o Dialog para enviar SMS dos comprovantes de venda
	 * 
	 * @param context
	 *            - Contexto da tela modificada.
	 * @param venda
	 *            - Venda para pegar a mensagem.
	 * @param phone1
	 *            - Numero de telefone para setar no campo automaticamente.
	 */
	public SmsDialog(final Context context, final Venda venda, String phone1,
			final SharedPreferences sharedPreferences) {
		super(context, R.style.MyStyleDialog);
		// Must be assigned before configureDialog, which reads mPhone1 to prefill the first field.
		mPhone1 = phone1;

		// Configura o Dialog //
		configureDialog();

		// Click //
		mButtonSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a null venda the dialog just closes, and the typed numbers are kept.
				if (venda != null) {
					String message = UtilSMS.getMessage(venda, context, false,
							sharedPreferences);
					String[] mNumeros = getNumeros();
					UtilSMS.sendSMS(getContext(), message, mNumeros);
					dismiss();
					mEditTextTel1.setText("");
					mEditTextTel2.setText("");
					mEditTextTel3.setText("");
					// This toast is shown after sendSMS returns; no send result is checked here.
					UtilToast.showToast(context, "SMS enviado com sucesso!");
				} else {
					dismiss();
				}
			}
		});
	}

	/**
	 * Cria o Dialog com os telefones preenchidos; o botao de envio apenas fecha o Dialog
	 * 
	 * @param context
	 *            - Contexto da tela modificada.
	 * @param phone1
	 *            - Numero de telefone para setar no campo automaticamente.
	 */
	public SmsDialog(Context context, String phone1, String phone2,
			String phone3) {
		super(context, R.style.MyStyleDialog);

		// All three phones are set before configureDialog, which reads them to prefill the fields.
		mPhone1 = phone1;
		mPhone2 = phone2;
		mPhone3 = phone3;

		// Configura o Dialog //
		configureDialog();

		// Click //
		mButtonSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In this variant the send button only closes the dialog; the field text is kept.
				dismiss();
			}
		});
	}

	/**
	 * Metodo que configura os campos do Dialog //
	 */
	private void configureDialog() {

		// Deixa o layout visivel //
		View mView = getLayoutInflater().inflate(R.layout.dialog_sms, null);

		// Inicializacao //
		setContentView(mView);

		mEditTextTel1 = (EditText) mView.findViewById(R.id.sms_editText_phone1);
		mEditTextTel1.addTextChangedListener(new PhoneWatcher(mEditTextTel1));

		mEditTextTel2 = (EditText) mView.findViewById(R.id.sms_editText_phone2);
		mEditTextTel2.addTextChangedListener(new PhoneWatcher(mEditTextTel2));

		mEditTextTel3 = (EditText) mView.findViewById(R.id.sms_editText_phone3);
		mEditTextTel3.addTextChangedListener(new PhoneWatcher(mEditTextTel3));

		mButtonSend = (Button) mView.findViewById(R.id.sms_button_send);

		Button mButtonCancel = (Button) mView.findViewById(R.id.sms_button_back);

		// Pre seta os telefones dentro dos campos
		if (mPhone1 != null && !mPhone1.equals(""))
			mEditTextTel1.setText(mPhone1);
		else
			mEditTextTel1.setText("");

		// A null or empty value leaves the field blank.
		if (mPhone2 != null && !mPhone2.equals(""))
			mEditTextTel2.setText(mPhone2);
		else
			mEditTextTel2.setText("");

		if (mPhone3 != null && !mPhone3.equals(""))
			mEditTextTel3.setText(mPhone3);
		else
			mEditTextTel3.setText("");

		// Listeners //
		mButtonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				mEditTextTel1.setText("");
				mEditTextTel2.setText("");
				mEditTextTel3.setText("");
			}
		});
	}

	/**
	 * Retorna o array de telefones //
	 */
	public String[] getNumeros() {

		// Array //
		String[] phones = null;

		// Retira os caracteres especiais
		String phEdit1 = mEditTextTel1.getText().toString()
				.replaceAll("[-]", "").replaceAll("[(]", "")
				.replaceAll("[)]", "").replaceAll(" ", "");
		// Strips hyphens, parentheses and spaces before validation, e.g. "(11) 98765-4321" becomes
		// "11987654321".
		String phEdit2 = mEditTextTel2.getText().toString()
				.replaceAll("[-]", "").replaceAll("[(]", "")
				.replaceAll("[)]", "").replaceAll(" ", "");
		String phEdit3 = mEditTextTel3.getText().toString()
				.replaceAll("[-]", "").replaceAll("[(]", "")
				.replaceAll("[)]", "").replaceAll(" ", "");

		// The array always has length 3 and keeps field positions. If only field 2 is valid, the
		// result is [null, number, null].
		phones = new String[3];

		// Caso estejam validos ele preenche a array
		if (validateTel(phEdit1))
			phones[0] = phEdit1;

		if (validateTel(phEdit2))
			phones[1] = phEdit2;

		if (validateTel(phEdit3))
			phones[2] = phEdit3;

		return phones;
	}

	/**
	 * Metodo usado para verificar a validacao do telefone //
	 */
	private boolean validateTel(String phone) {

		// The patterns are rebuilt on every call. Each one must match the whole string, not a
		// substring.
		Collection<Pattern> list = new ArrayList<Pattern>();
		Iterator<Pattern> iterator;

		// Tipo o celular
		list.add(Pattern.compile("[6-9][0-9]{7}")); // sem ddd e sem tracinho
		list.add(Pattern.compile("[6-9][0-9]{3}-[0-9]{4}")); // sem ddd
		list.add(Pattern.compile("[6-9][0-9]{8}")); // sem ddd e sem tracinho, 9 digitos
		list.add(Pattern.compile("[6-9][0-9]{4}-[0-9]{4}")); // sem ddd, 9 digitos

		// Tipo fixo
		list.add(Pattern.compile("[2-9][0-9]{7}")); // sem ddd e sem tracinho
		list.add(Pattern.compile("[2-9][0-9]{3}-[0-9]{4}")); // sem ddd

		// Aceita da seguinte forma: ddd-telefone
		list.add(Pattern.compile("[1-9][0-9]{5}-[0-9]{4}"));
		list.add(Pattern.compile("[1-9][0-9]{6}-[0-9]{4}"));

		// Aceita apenas numeros sem espaços - formatação de Celular
		list.add(Pattern.compile("[1-9]{1}[0-9]{10}"));
		// Ten or eleven digits with a non-zero first digit, e.g. "11987654321". Empty input
		// matches nothing and yields false.
		list.add(Pattern.compile("[1-9]{1}[0-9]{9}"));

		// iterator que irá percorrer os pattern contidos na list
		iterator = list.iterator();

		// patter e matcher sendo iniciados para ver se o número
		// do telefone bate com algum formato acima
		Pattern pattern;
		Matcher matcher;
		boolean flag = false;

		while (iterator.hasNext()) {

			pattern = iterator.next();
			matcher = pattern.matcher(phone);

			// The first matching pattern ends the loop, so the order of the patterns does not
			// change the result.
			if (matcher.matches()) {
				flag = true;
				break;
			}
		}
		return flag;
	}
}
