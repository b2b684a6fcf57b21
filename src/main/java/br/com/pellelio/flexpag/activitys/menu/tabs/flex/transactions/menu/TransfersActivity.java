/*
 * Carries out a two-step balance transfer to another establishment. Confirm validates the form and
 * sends SOLICITA_TRANSFERENCIA_SALDO with the recipient number, value, protocol and password. On
 * success a dialog shows the recipient, runs a ten-minute countdown and asks for a token;
 * transferring sends the same Transferencia object, now with token and protocol, as
 * FINALIZA_TRANSFERENCIA_SALDO. A fresh random protocol is made on each onResume and whenever an
 * attempt ends by success, error, cancel or expiry. mProcessingDialog and mCountDownTimer are
 * shared by the nested callbacks and released in onDestroy.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Transferencia;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.models.watchers.CurrencyWatcherMoney;
import br.com.pellelio.flexpag.models.watchers.EnumVendaDinheiro;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.text.ParseException;
import java.util.UUID;

/**
 * Activity responsável por trabalhar com as operações de transferências
 *
 */
public class TransfersActivity extends Activity implements View.OnClickListener{

	/**
	 * Input de texto do número do estabelecimento
	 */
	private EditText mEditTextNumeroEstabelecimento;
	
	/**
	 * Input de texto do valor de transferência
	 */
	private EditText mEditTextValor;
	
	/**
	 * Input de texto de senha para realizar transferência
	 */
	private EditText mEditTextPassword;
	
	/**
	 * View para representar dialog de processamento
	 */
	protected ProcessingDialog mProcessingDialog;
	
	/**
	 * Texto para exibir o protocolo de atendimento gerado pela funcionalidade
	 */	
	private TextView mTextViewProtocolo;
	
	/**
	 * String responsável por guardar o protocolo a ser exibido
	 */
	private String mProtocolo;
	
	/**
	 * Timer de expiração do token da transferência em andamento
	 */
	private CountDownTimer mCountDownTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transferencias);
		
		mTextViewProtocolo = (TextView) findViewById(R.id.transferencia_textView_protocolo);
		mEditTextNumeroEstabelecimento = (EditText) findViewById(R.id.transferencia_editText_numero_estabelecimento);
		mEditTextValor = (EditText) findViewById(R.id.transferencia_editText_valor);
		mEditTextPassword = (EditText) findViewById(R.id.transferencia_editText_senha_transferencia);
		// Password input types otherwise render in a monospace font; this restores the default
		// typeface for the field.
		mEditTextPassword.setTypeface(Typeface.DEFAULT);
		// The watcher formats the value field as the user types, which is why the value is read
		// back through Utils.numberParseToDouble rather than parsed directly.
		CurrencyWatcherMoney currencyWatcher = new CurrencyWatcherMoney(this, mEditTextValor, EnumVendaDinheiro.VALOR_PRODUTO);
		mEditTextValor.addTextChangedListener(currencyWatcher);
		
		// The two buttons are stored in fields declared at the end of the class.
		mButtonConfirmar = (Button) findViewById(R.id.transferencia_button_confirmar);
		mButtonConfirmar.setOnClickListener(this);
		mButtonVoltar = (Button) findViewById(R.id.transferencia_button_back);
		mButtonVoltar.setOnClickListener(this);
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		
		// A new protocol is generated each time the screen resumes, so returning from another
		// activity always shows a fresh one.
		getProtocolo();
		mTextViewProtocolo.setText(mProtocolo);
	}
	
	/**
	 * Metodo responsável em gerar protocolo a ser utilizado pela funcionalidade
	 * a string do protocolo é gerada por um random.
	 */
	public void getProtocolo()
	{
		// UUID.randomUUID gives a random 36-character string of hex digits and hyphens;
		// getProtocolo both stores it and shows it.
		mProtocolo = UUID.randomUUID().toString();
		mTextViewProtocolo.setText(mProtocolo);
	}

	
	@Override
	protected void onDestroy() {
		// Cancelling the timer stops its onTick and onFinish from touching the token dialog and
		// fields after the activity is gone.
		if(mCountDownTimer != null)
		{
			mCountDownTimer.cancel();
		}
		if(mProcessingDialog != null && mProcessingDialog.isShowing())
		{
			mProcessingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.transferencia_button_back:
			finish();
			break;

		case R.id.transferencia_button_confirmar:
			if(isValidFormulario())
			{
				try
				{
					mProcessingDialog = ProcessingDialog.show(TransfersActivity.this, "Processando ...", false);
					
					double valor = Utils.numberParseToDouble(mEditTextValor.getText().toString());
					int numeroEstabelecimento = Integer.parseInt(mEditTextNumeroEstabelecimento.getText().toString());
					String senha = mEditTextPassword.getText().toString();
					
					// The protocol sent in the first step is captured here because mProtocolo can
					// be replaced by onResume or expiry before the token is submitted; the
					// finalize step sends this captured value.
					final String protocolo = mProtocolo;
					Transferencia transferencia = new Transferencia(null, numeroEstabelecimento, "", valor, mProtocolo, senha);
					
					final RequestFactory factory = RequestFactory.getInstance(this);
					@SuppressWarnings("unchecked")
					final Request<Transferencia, Transferencia> request = (Request<Transferencia, Transferencia>) factory.get(RequestType.SOLICITA_TRANSFERENCIA_SALDO);
					request.setOnRequestListener(new OnRequestListener<Transferencia>() {
						
						@Override
						public void onRequestFinished(final Transferencia data) {

							if(mProcessingDialog != null && mProcessingDialog.isShowing())
							{
								mProcessingDialog.dismiss();										
							}
							
							// setCancelable(false) means the back key does not close the dialog,
							// so it closes only through the transfer button, the cancel button or
							// timer expiry.
							final Dialog dialog = new Dialog(TransfersActivity.this, R.style.MyStyleDialog);
							dialog.setContentView(R.layout.dialog_aguardando_token);
							dialog.setCancelable(false);
							
							TextView favorecido =(TextView) dialog.findViewById(R.id.transfer_favorecido);							
							favorecido.setText(data.getFavorecido());
							
							final TextView chronometer =(TextView) dialog.findViewById(R.id.transfer_chronometer);
							
							// 600000 ms with a 1000 ms tick gives ten minutes to enter the token,
							// with the display updated every second.
							mCountDownTimer = new CountDownTimer(600000, 1000) {								
								
								@Override
								public void onTick(long millisUntilFinished) {
									// Remaining milliseconds become whole seconds, then minutes
									// and seconds: 125000 ms gives 125 s and shows 02:05.
									long millis = millisUntilFinished /1000;
									chronometer.setText(String.format("%02d:%02d", (millis % 3600) / 60, (millis % 60)));
								}
								
								@Override
								public void onFinish() {
									// On expiry the dialog closes, the form is cleared, a new
									// protocol is made and an alert explains that the transfer
									// expired.
									chronometer.setText("10:00");
									dialog.dismiss();
									clearFields();
									getProtocolo();
									View.OnClickListener p = new View.OnClickListener(){

										@Override
										public void onClick(View v) {
											UtilToast.dismissAlert();
										}
										
									};
									
									UtilToast.showAlert(TransfersActivity.this, R.string.app_name, "Sua transferência expirou. Tente novamente.", R.string.text_ok, p);
								}
							}.start();
							
							final EditText editTextToken = (EditText) dialog.findViewById(R.id.transfer_editText_token);
														
							Button buttonTransferir = (Button) dialog.findViewById(R.id.transfer_button_transferir);
							Button buttonCancelar = (Button) dialog.findViewById(R.id.transfer_button_cancelar);
							
							buttonTransferir.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									mProcessingDialog = ProcessingDialog.show(TransfersActivity.this, "Processando ...", false);
									
									// The token dialog closes before the request is built, and the
									// countdown is stopped next so its expiry alert cannot fire
									// while the finalize call is pending.
									dialog.dismiss();
									
									String token =editTextToken.getText().toString();									
									// Finalize reuses the object returned by the first step, now
									// carrying the typed token and the protocol sent with the first step.
									mCountDownTimer.cancel();
									data.setToken(token);
									data.setProtocolo(protocolo);
									
									@SuppressWarnings("unchecked")
									Request<Transferencia, Transferencia> request = (Request<Transferencia, Transferencia>) factory.get(RequestType.FINALIZA_TRANSFERENCIA_SALDO);
									request.setOnRequestListener(new OnRequestListener<Transferencia>() {
										
										@Override
										public void onRequestFinished(Transferencia data) {

											if(mProcessingDialog != null && mProcessingDialog.isShowing())
											{
												mProcessingDialog.dismiss();										
											}
											
											View.OnClickListener positive=  new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													UtilToast.dismissAlert();
													// Only after the success alert is acknowledged does
													// the activity close.
													finish();
												}
											};
											
											UtilToast.showAlert(TransfersActivity.this, R.string.app_name, "A transferência foi realizada com sucesso!", R.string.text_ok, positive);
											// A new protocol is prepared even on success, in case
											// the screen stays open.
											getProtocolo();
										}
										
										@Override
										public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error error) {
											
											if(mProcessingDialog != null && mProcessingDialog.isShowing())
											{
												mProcessingDialog.dismiss();										
											}
											
											// A finalize error keeps the form contents, unlike a
											// first-step error, which clears them.
											UtilToast.showAlert(TransfersActivity.this, error.getMessage());
											getProtocolo();
										}
									});
									
									// The object sent here is the one returned by the first step,
									// not the one built from the form.
									request.doRequest(data);						
								}
							});
							
							buttonCancelar.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Cancel stops the countdown, clears the form and makes a new
									// protocol, so the next attempt starts from scratch.
									mCountDownTimer.cancel();
									clearFields();
									getProtocolo();
									dialog.dismiss();
								}
							});
							
							dialog.show();
						}
						
						@Override
						public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error error) {
							
							if(mProcessingDialog != null && mProcessingDialog.isShowing())
							{
								mProcessingDialog.dismiss();										
							}
													
							// A first-step error renews the protocol and clears the form before
							// showing the server's message.
							getProtocolo();
							clearFields();							
							UtilToast.showAlert(TransfersActivity.this, error.getMessage());
						}
					});
					// The first step's result arrives through the listener above; this call does
					// not return it.
					request.doRequest(transferencia);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			else
			{
				// Shown whenever isValidFormulario returns false, whatever check failed.
				UtilToast.showAlert(this, R.string.Preenchar_os_campos_corretamente);
			}
			
			break;

		default:
			break;
		}
	}
	
	/*
	 * Método para validar o formulario de transferencia de saldo
	 * @return  true caso formulario estaja valido, false se contrário
	 */
	private boolean isValidFormulario()
	{
		// result starts false and becomes true only when every check passes; any exception leaves
		// it false.
		boolean result = false;
		
		try
		{
			// The user's own establishment number; if it is missing or not an integer the outer
			// catch makes the form invalid.
			int numEstabelecimento = Integer.parseInt(FlexUser.getInstance().getEstabelecimento().getNumero());

			if(	!mEditTextNumeroEstabelecimento.getText().equals("") &&
				!mEditTextValor.getText().equals("") && !TextUtils.isEmpty(mEditTextPassword.getText().toString()))
			{
				// A non-numeric recipient number also throws into the outer catch, giving false.
				Integer numEstabelecimentoFavorecido = Integer.parseInt(mEditTextNumeroEstabelecimento.getText().toString()); 
					
				// The Integer is unboxed for the comparison, so a transfer to one's own
				// establishment is refused: own 1234 and recipient 1234 give false.
				if(numEstabelecimento != numEstabelecimentoFavorecido)
				{
					try
					{
						// The value must parse and be greater than zero; a parsed 0 gives false.
						if(Utils.numberParseToDouble(mEditTextValor.getText().toString()) > 0)
						{
							result = true;
						}
					}
					catch(ParseException e)
					{
						e.printStackTrace();
					}
				}
		
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	
		return result;
	}

	/**
     * Metodo responsavel por limpar todos os campos da view
     */
    private void clearFields()
    {
    	// Used after expiry, cancel and a first-step error to reset password, value and recipient
    	// together.
    	mEditTextPassword.setText("");
		mEditTextValor.setText("");
		mEditTextNumeroEstabelecimento.setText("");
    }

	
	/**
	 * botao voltar
	 */
	private Button mButtonVoltar;
	
	/**
	 * botao Confirmar
	 */
	private Button mButtonConfirmar;
}
