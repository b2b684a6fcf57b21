/*
 * Settings screen that loads general preferences from one private SharedPreferences file into its
 * widgets and writes them back. onCreate finds the views, attaches listeners and restores the
 * stock-management choice. onResume refills the text fields, radio buttons and both carrier
 * spinners from stored values. onPause saves the edited fields, copies the trade name onto the
 * shared FlexUser's Estabelecimento, and adds the SOS numbers taken from the SMS dialog before a
 * single commit. The SOS, print-address and spinner choices are instead committed at once by their
 * listeners, and switching stock management on downloads the product list and upserts it into the
 * local database on a background thread.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.adapters.OperadorasAdapter;
import br.com.pellelio.flexpag.models.dao.DAO;
import br.com.pellelio.flexpag.models.dao.DAODescricao;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.models.views.SmsDialog;
import br.com.pellelio.flexpag.models.watchers.PhoneWatcher;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.List;

public class Activity_TabGerais extends Activity implements
											    	CompoundButton.OnCheckedChangeListener, 
											    	View.OnClickListener,
											    	TextWatcher, 
											    	RadioGroup.OnCheckedChangeListener{
	
	public static final String EXTRA = "configuracao_leitor";
	
	/**
	 * Name of the private preferences file behind mSharedPreferences, which every read and write
	 * in this screen goes through.
	 */
	private static final String SHARED_PREFERENCES_NAME = "MySharedPreferences";
	
	private static final String KEY_NOME_FANTASIA = "nomeFantasia";
	private static final String KEY_NUMERO_PREFERIDO = "numeroPreferido";
	private static final String OPERADORA = "operadora";
	private static final String OPERADORA_NUMERO_PREDILETO = "operadoraNumeroPredileto";
	private static final String KEY_GERENCIAMENTO_ESTOQUE = "sharedPreferences_gerenciamentoEstoque";
	/**
	 * Written here only as false, when no SOS numbers are saved; the SOS radio buttons read and
	 * write the separate literal key view_sos.
	 */
	private static final String KEY_SOS              = "sos";
	private static final String IMPRIMIR_ENDERECO    = "imprimir_endereco";
	private static final String KEY_NUMERO_SOS_1     = "numeroSOS_1";
	private static final String KEY_NUMERO_SOS_2     = "numeroSOS_2";
	private static final String KEY_NUMERO_SOS_3     = "numeroSOS_3";
	
	private EditText mEditTextNomeFantasia;
	private EditText mEditTextNumeroPreferido;
		
	
	private ImageView mImageViewOperadora;
	private Spinner   mSpinnerOperadoras;
	
	private ImageView mImageViewOperadoraNumeroPredileto;
	private Spinner   mSpinnerOperadoraNumeroPredileto;

	private Button 	  mButtonLimparDescricoes;
	private Button    mButtonConfiguraLeitorExterno;
	private Button 	  mButtonConfiguraSosSMS;
	
	private RadioGroup    mRadioGroupSos;
	private RadioButton mRadioButtonSos;
	private RadioButton mRadioButtonNaoSos;
	
	private RadioGroup  mRadioGroupImprimir;
	private RadioButton mRadioButtonImprimir;
	private RadioButton mRadioButtonNaoImprimir;
	
	private RadioButton mRadioButtongerenciamentoEstoqueON;
	private RadioButton mRadioButtongerenciamentoEstoqueOFF;
	
	/**
	 * Opened in onCreate; onResume, onPause and the listeners all use it, so it must be set before
	 * any of them run.
	 */
	private SharedPreferences mSharedPreferences;
	private ProcessingDialog mProcessingDialog;
	/**
	 * Created on the first click of the SOS button and reused afterwards; while it is still null,
	 * configureSosSms records SOS as not configured.
	 */
	private SmsDialog smsDialog;
	
	/**
	 * The three SOS fields start empty, are filled only in configureSosSms from the dialog, and
	 * seed a newly created SmsDialog.
	 */
	private String mNumerosSOS_1 = "";
		
	private String mNumerosSOS_2 = "";
	
	private String mNumerosSOS_3 = "";
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabgerais);
		
		mButtonLimparDescricoes = (Button) findViewById(R.id.tabGerais_button_limparDescricao);
		mButtonLimparDescricoes.setOnClickListener(this);
		
		mSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		
		mEditTextNomeFantasia 		  = (EditText) findViewById(R.id.tabGerais_editText_nomeFantasia);
		mEditTextNumeroPreferido 	  = (EditText) findViewById(R.id.tabGerais_editText_telefonePreferido);
		mEditTextNumeroPreferido.addTextChangedListener(new PhoneWatcher(mEditTextNumeroPreferido));
		
		mButtonConfiguraSosSMS			  = (Button)   findViewById(R.id.tabGerais_button_printConfiguracaoSosSms);
		mButtonConfiguraSosSMS.setOnClickListener(this);
		
		mRadioButtongerenciamentoEstoqueON  = (RadioButton) findViewById(R.id.tabGerais_radioButton_ativarGerenciamento);
		mRadioButtongerenciamentoEstoqueON.setOnCheckedChangeListener(this);
		
		mRadioButtongerenciamentoEstoqueOFF = (RadioButton) findViewById(R.id.tabGerais_radioButton_naoAtivarGerenciamento);
		mRadioButtongerenciamentoEstoqueOFF.setOnCheckedChangeListener(this);
		
		mRadioButtonSos = (RadioButton) findViewById(R.id.tabGerais_radioButton_ativarSos);
		mRadioButtonSos.setOnCheckedChangeListener(this);
		
		mRadioButtonNaoSos = (RadioButton) findViewById(R.id.tabGerais_radioButton_naoAtivarSos);
		mRadioButtonNaoSos.setOnCheckedChangeListener(this);
		
		mRadioGroupSos = (RadioGroup) findViewById(R.id.tabGerais_radioGroup_group_sos);
	    mRadioGroupSos.setOnCheckedChangeListener(this);
	    
		mRadioButtonImprimir    = (RadioButton) findViewById(R.id.tabGerais_radioButton_imprimir);
		mRadioButtonNaoImprimir = (RadioButton) findViewById(R.id.tabGerais_radioButton_naoImprimir);
		
		mRadioGroupImprimir = (RadioGroup) findViewById(R.id.tabGerais_radioGroup_groupImprimir);
		mRadioGroupImprimir.setOnCheckedChangeListener(this);
		
		// Read now but applied only after the spinners are set up, because setChecked below can
		// already fire onCheckedChanged.
		boolean gerenciamentoEstoque = mSharedPreferences.getBoolean(KEY_GERENCIAMENTO_ESTOQUE, false);
		
		mImageViewOperadora = (ImageView) findViewById(R.id.tabGerais_imageView_operadora);
		mSpinnerOperadoras  = (Spinner) findViewById(R.id.tabGerais_spinner_operadoras);
		
		mImageViewOperadoraNumeroPredileto = (ImageView) findViewById(R.id.tabGerais_imageView_operadoraNumPredileto);
		mSpinnerOperadoraNumeroPredileto   = (Spinner) findViewById(R.id.tabGerais_spinner_operadoraNumPredileto);
		
		mEditTextNumeroPreferido.addTextChangedListener(this);
		
		// One adapter instance feeds both spinners, so both list the carriers in the same order
		// and share the position-to-logo mapping.
		OperadorasAdapter operadorasAdapter = new OperadorasAdapter(this, null);
		mSpinnerOperadoraNumeroPredileto.setAdapter(operadorasAdapter);
		mSpinnerOperadoraNumeroPredileto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				// The position is committed immediately rather than in onPause, so the choice
				// survives even if onPause never runs.
				editor.putInt(OPERADORA_NUMERO_PREDILETO, position);
				editor.commit();
						
				mImageViewOperadoraNumeroPredileto.setImageResource(getImageResource(position));
			}
					
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
					
			}
					
			// Maps the spinner position to the carrier logo
			private int getImageResource(int position) {
				// Positions outside 0 to 6 leave id at 0; for example position 7 falls through the
				// switch and setImageResource gets 0.
				int id = 0;
						
				switch(position) {
				case 0:
					id = R.drawable.op_claro_21;
								
					break;
								
				case 1:
					id = R.drawable.op_tim_41;
								
					break;
								
				case 2:
					id = R.drawable.op_oi_31;
								
					break;
								
				case 3:
					id = R.drawable.op_vivo_15;
								
					break;
								
				case 4:
					id = R.drawable.op_nextel_21;
								
					break;
								
				case 5:
					id = R.drawable.op_ctbc_12;
								
					break;

				case 6:
					id = R.drawable.op_sercontel_43;

					break;
				}
					 
				return id;
			}
		});
				
		mSpinnerOperadoras.setAdapter(operadorasAdapter);
		// Same pattern as the preferred-number spinner, but it stores under OPERADORA; its
		// getImageResource duplicates the mapping above, so a change to the carrier list must be
		// made in both.
		mSpinnerOperadoras.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putInt(OPERADORA, position);
				editor.commit();
					
				mImageViewOperadora.setImageResource(getImageResource(position));
			}
					
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
					
			}
					
			// Maps the spinner position to the carrier logo
			private int getImageResource(int position) {
				int id = 0;
						
				switch(position) {
				case 0:
					id = R.drawable.op_claro_21;
								
					break;
								
				case 1:
					id = R.drawable.op_tim_41;
								
					break;
								
				case 2:
					id = R.drawable.op_oi_31;
								
					break;
								
				case 3:
					id = R.drawable.op_vivo_15;
								
					break;
								
				case 4:
					id = R.drawable.op_nextel_21;
								
					break;
								
				case 5:
					id = R.drawable.op_ctbc_12;
								
					break;
				case 6:
					id = R.drawable.op_sercontel_43;

					break;
				}
					 
				return id;
			}
		});
		
		// The check listeners are already attached, so checking ON here fires onCheckedChanged,
		// which also starts the product download.
		if(gerenciamentoEstoque == true){
			mRadioButtongerenciamentoEstoqueON.setChecked(true);
			mRadioButtongerenciamentoEstoqueON.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtongerenciamentoEstoqueOFF.setButtonDrawable(R.drawable.radio_button);
			
		}else{
			mRadioButtongerenciamentoEstoqueOFF.setChecked(true);
			mRadioButtongerenciamentoEstoqueOFF.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtongerenciamentoEstoqueON.setButtonDrawable(R.drawable.radio_button);
		}
		
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A missing or empty stored name leaves the field as it is; setSelection puts the cursor
		// after the restored text.
		String nomeFantasia = mSharedPreferences.getString(KEY_NOME_FANTASIA, null);
		if(nomeFantasia != null && !nomeFantasia.equals("")) {
			mEditTextNomeFantasia.setText(nomeFantasia);
			mEditTextNomeFantasia.setSelection(nomeFantasia.length());
		}
			
		String numeroPreferido = mSharedPreferences.getString(KEY_NUMERO_PREFERIDO, null);
		if(numeroPreferido != null && !numeroPreferido.equals("")) {
			mEditTextNumeroPreferido.setText(numeroPreferido);
			mEditTextNumeroPreferido.setSelection(numeroPreferido.length());
		}
		
		boolean gerenciamentoEstoque = mSharedPreferences.getBoolean(KEY_GERENCIAMENTO_ESTOQUE, false);
		
		if(gerenciamentoEstoque == true){
			mRadioButtongerenciamentoEstoqueON.setChecked(true);
			mRadioButtongerenciamentoEstoqueON.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtongerenciamentoEstoqueOFF.setButtonDrawable(R.drawable.radio_button);
			
		}else{
			mRadioButtongerenciamentoEstoqueOFF.setChecked(true);
			mRadioButtongerenciamentoEstoqueOFF.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtongerenciamentoEstoqueON.setButtonDrawable(R.drawable.radio_button);
		}
		
		// Address printing defaults to on when never stored; checking a button here also fires the
		// group listener, which commits the same value again.
		boolean imprimirEnd = mSharedPreferences.getBoolean(IMPRIMIR_ENDERECO, true);
		if(imprimirEnd == true){
			mRadioButtonImprimir.setChecked(true);
			mRadioButtonImprimir.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonNaoImprimir.setButtonDrawable(R.drawable.radio_button);
			
		}else{
			mRadioButtonNaoImprimir.setChecked(true);
			mRadioButtonNaoImprimir.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonImprimir.setButtonDrawable(R.drawable.radio_button);
		}
		
		// Defaults to the first carrier when nothing is stored.
		int operadoraPosition = mSharedPreferences.getInt(OPERADORA, 0);
		mSpinnerOperadoras.setSelection(operadoraPosition);
		
		// 100 means no carrier was chosen for the preferred number
		int operadoraNumeroPrediletoPosition = mSharedPreferences.getInt(OPERADORA_NUMERO_PREDILETO, 100);
		// onPause removes this key when the preferred number is blank, so the next resume falls
		// back to 100 and hides both views.
		if(operadoraNumeroPrediletoPosition == 100) {
			mSpinnerOperadoraNumeroPredileto.setVisibility(View.GONE);
			mImageViewOperadoraNumeroPredileto.setVisibility(View.GONE);
		} else {
			mSpinnerOperadoraNumeroPredileto.setVisibility(View.VISIBLE);
			mImageViewOperadoraNumeroPredileto.setVisibility(View.VISIBLE);
		
			mSpinnerOperadoraNumeroPredileto.setSelection(operadoraNumeroPrediletoPosition);
		}
		
		// The SOS choice comes from view_sos, not KEY_SOS; setChecked here fires onCheckedChanged,
		// which commits view_sos again.
		boolean iSosAtivo = mSharedPreferences.getBoolean("view_sos", false);
		if(iSosAtivo == true){
			mRadioButtonSos.setChecked(true);
			mRadioButtonSos.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonNaoSos.setButtonDrawable(R.drawable.radio_button);
				
		}else{
			mRadioButtonNaoSos.setChecked(true);
			mRadioButtonNaoSos.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonSos.setButtonDrawable(R.drawable.radio_button);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The trade name is mirrored onto this shared FlexUser instance so code outside this
		// screen sees the edited value.
		FlexUser flexUserSeller = FlexUser.getInstance();
		
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		
		String nomeFantasia = mEditTextNomeFantasia.getText().toString();
		// An empty name removes the key, so onResume then leaves the field untouched instead of
		// filling it.
		if(nomeFantasia != null && !nomeFantasia.equals("")) {
			editor.putString(KEY_NOME_FANTASIA, nomeFantasia);
		} else {
			editor.remove(KEY_NOME_FANTASIA);
		}
		
		String numeroPreferido = mEditTextNumeroPreferido.getText().toString();
		if(numeroPreferido != null && !numeroPreferido.equals("")) {
			// Strips parentheses and hyphens before saving; for example "(11)9999-8888" is stored
			// as "1199998888". Spaces and other characters are kept.
			numeroPreferido = numeroPreferido.replaceAll("[\\(\\)\\-]", "");
			
			editor.putString(KEY_NUMERO_PREFERIDO, numeroPreferido);
		} else {
			// A blank number also drops its carrier choice, which makes onResume hide the carrier
			// spinner.
			editor.remove(KEY_NUMERO_PREFERIDO);
			editor.remove(OPERADORA_NUMERO_PREDILETO);
		}
		
		// The name is set on the Estabelecimento even when empty; one is created first if the user
		// has none yet.
		Estabelecimento estabelecimento = flexUserSeller.getEstabelecimento();
		if(estabelecimento == null) {
			Estabelecimento estabelecimento1 = new Estabelecimento();
			estabelecimento1.setNomeFantasia(nomeFantasia);
			
			flexUserSeller.setEstabelecimento(estabelecimento1);
		} else {
			estabelecimento.setNomeFantasia(nomeFantasia);
		}
		
		if(mRadioButtongerenciamentoEstoqueON.isChecked() == true){
			editor.putBoolean(KEY_GERENCIAMENTO_ESTOQUE, true);
		}else{
			// Turning stock management off also forces controlaEntregaProduto to false.
			editor.putBoolean(KEY_GERENCIAMENTO_ESTOQUE, false);
			editor.putBoolean("controlaEntregaProduto", false);
		}
		
		// SOS entries go into the same editor so that everything saved here is written by the
		// single commit below.
		configureSosSms(editor);
		
		editor.commit();
	}
	
	/**
	 * Returns true as soon as one entry is neither null nor empty; an empty array or all-blank
	 * entries give false.
	 */
	private boolean isSmsDialogValid(String[] numeros) {
		boolean valid = false;
		
		for(String numero : numeros) {
			if(numero != null && !numero.equals("")) {
				valid = true;
				break;
			}
		}
		
		return valid;
	}
	/**
	 * Assumes getNumeros returns at least three entries. Each slot is stored only if it is
	 * non-empty and differs from the earlier non-empty slots, otherwise as "". For example
	 * ["A","A","B"] stores A, "", B, and ["","X","X"] stores "", X, "". KEY_SOS is left unchanged
	 * when at least one number is present.
	 */
	public void configureSosSms(SharedPreferences.Editor editor) {
		if(smsDialog != null){
			String[] numeros = smsDialog.getNumeros();
			if(isSmsDialogValid(numeros)) {
				// The fields keep the raw dialog values, duplicates included, even where the
				// stored key is blanked.
				mNumerosSOS_1 = numeros[0];
				mNumerosSOS_2 = numeros[1];
				mNumerosSOS_3 = numeros[2];
				
				editor.putBoolean("sos_configurado", true);
			
				if(mNumerosSOS_1 != null && !mNumerosSOS_1.equals("")) {
					editor.putString(KEY_NUMERO_SOS_1, mNumerosSOS_1);
				
					if(mNumerosSOS_2 != null && !mNumerosSOS_2.equals("") && !mNumerosSOS_2.equals(mNumerosSOS_1)) {
						editor.putString(KEY_NUMERO_SOS_2, mNumerosSOS_2);
					}else{
						editor.putString(KEY_NUMERO_SOS_2, "");
					}
					
					// Comparing with mNumerosSOS_2 is enough even when slot 2 was blanked as a
					// duplicate, since it then equals mNumerosSOS_1.
					if(mNumerosSOS_3 != null && !mNumerosSOS_3.equals("") && !mNumerosSOS_3.equals(mNumerosSOS_1) && !mNumerosSOS_3.equals(mNumerosSOS_2)) {
						editor.putString(KEY_NUMERO_SOS_3, mNumerosSOS_3);
					}else{
						editor.putString(KEY_NUMERO_SOS_3, "");
					}
				}else{
					editor.putString(KEY_NUMERO_SOS_1, "");
						
					if(mNumerosSOS_2 != null && !mNumerosSOS_2.equals("") ) {
						editor.putString(KEY_NUMERO_SOS_2, mNumerosSOS_2);
					
						if(mNumerosSOS_3 != null && !mNumerosSOS_3.equals("") && !mNumerosSOS_3.equals(mNumerosSOS_2)) {
							editor.putString(KEY_NUMERO_SOS_3, mNumerosSOS_3);
						}else{
							editor.putString(KEY_NUMERO_SOS_3, "");
						}
					}else{
						editor.putString(KEY_NUMERO_SOS_2, "");
						
						if(mNumerosSOS_3 != null && !mNumerosSOS_3.equals("")) {
							editor.putString(KEY_NUMERO_SOS_3, mNumerosSOS_3);
						}else{
							editor.putString(KEY_NUMERO_SOS_3, "");
						}
					}		
				}
			}else {
				// No usable number means SOS is marked unconfigured and KEY_SOS is switched off.
				editor.putBoolean("sos_configurado", false);
				editor.putBoolean(KEY_SOS, false);
			}
		}else {
				editor.putBoolean("sos_configurado", false);
				editor.putBoolean(KEY_SOS, false);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tabGerais_button_limparDescricao:
				// deleteAll's result only selects which toast is shown.
				DAODescricao daoDescricao = (DAODescricao) DAOFactory.getInstance(this).getFactory(DAOFactory.DAO_DESC);
				if (daoDescricao.deleteAll()) {
					UtilToast.showAlert(this, R.string.text_description_delete_sucess);
				} else {
					UtilToast.showAlert(this, R.string.text_no_description_delete);
				}
			break;
			case R.id.tabGerais_button_printConfiguracaoSosSms:
				
				UtilToast.showAlert(this, "O GPS ou Wi-Fi deverão estar ativos para o que o SOS seja executado com sucesso!");
				// The dialog is built once with the current SOS values; later clicks reuse it, so
				// its entries persist between openings until configureSosSms reads them in
				// onPause.
				if(smsDialog == null){
					smsDialog = new SmsDialog(this, mNumerosSOS_1, mNumerosSOS_2, mNumerosSOS_3);
					smsDialog.mButtonSend.setText("Salvar");
					smsDialog.show();
				}else{
					smsDialog.show();
				}
			break;
	}
}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Choosing stock management downloads the product list; the radio drawables are set by
		// hand here and in every other branch because no selector handles them.
		if (buttonView.getId() == R.id.tabGerais_radioButton_ativarGerenciamento && isChecked) {
			mRadioButtongerenciamentoEstoqueOFF.setButtonDrawable(R.drawable.radio_button);
			mRadioButtongerenciamentoEstoqueON.setButtonDrawable(R.drawable.radio_button_on);
			Request<Produto, List<Produto>> requestProdutos = RequestFactory.getInstance(this).get(RequestType.PRODUTO_LIST);
			requestProdutos.setOnRequestListener(new OnRequestListener<List<Produto>>() {
				@Override
				public void onRequestFinished(final List<Produto> data) {
					// The database writes run on a new thread to keep them off the callback's
					// thread.
					new Thread() {
						@Override
						public void run() {
							DAO<Produto> dao = (DAO<Produto>) DAOFactory.getInstance(Activity_TabGerais.this).getFactory(DAOFactory.DAO_PRODUTOS);
							// Locking DAOFactory.class serializes this loop with any other code
							// that synchronizes on the same monitor. Each product is updated if it
							// already exists, otherwise inserted.
							synchronized (DAOFactory.class) {
								for (Produto p : data) {
									if (dao.existAt(p)) {
										dao.updateAt(p);
									} else {
										dao.insertInto(p);
									}
								}
							}
						}
					}.start();
				}
				
				@Override
				public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error error) {
					
				}
			});
			requestProdutos.doRequest(null);
		}
		if(buttonView.getId() == R.id.tabGerais_radioButton_naoAtivarGerenciamento && isChecked){
			mRadioButtongerenciamentoEstoqueOFF.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtongerenciamentoEstoqueON.setButtonDrawable(R.drawable.radio_button);
		}
		
		// The SOS display choice is committed immediately under view_sos, which onResume reads
		// back.
		if (buttonView.getId() == R.id.tabGerais_radioButton_ativarSos && isChecked){
			mSharedPreferences.edit().putBoolean("view_sos", true).commit();
			mRadioButtonSos.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonNaoSos.setButtonDrawable(R.drawable.radio_button);
		}
		if(buttonView.getId() == R.id.tabGerais_radioButton_naoAtivarSos && isChecked){
			mSharedPreferences.edit().putBoolean("view_sos", false).commit();
			mRadioButtonNaoSos.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonSos.setButtonDrawable(R.drawable.radio_button);
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only the exact text "(" hides the carrier views; any other text, including an empty
		// field, shows them.
		if(s != null && !s.toString().equals("(")) {
			mImageViewOperadoraNumeroPredileto.setVisibility(View.VISIBLE);
			mSpinnerOperadoraNumeroPredileto.setVisibility(View.VISIBLE);
		} else {
			mImageViewOperadoraNumeroPredileto.setVisibility(View.GONE);
			mSpinnerOperadoraNumeroPredileto.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Registered on both radio groups, but only the print-address ids match a case; checks in
		// the SOS group fall through and do nothing here.
		switch(checkedId){
		
		case R.id.tabGerais_radioButton_imprimir:
			// Committed immediately, so onPause does not need to save the print-address choice.
			mSharedPreferences.edit().putBoolean(IMPRIMIR_ENDERECO, true).commit();
			mRadioButtonImprimir.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonNaoImprimir.setButtonDrawable(R.drawable.radio_button);
		
		break;
		case R.id.tabGerais_radioButton_naoImprimir:
			mSharedPreferences.edit().putBoolean(IMPRIMIR_ENDERECO, false).commit();
			mRadioButtonNaoImprimir.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonImprimir.setButtonDrawable(R.drawable.radio_button);
		
		break;
		
		}	
	}
}
