/*
 * Drives the main payment menu: it shows or hides buttons by user type, by enabled services and by
 * whether the launching intent carries a credit-card payment, then routes each click to a sale,
 * recharge, delivery scan, history or settings screen. Card sales need a connected pinpad; when
 * none is connected the click handler opens a Bluetooth link through the SDK providers, using the
 * stored device or a paired one whose name contains MOBIPIN. For associate and accreditor users,
 * onCreate may block the screen with a contract-terms dialog whose acceptance leads to the
 * business-activity question, and onResume reveals buttons for pending dues from the user's
 * Pendencia. Payment-status lookups for the last stored sale and for scanned delivery codes end in
 * ConfirmationActivity, with getVenda rebuilding a Venda from the error payload when the server
 * refuses a sale. The HeadsetReceiver is registered in onResume and unregistered in onPause, so
 * those two calls must stay paired.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.pellelio.api.models.classes.Bandeira;
import br.com.pellelio.api.models.classes.CartaoCredito;
import br.com.pellelio.api.models.classes.Cliente;
import br.com.pellelio.api.models.classes.Comprovante;
import br.com.pellelio.api.models.classes.ComprovanteStatus;
import br.com.pellelio.api.models.classes.ComprovanteTipo;
import br.com.pellelio.api.models.classes.Documento;
import br.com.pellelio.api.models.classes.DocumentoTipo;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.FlexUserTipo;
import br.com.pellelio.api.models.classes.Localidade;
import br.com.pellelio.api.models.classes.Pendencia;
import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.classes.RamoAtividade;
import br.com.pellelio.api.models.classes.Service;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.http.requests.EntregaProdutoRequest;
import br.com.pellelio.api.models.http.requests.PaymentStatusRequest;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.http.requests.TermoContratoRequest;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.AboutActivity;
import br.com.pellelio.flexpag.activitys.DevicesActivity;
import br.com.pellelio.flexpag.activitys.MainActivity;
import br.com.pellelio.flexpag.activitys.SupportActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.dinheiro.VendaDinheiroActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.OptionsActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.FaqActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.ConfirmationActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.normal.PaycardActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.recharge.RechargeMobileActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.TransactionsActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu.PerfilActivity;
import br.com.pellelio.flexpag.models.dao.DAO;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.receivers.HeadsetReceiver;
import br.com.pellelio.flexpag.models.singletons.CardReader;
import br.com.pellelio.flexpag.models.singletons.Connectivity;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.utils.BaseHash62;
import br.com.pellelio.flexpag.utils.Util;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;
import br.com.pellelio.flexpag.utils.integrator.IntentIntegrator;
import br.com.pellelio.flexpag.utils.integrator.IntentResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stone.application.interfaces.StoneCallbackInterface;
import stone.cache.ApplicationCache;
import stone.providers.ActiveApplicationProvider;
import stone.providers.BluetoothConnectionProvider;
import stone.providers.DisplayMessageProvider;
import stone.providers.DownloadTablesProvider;
import stone.utils.GlobalInformations;
import stone.utils.PinpadObject;

/**
 * Acts as the click listener for every menu button and as the request listener for
 * last-transaction status lookups, so the class-level onRequestFinished and onRequestError serve
 * only requestLastTransaction; the other requests use their own anonymous listeners.
 */
public class TabFlexActivity extends Activity implements View.OnClickListener, OnRequestListener<Venda> {
    /**
     * Private preferences file that holds the stone-chip flag, the SOS flags, the
     * business-activity keys and the terms flag; the stored pinpad name and address live in a
     * separate file named "stone".
     */
    private static final String SHARED_PREFERENCES_NAME = "MySharedPreferences";
    private static final String CHIP_SENHA = "chip_senha";
    /**
     * The only code passed to ActiveApplicationProvider in validateStoneMobile.
     */
    public static final String STONE_CODE = "YOUR_STONE_CODE";

    /**
     * Written only after a successful business-activity update, as "mcc - nome", with the second
     * key then set to true.
     */
    private static final String KEY_AREA_ATUACAO = "sharedPreferences_areaAtuacao";
    private static final String KEY_AREA_ATUACAO_IS_REGISTRADA = "sharedPreferences_areaAtuacaoIsRegistrada";
    
    private Button buttonD200;
    private Button mButtonVendaDinheiro;
    private Button mButtonRecarga;
    private Button mButtonEntregaVenda;

    /**
     * Built in onCreate around the CardReader singleton and listens for headset plug events only
     * between onResume and onPause.
     */
    private HeadsetReceiver mHeadsetReceiver;
    /**
     * Holds the business-activity dialog; its Back and Concluir buttons read this field when
     * clicked, so it must be assigned before the dialog is shown.
     */
    private Dialog mDialog;
    /**
     * Password field of the most recent password dialog; the OK handler reads it and clears it
     * after every attempt.
     */
    private EditText mEditTextPassword;
    /**
     * Shared by the delivery, payment-status, last-transaction and terms flows; each new request
     * overwrites the reference and each callback dismisses whatever it points to.
     */
    private ProcessingDialog mProgressDialog;
    /**
     * Negative outstanding balance from the user's Pendencia; the monthly-fee button appears and
     * the value is forwarded only when it is below zero.
     */
    private double mSaldo = 0;

    private Button mUltimaTransacao;

    /**
     * Tells the password dialog's OK handler whether to open PerfilActivity (true) or
     * TransactionsActivity (false).
     */
    private boolean mIsMenuPrincipal = false;

    
    private Spinner mSpinnerRamosAtividades;
    /**
     * Maps spinner position to business activity; keys are assigned in the same order the labels
     * are appended to SPINNER, so position i in the spinner resolves to key i here.
     */
    private HashMap<Integer, RamoAtividade> mHashRamoAtividade = new HashMap<Integer, RamoAtividade>();
    private RamoAtividade mRamoAtividadeSelecionada = null;
    /**
     * Spinner labels in the form "nome - mcc", appended in step with mHashRamoAtividade.
     */
    private List<String> SPINNER = new ArrayList<String>();
    
    private SharedPreferences mSharedPreferences;



    /**
     * MMN amount copied from the Pendencia in onResume and sent as "mmnValor"; it stays 0.0 if
     * onResume never found an open MMN charge.
     */
    private double mMMNValor;

    /**
     * Mirrors the terms checkbox; the accept button proceeds only while it is true.
     */
    private boolean mTermosAceitos;

    /**
     * The terms dialog is built non-cancelable, so only its accept and decline buttons close it.
     */
    private AlertDialog mAlertDialogTermoContrato;

    private boolean mEntrega;


    
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_tab_flexpag);
        
        // Loaded before anything else because loadTermo, the options menu and the
        // business-activity flow all read or write mSharedPreferences.
        mSharedPreferences = this.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);

        // getView casts to the declared variable type, so a layout id pointing at a different
        // widget class throws ClassCastException here.
        Button buttonPaycard = getView(R.id.tabFlex_button_cartao);
        buttonD200 = getView(R.id.tabFlex_button_d200);
        mButtonVendaDinheiro = getView(R.id.tabFlex_button_vendaDinheiro);

        Button buttonTrans = getView(R.id.tabFlex_button_transacoes);
        Button buttonOptions = getView(R.id.tabFlex_button_options);
        Button buttonSair = getView(R.id.menu_button_sairExitQuit);
        mButtonRecarga = getView(R.id.tabFlex_button_recarga);
        mUltimaTransacao = getView(R.id.tabFlex_button_lastTransaction);
        mButtonEntregaVenda = getView(R.id.tabFlex_button_entrega);

        buttonD200.setOnClickListener(this);
        buttonPaycard.setOnClickListener(this);
        mButtonVendaDinheiro.setOnClickListener(this);
        buttonTrans.setOnClickListener(this);
        buttonOptions.setOnClickListener(this);
        buttonSair.setOnClickListener(this);
        mButtonRecarga.setOnClickListener(this);
        mUltimaTransacao.setOnClickListener(this);
        mButtonEntregaVenda.setOnClickListener(this);
        // These three buttons have no fields; onResume and the payment branch below change their
        // visibility by looking them up by id again.
        findViewById(R.id.tabFlex_button_perfil).setOnClickListener(this);
        findViewById(R.id.tabFlex_button_pagamentoMensalidade).setOnClickListener(this);
        findViewById(R.id.tabFlex_button_pagamentoMMN).setOnClickListener(this);

        // User type and service list come from the FlexUser singleton; a null type makes the
        // activity close further down.
        FlexUser flexUser = FlexUser.getInstance();
        FlexUserTipo tipo = flexUser.getTipo();
        
        List<Service> services = flexUser.getServices();

        Button buttonGertec = getView(R.id.tab_flex_button_gertec);
        // Only VENDA_GERTEC has an effect: it reveals the Gertec button and wires it to onClick;
        // any other service is ignored, and a repeated entry just sets the same state again.
        for (Service service : services) {
            switch (service) {
                case VENDA_GERTEC:
                    buttonGertec.setVisibility(View.VISIBLE);
                    buttonGertec.setOnClickListener(this);
                    break;
            }
        }
        
        // Both user-type branches reveal the same three buttons; only associates and accreditors
        // also go through loadTermo, which shows the terms dialog when the user has not read the
        // contract and then asks for the business activity after acceptance.
        if (tipo != null) {
            if (tipo == FlexUserTipo.ASSOCIADO || tipo == FlexUserTipo.CREDENCIADOR) {

                buttonPaycard.setVisibility(View.VISIBLE);
                buttonOptions.setVisibility(View.VISIBLE);
                buttonTrans.setVisibility(View.VISIBLE);
                
                loadTermo(flexUser.isLeuContrato(), true);

            } else {

                buttonPaycard.setVisibility(View.VISIBLE);
                buttonOptions.setVisibility(View.VISIBLE);
                buttonTrans.setVisibility(View.VISIBLE);

            }
        } else {
            // finish() does not return early, so the rest of onCreate still runs for a user with
            // no type.
            finish();
        }

        // An incoming "extra_cartaoCredito" marks a payment handed in by a caller: only the pinpad
        // and card buttons stay usable, and their screens are started for result with request code
        // 9000 so onActivityResult can pass the outcome back.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("extra_cartaoCredito")) {
            buttonD200.setVisibility(View.VISIBLE);
            buttonPaycard.setVisibility(View.VISIBLE);
            mButtonVendaDinheiro.setVisibility(View.GONE);

            buttonTrans.setVisibility(View.GONE);
            buttonOptions.setVisibility(View.GONE);
            mButtonRecarga.setVisibility(View.GONE);
            mUltimaTransacao.setVisibility(View.GONE);
            mButtonEntregaVenda.setVisibility(View.GONE);
            findViewById(R.id.tabFlex_button_perfil).setVisibility(View.GONE);
        }

        // Created here but registered only in onResume, so the receiver is never active before the
        // activity is visible.
        mHeadsetReceiver = new HeadsetReceiver(CardReader.getInstance(this));

    
    }

    protected void questionRamoAtividade() {
    	
	}

	/**
	 * Fetches the business-activity list, sorts it, and shows a spinner dialog; on Concluir the
	 * chosen activity is sent as an update and, once the server confirms, stored in preferences
	 * with the registered flag.
	 */
	protected void getRamoAtividade() {
		
		// A local progress dialog, separate from mProgressDialog, so this flow does not disturb
		// other requests' dialogs.
		final ProcessingDialog mProcessingDialogQuestion = ProcessingDialog.show(this, R.string.text_wait);
		Request<RamoAtividade, List<RamoAtividade>> requestRamosAtividade = RequestFactory.getInstance(this).get(RequestType.RAMO_ATIVIDADE_LIST);
		requestRamosAtividade.setOnRequestListener(new OnRequestListener<List<RamoAtividade>>(){

			@Override
			public void onRequestFinished(List<RamoAtividade> data) {
				if (mProcessingDialogQuestion != null && mProcessingDialogQuestion.isShowing()) {
					mProcessingDialogQuestion.dismiss();
				}

				// Sorts by RamoAtividade's natural ordering before indexing, so the spinner shows
				// the sorted order and position lookups stay aligned with the map.
				Collections.sort(data);

				// For example, the third item after sorting is stored under key 2 and shown as its
				// name, " - ", then its MCC.
				for (int i = 0; i < data.size(); i++) {
					RamoAtividade ramo = data.get(i);
					mHashRamoAtividade.put(i, ramo);
					SPINNER.add(ramo.getNome() + " - " + ramo.getMcc());
				}

				
				View view = LayoutInflater.from(TabFlexActivity.this).inflate(R.layout.dialog_ramo_atividade, null);
				Button buttonBack = (Button) view.findViewById(R.id.ramoAtividade_button_back);
				Button buttonConcluir = (Button) view.findViewById(R.id.ramoAtividade_button_concluir);
				
				mSpinnerRamosAtividades = (Spinner) view.findViewById(R.id.ramoAtividade_spinner_ramoAtividade);
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(TabFlexActivity.this, 
				        android.R.layout.simple_dropdown_item_1line, SPINNER);
				arrayAdapter.setDropDownViewResource(R.layout.spinner_textview);
				mSpinnerRamosAtividades.setAdapter(arrayAdapter);
				mSpinnerRamosAtividades.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// arg2 is the spinner position, which matches the map key filled above.
						mRamoAtividadeSelecionada = mHashRamoAtividade.get(arg2);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {}
				});
				buttonBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Back only closes the dialog; nothing is sent or stored.
						mDialog.dismiss();
					}
				});
				buttonConcluir.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog closes first; with no selection recorded, nothing further
						// happens and no message is shown.
						mDialog.dismiss();
						
						if (mRamoAtividadeSelecionada != null) {
							final ProcessingDialog mProcessingDialogQuestion = ProcessingDialog.show(TabFlexActivity.this, R.string.text_wait);
							Request<RamoAtividade, List<RamoAtividade>> requestSucesso = RequestFactory.getInstance(TabFlexActivity.this).get(RequestType.RAMO_ATIVIDADE_UPDATE);
							requestSucesso.setOnRequestListener(new OnRequestListener<List<RamoAtividade>>(){

								@Override
								public void onRequestFinished(List<RamoAtividade> data) {
									if (mProcessingDialogQuestion != null && mProcessingDialogQuestion.isShowing()) {
										mProcessingDialogQuestion.dismiss();
									}
									// The stored label reverses the spinner order: MCC first, then
									// name.
									SharedPreferences.Editor editor = mSharedPreferences.edit();
									editor.putString(KEY_AREA_ATUACAO, mRamoAtividadeSelecionada.getMcc() + " - " + mRamoAtividadeSelecionada.getNome());
									editor.commit();
									
									// The registered flag is committed separately after the label,
									// each commit writing synchronously.
									editor.putBoolean(KEY_AREA_ATUACAO_IS_REGISTRADA, true);
									editor.commit();
									
									UtilToast.showAlert(TabFlexActivity.this, "Ramo de Atividade Atualizado com sucesso!");
								}

								@Override
								public void onRequestError(Error e) {
									try {
										if (mProcessingDialogQuestion != null && mProcessingDialogQuestion.isShowing()) {
											mProcessingDialogQuestion.dismiss();
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									UtilToast.showAlert(TabFlexActivity.this, e.getMessage());
								}
							});
							// The selected activity object is the request body for the update.
							requestSucesso.doRequest(mRamoAtividadeSelecionada);
						}
					}
				});


				// Assigned only after the listeners are attached; they read mDialog at click time,
				// by which point this assignment has run.
				mDialog = new Dialog(TabFlexActivity.this, R.style.MyStyleDialog);
				mDialog.setContentView(view);
				// An exception while showing is printed and the dialog simply does not appear.
				try {
					mDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestError(Error e) {
				if (mProcessingDialogQuestion != null && mProcessingDialogQuestion.isShowing()) {
					mProcessingDialogQuestion.dismiss();
				}
				UtilToast.showAlert(TabFlexActivity.this, e.getMessage());
			}
		});
		// The list request takes no body, so null is passed.
		requestRamosAtividade.doRequest(null);

		
	}

	/**
	 * Asks whether the user can update the business activity now: yes closes the alert and starts
	 * getRamoAtividade, no only closes it. It runs after the contract terms are accepted and
	 * ramoAtividade is true.
	 */
	protected void getQuestion() {
		
    	View.OnClickListener listenerNegativo = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilToast.dismissAlert();
			}
		};
    	
    	View.OnClickListener listenerPositivo = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilToast.dismissAlert();
				getRamoAtividade();
			}
		};

    	UtilToast.showAlert(this, R.string.text_attention, "Precisamos que voc\u00e9 atualize o ramo de atividades do seu estabelecimento. Voc\u00e9 pode efetuar isto agora?.", 
    			R.string.text_yes, listenerPositivo, R.string.text_no, listenerNegativo);
    	
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so SDK activation and table download are retried each time the
        // screen returns until their conditions are met.
        validateStoneMobile();
        
        // Registration here must be matched by the unregister in onPause; registering twice
        // without it would leak the receiver.
        if (mHeadsetReceiver != null) {
            registerReceiver(mHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }

        FlexUser flexUser = FlexUser.getInstance();
        FlexUserTipo tipo = flexUser.getTipo();
        // Pending-dues buttons are only ever made visible here, never hidden again, and only for
        // associates and accreditors.
        if (tipo != null && (tipo == FlexUserTipo.ASSOCIADO || tipo == FlexUserTipo.CREDENCIADOR)) {
            Pendencia pendencia = flexUser.getPendencia();
            if (pendencia != null) {
                // An unsettled MMN charge reveals its payment button and keeps the amount for the
                // click handler.
                if(!pendencia.isMMNQuitado()) {
                    mMMNValor = pendencia.getMMNValor();
                    findViewById(R.id.tabFlex_button_pagamentoMMN).setVisibility(View.VISIBLE);
                }
                // For example, a saldo of -50.0 reveals the monthly-fee button and is later sent
                // as "valorMensalidade"; zero or a positive value leaves the button as it was.
                mSaldo = pendencia.getSaldoNegativo();
                if (mSaldo < 0) {
                    findViewById(R.id.tabFlex_button_pagamentoMensalidade).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHeadsetReceiver != null) {
            unregisterReceiver(mHeadsetReceiver);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Empties the SDK's global pinpad list when it holds any entries; a
            // NullPointerException raised from the SDK here is swallowed.
            Integer pinpadListSize = GlobalInformations.getPinpadListSize();
            if (pinpadListSize != null && pinpadListSize.intValue() > 0) {
                GlobalInformations.removeAllPinpadsFromList();
            }
        } catch(NullPointerException exception) {

        }
    }

    /**
     * Generic helper that lets callers skip explicit casts; the unchecked cast fails only when the
     * result is assigned to a mismatched type.
     */
    @SuppressWarnings("unchecked")
    private <T> T getView(int viewId) {
        return (T) findViewById(viewId);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9000 is the request code used whenever an incoming card payment is forwarded to
        // MainActivity or PaycardActivity; its result and data are passed straight back to this
        // activity's caller, and the activity closes.
        if (requestCode == 9000) {
            setResult(resultCode,data);
            finish();
        }
        // Every result is also offered to the barcode integrator; a non-null scan sends its
        // contents to entrgaProduto for delivery confirmation.
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scan != null) {
            entrgaProduto(scan.getContents());
        }
    }

    private void validateStoneMobile() {
        final SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        // "stone-chip" is false until activation succeeds; while false, activation runs in the
        // background if the SDK has no user model at index 0, and otherwise the flag is simply set
        // to true.
        boolean stoneChip = preferences.getBoolean("stone-chip", false);
        if(!stoneChip) {
            if(GlobalInformations.getUserModel(0) == null) {
                ActiveApplicationProvider activeApplicationProvider = new ActiveApplicationProvider(this, Arrays.asList(STONE_CODE));
                activeApplicationProvider.setActivity(this);
                activeApplicationProvider.setDialogMessage("Configurando o aplicativo...");
                activeApplicationProvider.setDialogTitle("Aguarde");
                activeApplicationProvider.setWorkInBackground(true);
                activeApplicationProvider.setConnectionCallback(new StoneCallbackInterface() {
                    @Override
                    public void onSuccess() {
                        // Success and error both persist the flag with apply, so the next onResume
                        // either skips activation or tries again.
                        preferences.edit().putBoolean("stone-chip", true).apply();
                    }

                    @Override
                    public void onError() {
                        preferences.edit().putBoolean("stone-chip", false).apply();
                    }
                });

                activeApplicationProvider.execute();
            } else {
                preferences.edit().putBoolean("stone-chip", true).apply();
            }
        } else if (GlobalInformations.getPinpadListSize() != null && GlobalInformations.getPinpadListSize() > 0) {
            ApplicationCache applicationCache = new ApplicationCache(getApplicationContext());
            if (!applicationCache.checkIfHasTables()) {
                DownloadTablesProvider downloadTablesProvider = new DownloadTablesProvider(this, GlobalInformations.getUserModel(0));
                downloadTablesProvider.setDialogMessage("Baixando as tabelas, por favor aguarde");
                downloadTablesProvider.setWorkInBackground(false);
                downloadTablesProvider.setConnectionCallback(new StoneCallbackInterface() {
                    @Override
                    public void onSuccess() { }
                    @Override
                    public void onError() { }
                });
                downloadTablesProvider.execute();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Set to true only by the Gertec case; any branch that leaves intent non-null is launched
        // once at the end of the method.
        boolean gertec = false;
        Intent intent = null;
        switch (view.getId()) {
            // Falls through on purpose into the pinpad case, so Gertec and D200 share the
            // connection logic and differ only in the "gertec" extra passed to MainActivity.
            case R.id.tab_flex_button_gertec:
                gertec = true;
            case R.id.tabFlex_button_d200:
                // Already connected: MainActivity opens at once, for result with code 9000 and the
                // incoming payment extras when a caller handed in a card payment.
                if(GlobalInformations.isConnectedToPinpad()) {
                    Intent it = new Intent(this, MainActivity.class);
                    it.putExtra("gertec", gertec);
                    Bundle payment = getIntent().getExtras();
                    if (payment != null && payment.containsKey("extra_cartaoCredito")) {
                        startActivityForResult(it.putExtras(payment), 9000);
                    } else {
                        startActivity(it);
                    }
                } else {
                    // The remembered pinpad comes from the separate "stone" preferences file, not
                    // from SHARED_PREFERENCES_NAME.
                    SharedPreferences preferences = getSharedPreferences("stone", MODE_PRIVATE);
                    String pinpadName = preferences.getString("chipsenha-name", null);
                    String pinpadAddress = preferences.getString("chipsenha-address", null);

                    // No stored pinpad: fall back to a paired MOBIPIN device
                    if(pinpadName == null || pinpadAddress == null) {
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if(bluetoothAdapter != null) {
                            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                            if (pairedDevices != null && pairedDevices.size() > 0) {
                                // The loop keeps the last match, so with two paired devices whose
                                // names contain MOBIPIN the one iterated later wins; names are
                                // upper-cased first, so "MobiPin-01" also matches.
                                for (BluetoothDevice device : pairedDevices) {
                                    String name = device.getName();
                                    if (name != null && name.toUpperCase(Locale.getDefault()).contains("MOBIPIN")) {
                                        pinpadName = name;
                                        pinpadAddress = device.getAddress();
                                    }
                                }
                            }
                        }
                    }

                    // Both name and address must be non-empty; otherwise the user gets the setup
                    // alert that can open DevicesActivity.
                    if(pinpadName != null && !pinpadName.isEmpty() && pinpadAddress != null && !pinpadAddress.isEmpty()) {
                        final PinpadObject pinpadSelected = new PinpadObject(pinpadName, pinpadAddress, false);
                        // Copied into a final local so the anonymous callback can read the Gertec
                        // choice.
                        final boolean lGertec = gertec;
                        BluetoothConnectionProvider bluetoothConnectionProvider = new BluetoothConnectionProvider(this, pinpadSelected);
                        bluetoothConnectionProvider.setDialogMessage("Criando conex\u00e3o com o Chip&Senha selecionado...");
                        bluetoothConnectionProvider.setWorkInBackground(false);
                        bluetoothConnectionProvider.setConnectionCallback(new StoneCallbackInterface() {

                            @Override
                            public void onSuccess() {
                                Toast.makeText(getApplicationContext(), "Conectado!", Toast.LENGTH_LONG).show();
                                // On success a text is sent in the background to the first pinpad
                                // in the SDK's global list, then the newly connected pinpad is
                                // appended to that list.
                                DisplayMessageProvider displayMessageProvider = new DisplayMessageProvider(TabFlexActivity.this, "DEMOPAY          www.demopay.example " , GlobalInformations.getPinpadFromListAt(0));
                                displayMessageProvider.setWorkInBackground(true);
                                displayMessageProvider.execute();
                                GlobalInformations.addPinpad(pinpadSelected);

                                // Routes like the already-connected path: with an incoming payment
                                // MainActivity is started for result with code 9000 and the
                                // payment extras only, otherwise with the "gertec" extra.
                                Bundle bundle = getIntent().getExtras();
                                if (bundle != null && bundle.containsKey("extra_cartaoCredito")) {
                                    Intent intent = new Intent();
                                    intent.setClass(TabFlexActivity.this, MainActivity.class);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 9000);
                                } else {
                                    Intent it = new Intent(TabFlexActivity.this, MainActivity.class);
                                    it.putExtra("gertec", lGertec);
                                    startActivity(it);
                                }
                            }

                            @Override
                            public void onError() {
                                Toast.makeText(getApplicationContext(), "Erro durante a conex\u00e3o com o Chip&Senha.", Toast.LENGTH_LONG).show();
                                View.OnClickListener lp = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UtilToast.dismissAlert();
                                        Intent it = new Intent(TabFlexActivity.this, DevicesActivity.class);
                                        startActivity(it);
                                    }
                                };
                                View.OnClickListener ln = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UtilToast.dismissAlert();
                                    }
                                };
                                UtilToast.showAlert(TabFlexActivity.this, "Aten\u00e7\u00e3o", "Voc\u00ea precisa configurar o Chip&Senha antes de realizar transa\u00e7\u00f5es. Deseja fazer isso agora?", "Sim", lp, "n\u00e3o", ln);
                            }
                        });

                        bluetoothConnectionProvider.execute();
                    } else {
                        View.OnClickListener lp = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UtilToast.dismissAlert();
                                Intent it = new Intent(TabFlexActivity.this, DevicesActivity.class);
                                startActivity(it);
                            }
                        };
                        View.OnClickListener ln = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UtilToast.dismissAlert();
                            }
                        };
                        UtilToast.showAlert(this, "Aten\u00e7\u00e3o", "Voc\u00ea precisa configurar o Chip&Senha antes de realizar transa\u00e7\u00f5es. Deseja fazer isso agora?", "Sim", lp, "N\u00e3o", ln);
                    }
                }
                // Stops the pinpad case from falling into the card case.
                break;
            case R.id.tabFlex_button_cartao:
            	// With an incoming payment, PaycardActivity is started for result with code 9000
            	// and intent is reset to null so the shared startActivity at the end does not
            	// launch a second copy.
            	Bundle bundle = getIntent().getExtras();
                if (bundle != null && bundle.containsKey("extra_cartaoCredito")) {
                    intent = new Intent();
                    intent.setClass(this, PaycardActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 9000);
                    intent = null;
                } else {
                	intent = new Intent();
                    intent.setClass(this, PaycardActivity.class);
                    // Without an incoming payment the screen opens as an ordinary card sale
                    // through the shared launch at the end.
                    intent.putExtra("tipoTransacao", "vendaCartao");
                }
                break;
            
            case R.id.tabFlex_button_pagamentoMensalidade:
                // "valorMensalidade" is added only when the balance is negative, so it carries a
                // value such as -50.0, never zero.
                intent = new Intent(this, PaycardActivity.class);
                intent.putExtra("tipoTransacao", "mensalidade");
                if (mSaldo < 0) {
                    intent.putExtra("valorMensalidade", mSaldo);
                }
                break;
            case R.id.tabFlex_button_pagamentoMMN:
                intent = new Intent(this, PaycardActivity.class);
                // Sends whatever onResume stored; 0.0 if no open MMN charge was found.
                intent.putExtra("tipoTransacao", "mmn");
                intent.putExtra("mmnValor", mMMNValor);
                break;

            case R.id.tabFlex_button_vendaDinheiro:
                intent = new Intent();
                intent.setClass(this, VendaDinheiroActivity.class);
                break;
            case R.id.tabFlex_button_recarga:
                intent = new Intent();
                intent.setClass(this, RechargeMobileActivity.class);
                break;
                
            case R.id.tabFlex_button_lastTransaction:
            	// Handles its own requests and screens, leaving intent null.
            	lastTransactionOffline();
            	break;
                    
            case R.id.tabFlex_button_entrega:
                // The scan result comes back through onActivityResult.
                new IntentIntegrator(this).initiateScan();
                break;
            case R.id.tabFlex_button_perfil:
            case R.id.tabFlex_button_transacoes:
                // The OK handler opens PerfilActivity for the Perfil button, TransactionsActivity
                // otherwise.
                mIsMenuPrincipal = view.getId() == R.id.tabFlex_button_perfil;
                // Final so the OK and Cancel listeners can dismiss it.
                final Dialog dialog = new Dialog(this, R.style.MyStyleDialog);
                dialog.setContentView(R.layout.dialog_password);

                Button buttonOk = (Button) dialog.findViewById(R.id.password_button_ok);
                Button buttonCancel = (Button) dialog.findViewById(R.id.password_button_cancel);
                mEditTextPassword = (EditText) dialog.findViewById(R.id.password_editText_password);

                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A wrong password leaves the dialog open with a toast; either way the
                        // field is cleared below.
                        String password = mEditTextPassword.getText().toString();
                        if (isPasswordValid(password)) {
                            Intent intent = new Intent();
                            if (mIsMenuPrincipal) {
                                intent.setClass(TabFlexActivity.this, PerfilActivity.class);
                            } else {
                                intent.setClass(TabFlexActivity.this, TransactionsActivity.class);
                            }
                            startActivity(intent);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            UtilToast.showToast(getBaseContext(), R.string.text_password_incorrect);
                        }
                        mEditTextPassword.setText("");
                    }
                });

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.tabFlex_button_options:
                intent = new Intent();
                intent.setClass(this, OptionsActivity.class);
                break;
            case R.id.menu_button_sairExitQuit:
                finish();
                break;
        }
        // Single launch point for every case that only prepared an intent.
        if (intent != null) {
            startActivity(intent);
        }
    }
    
    
    /**
     * Expects exactly two parts separated by "*": the first decodes to the authorization code and
     * the second to the request id. Input that is null or splits into any other count, such as
     * "abc" or "a*b*c", is ignored with no message.
     */
    private void entrgaProduto(String codBar) {
    	try {
    		String[] cods = codBar != null ? codBar.split("\\*") : null;
    		
    		if (codBar != null && cods != null && cods.length == 2) {
        		String cod1 = cods[0];
    			String cod2 = cods[1];
    			
        		// Any exception thrown while decoding or building the request is caught below and
        		// shown as a capture error asking the user to try again.
        		final Long codigoAutorizacao = BaseHash62.returnBase(cod1);
        		final Long requestId = BaseHash62.returnBase(cod2);
        		
        		mProgressDialog = ProcessingDialog.show(this, R.string.text_wait);
        		
        		EntregaProdutoRequest entregaRequest = (EntregaProdutoRequest) RequestFactory.getInstance(this).get(RequestType.ENTREGA_PRODUTO);
            	entregaRequest.setOnRequestListener(new OnRequestListener<Boolean>() {

    				@Override
    				public void onRequestFinished(Boolean data) {
    					if (mProgressDialog != null && mProgressDialog.isShowing()) {
    						mProgressDialog.dismiss();
    					}

                        // false shows the "already delivered" alert; true goes on to fetch the
                        // payment status for the same codes.
                        if (data) {
                            requestTransaction(String.valueOf(codigoAutorizacao), String.valueOf(requestId));
                        } else {
                            UtilToast.showAlert(TabFlexActivity.this, "O Produto j\u00e1 foi entregue.");
                        }

    				}

    				@Override
    				public void onRequestError(Error e) {
    					if (mProgressDialog != null && mProgressDialog.isShowing()) {
    						mProgressDialog.dismiss();
    					}
    					UtilToast.showAlert(TabFlexActivity.this, e.getDescError());
    				}
    			});
            	// Both ids are sent as decimal strings of the decoded Long values.
            	entregaRequest.setRequestId(String.valueOf(requestId));
        		entregaRequest.setAuthorizationCode(String.valueOf(codigoAutorizacao));
        		entregaRequest.doRequest(null);
    		}
    	} catch (Exception e) {
    		UtilToast.showAlert(this, "Erro na Captura de dados. Tente novamente.");
    	}
	}
    
    
    /**
     * Looks up the payment status for a delivered product and opens ConfirmationActivity like
     * onRequestFinished below, adding the "EntregaProdutos" extra.
     */
    private void requestTransaction(String authorization, String requestId) {
		
    	PaymentStatusRequest statusRequest = (PaymentStatusRequest) RequestFactory.getInstance(this).get(RequestType.PAYMENT_STATUS);
    	
    	// Shown before the request is sent; both callbacks dismiss it.
    	mProgressDialog = ProcessingDialog.show(this, R.string.text_wait);
    	statusRequest.setOnRequestListener(new OnRequestListener<Venda>() {

			@Override
			public void onRequestFinished(Venda data) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Intent intent = new Intent(TabFlexActivity.this, ConfirmationActivity.class);
				// A receipt with DISPONIVEL status adds the "reemissao" extra.
				if (data.getComprovante().getStatus() == ComprovanteStatus.DISPONIVEL) {
					intent.putExtra("reemissao", true);
				}
				intent.putExtra("extra_venda", data);
				intent.putExtra("STATUS_HEADER", true);
                intent.putExtra("EntregaProdutos", true);
                startActivity(intent);
			}

			@Override
			public void onRequestError(Error e) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				UtilToast.showAlert(TabFlexActivity.this, e.getDescError());
			}
		});
    	statusRequest.setRequestId(requestId);
    	statusRequest.setAuthorizationCode(authorization);
    	statusRequest.doRequest(null);
	}
    
    
    
	/**
	 * Reads every stored sale through the receipt DAO and queries the status of the last element
	 * in the list; results arrive at this class's onRequestFinished or onRequestError.
	 */
	public void lastTransactionOffline() {
		
        DAO<Venda> mytrans = DAOFactory.getInstance(this).getFactory(DAOFactory.DAO_RECEIPT);

        List<Venda> listaTransacoes = mytrans.getAllFrom(null);

        if (listaTransacoes != null && listaTransacoes.size() > 0) {
            int ultimaTransacao = listaTransacoes.size();
            Venda ultTransacao = listaTransacoes.get(ultimaTransacao - 1);

            Comprovante comprovante = ultTransacao.getComprovante();
            // A sale counts as approved when its receipt has an authorization code; the lookup
            // code is then that authorization code, otherwise the request id as text, for example
            // request id 42 yields "42".
            boolean approved = comprovante != null && comprovante.getCodigoAutorizacao() != null ? true : false;
            String transactionCode = approved ? comprovante.getCodigoAutorizacao() : String.valueOf(ultTransacao.getRequestId());

            // Without connectivity or with an empty code, nothing is requested and no message is
            // shown.
            if (transactionCode != null && !transactionCode.equals("") && Connectivity.getInstance().isConnected()) {
            	
                // Dismissed by the class-level onRequestFinished or onRequestError.
                mProgressDialog = ProcessingDialog.show(this, R.string.text_wait);
                
                if (approved) {
                	requestLastTransaction(transactionCode, String.valueOf(ultTransacao.getRequestId()), approved);
                } else {                	
                	// For an unapproved sale the request id travels alone, with no authorization
                	// code.
                	requestLastTransaction(null, transactionCode, approved);
                }
            }
        } else {
            UtilToast.showAlert(TabFlexActivity.this, R.string.text_not_made_transiction);
        }
    }
    
    
    /**
     * Sends both request id and authorization code for approved sales and only the request id
     * otherwise; the response goes to this activity's listener methods.
     */
    private void requestLastTransaction(String authorization, String requestId, boolean approved) {

        PaymentStatusRequest statusRequest = (PaymentStatusRequest) RequestFactory.getInstance(this).get(RequestType.PAYMENT_STATUS);

        statusRequest.setOnRequestListener(this);
        if (approved) {
            statusRequest.setRequestId(requestId);
            statusRequest.setAuthorizationCode(authorization);
        } else {
            statusRequest.setRequestId(requestId);
        }
        statusRequest.doRequest(null);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt each time it is shown, so the SOS item's title and icon
        // always reflect the current "sos" flag.
        menu.clear();

        if (isSosSmsConfigurado()) {
            if (isSosSms()) {
                // Item id 7 is the SOS toggle that onOptionsItemSelected checks; it appears only
                // when SOS numbers are configured.
                menu.add(Menu.FIRST, 7, 7, "Desativar").setIcon(R.drawable.ic_submenu_sos_ativado);
            } else {
                menu.add(Menu.FIRST, 7, 7, "Ativar").setIcon(R.drawable.ic_submenu_sos_desativado);
            }
        }

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_main, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds the same SOS item and inflated menu as onPrepareOptionsMenu, which clears and
        // rebuilds them before each display.
        if (isSosSmsConfigurado()) {
            if (isSosSms()) {
                menu.add(Menu.FIRST, 7, 7, "Desativar").setIcon(R.drawable.ic_submenu_sos_ativado);
            } else {
                menu.add(Menu.FIRST, 7, 7, "Ativar").setIcon(R.drawable.ic_submenu_sos_desativado);
            }
        }


        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // One intent reused by whichever support, about or FAQ case matches.
        Intent intent = new Intent();
        switch (item.getItemId()) {
            case 7:
                // Turning SOS off clears the flag and stops the broadcast; turning it on requires
                // "sos_configurado", otherwise only an alert appears and nothing changes.
                if (isSosSms()) {
                    mSharedPreferences.edit().putBoolean("sos", false).commit();
                    Util.deleteBroadCastSosSms(this);
                    // The item is updated in place so the title flips without waiting for the menu
                    // to be rebuilt.
                    item.setTitle("Ativar").setIcon(R.drawable.ic_submenu_sos_desativado);
                } else {
                    if (isSosSmsConfigurado()) {
                        mSharedPreferences.edit().putBoolean("sos", true).commit();
                        Util.startBroadCastSosSms(TabFlexActivity.this);
                        item.setTitle("Desativar").setIcon(R.drawable.ic_submenu_sos_ativado);
                    } else {
                        UtilToast.showAlert(this, "Favor configurar os n\u00fameros do SOS antes de o ativar");
                    }
                }
                break;

            case R.id.support:
                intent.setClass(this, SupportActivity.class);
                startActivity(intent);
                break;
            case R.id.about:
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.faq:
                intent.setClass(this, FaqActivity.class);
                startActivity(intent);
                break;
        }
        // super is called for every item, including those already handled.
        return super.onOptionsItemSelected(item);
    }

    public boolean isSosSms() {
        // Defaults to false when the key was never written.
        return mSharedPreferences.getBoolean("sos", false);
    }

    public boolean isSosSmsConfigurado() {
        // Defaults to false when the key was never written; it gates both showing and enabling the
        // SOS item.
        return mSharedPreferences.getBoolean("sos_configurado" , false);
    }

    private boolean isPasswordValid(String password) {
        boolean isValid = false;

        String senhaUsuario = FlexUser.getInstance().getSenha();
        // Exact, case-sensitive match against the password held by FlexUser; a null stored
        // password makes equals return false.
        if (password.equals(senhaUsuario)) {
            isValid = true;
        }

        return isValid;
    }

    @Override
    public void onRequestFinished(Venda data) {
        try {
            // Dismissal is wrapped so an exception from the dialog cannot stop the confirmation
            // screen from opening.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, ConfirmationActivity.class);
        // A receipt with DISPONIVEL status adds the "reemissao" extra.
        if (data.getComprovante().getStatus() == ComprovanteStatus.DISPONIVEL) {
            intent.putExtra("reemissao", true);
        }
        intent.putExtra("extra_venda", data);
        intent.putExtra("STATUS_HEADER", true);
        startActivity(intent);
    }

    @Override
    public void onRequestError(Error e) {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // Error ids -2 and -1 only show the message; any other id opens ConfirmationActivity with
        // the error attached.
        switch (e.getErrorId()) {
            case -2:
            case -1:
                UtilToast.showAlert(this, e.getMessage());
                break;
            default:
                // The error's data is parsed as JSON, and a "dados" object is turned into a Venda;
                // a JSONException is printed and the confirmation screen opens with the error
                // alone.
                Venda vendaNAutorizada = null;
                String data = e.getData();
                if (data != null) {
                    JSONObject jsonData;
                    try {
                        jsonData = new JSONObject(data);
                        if (jsonData.has("dados")) {
                            vendaNAutorizada = getVenda(jsonData);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                Intent intent = new Intent(this, ConfirmationActivity.class);
                intent.putExtra("extra_error", e);
                if (vendaNAutorizada != null) {
                    intent.putExtra("extra_data", vendaNAutorizada);
                }
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds a Venda from the "dados" object, treating each field as optional with a default:
     * totals 0, one installment, bandeira UNKNOWN, receipt type and status UNKNOWN, and null for
     * text fields.
     */
    private Venda getVenda(JSONObject jsonTransaction) throws JSONException {
        if (!jsonTransaction.has("dados")) {
            return null;
        }

        Venda venda;

        JSONObject jsonData = jsonTransaction.getJSONObject("dados");

        double totalValue = 0;
        if (jsonData.has("valorTotal")) {
            // Numeric fields arrive as strings; an empty string keeps the default, and "12.50"
            // becomes 12.5.
            String valueStr = jsonData.getString("valorTotal");
            if (valueStr != null && !valueStr.equals("")) {
                totalValue = Double.valueOf(valueStr);
            }
        }

        double liquidValue = 0;
        if (jsonData.has("valorLiquido")) {
            String valueStr = jsonData.getString("valorLiquido");
            if (valueStr != null && !valueStr.equals("")) {
                liquidValue = Double.valueOf(valueStr);
            }
        }

        String date = null;
        if (jsonData.has("data")) {
            date = jsonData.getString("data");
        }

        String time = null;
        if (jsonData.has("hora")) {
            time = jsonData.getString("hora");
        }

        String description = null;
        if (jsonData.has("descricao")) {
            description = jsonData.getString("descricao");
        }

        String authorizationCode = null;
        if (jsonData.has("codigoAutorizacao")) {
            authorizationCode = jsonData.getString("codigoAutorizacao");
        }

        Long requestId = null;
        if (jsonData.has("idRequest")) {
            // The request id is also sent as text, so "987" becomes 987L and an empty string
            // leaves it null.
            String valueStr = jsonData.getString("idRequest");
            if (valueStr != null && !valueStr.equals("")) {
                requestId = Long.parseLong(valueStr);
            }
        }

        // Defaults to one installment when "parcelas" is absent.
        int plots = 1;
        if (jsonData.has("parcelas")) {
            plots = jsonData.getInt("parcelas");
        }

        String cpf = null;
        // The CPF and the holder name also skip JSON null values, leaving the Java variable null.
        if (jsonData.has("cpfPortador") && !jsonData.isNull("cpfPortador")) {
            cpf = jsonData.getString("cpfPortador");
        }

        String cnpj = null;
        if (jsonData.has("cnpjPortador")) {
            cnpj = jsonData.getString("cnpjPortador");
        }

        String fullName = null;
        if (jsonData.has("nomePortador") && !jsonData.isNull("nomePortador")) {
            fullName = jsonData.getString("nomePortador");
        }

        String maskaredCardNumber = null;
        if (jsonData.has("cartaoMascarado")) {
            maskaredCardNumber = jsonData.getString("cartaoMascarado");
        }

        Bandeira bandeira = Bandeira.UNKNOWN;
        if (jsonData.has("bandeira")) {
            // The numeric brand code is mapped by Utils.getBandeira.
            bandeira = Utils.getBandeira(jsonData.getInt("bandeira"));
        }

        double latitude = 0;
        double longitude = 0;
        // Both coordinates must be present to be read; a Localidade is built later only if both
        // are non-zero.
        if (jsonData.has("latitude") && jsonData.has("longitude")) {
            latitude = jsonData.getDouble("latitude");
            longitude = jsonData.getDouble("longitude");
        }

        String enderecoVenda = null;
        if (jsonData.has("endereco")) {
            enderecoVenda = jsonData.getString("endereco");
        }

        // Stays null both when "produtos" is absent and when the array is empty, since the list is
        // only created for the first element.
        List<Produto> produtos = null;
        if (jsonData.has("produtos")) {
            JSONArray array = jsonData.getJSONArray("produtos");
            for (int i = 0; i < array.length(); i++) {
                Produto index = new Produto();
                JSONObject jsonIndex = array.getJSONObject(i);
                if (jsonIndex.has("id")) {
                    index.setId(jsonIndex.getString("id"));
                }
                if (jsonIndex.has("nome")) {
                    index.setProduto(jsonIndex.getString("nome"));
                }
                if (jsonIndex.has("descricao")) {
                    index.setDescricao(jsonIndex.getString("descricao"));
                }
                if (jsonIndex.has("valor")) {
                    String valueStr = jsonIndex.getString("valor");
                    if (valueStr != null && !valueStr.equals("")) {
                        index.setValor(Double.parseDouble(valueStr));
                    }
                }
                if (jsonIndex.has("foto")) {
                    index.setFoto(jsonIndex.getString("foto"));
                }
                if (jsonIndex.has("quantidade")) {
                    index.setQuantidade(jsonIndex.getString("quantidade"));
                }
                if (jsonIndex.has("fabricante")) {
                    index.setFabricante(jsonIndex.getString("fabricante"));
                }
                if (jsonIndex.has("estoqueMinimo")) {
                    index.setEstoqueMinimo(jsonIndex.getString("estoqueMinimo"));
                }
                if (jsonIndex.has("codigo")) {
                    index.setCodigo(jsonIndex.getString("codigo"));
                }
                if (jsonIndex.has("tipoUnidade")) {
                    index.setUnidade(jsonIndex.getString("tipoUnidade"));
                }
                if (jsonIndex.has("precoDeCompra")) {
                    String valueStr = jsonIndex.getString("precoDeCompra");
                    if (valueStr != null && !valueStr.equals("")) {
                        index.setValorCompra(Double.parseDouble(valueStr));
                    }
                }
                if (jsonIndex.has("validade")) {
                    // An empty expiry date defaults to today
                    if (jsonIndex.getString("validade").equals("")) {
                        // Formats today's date as two-digit day, month and year separated by
                        // slashes, using the default locale.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
                        String dateP = sdf.format(Calendar.getInstance().getTime());
                        index.setValidade(dateP);
                    } else {
                        index.setValidade(jsonIndex.getString("validade"));
                    }
                }

                if (produtos == null) {
                    // Sized to the array length, which is the final number of products.
                    produtos = new ArrayList<Produto>(array.length());
                }
                produtos.add(index);
            }
        }

        CartaoCredito customerCard = new CartaoCredito();
        customerCard.setNumero(maskaredCardNumber);
        customerCard.setBandeira(bandeira);
        customerCard.setTitular(fullName);

        Documento doc = null;
        // CPF takes priority over CNPJ when both are present; with neither, doc stays null.
        if (cpf != null) {
            doc = new Documento();
            doc.setNumero(cpf);
            doc.setTipo(DocumentoTipo.CPF);
        } else if (cnpj != null) {
            doc = new Documento();
            doc.setNumero(cnpj);
            doc.setTipo(DocumentoTipo.CNPJ);
        }

        ComprovanteTipo tipo = ComprovanteTipo.UNKNOWN;
        if (jsonData.has("tipoComprovante")) {
            // Only the exact string "CARTAO" becomes CARTAO_CREDITO; any other value, including a
            // number, stays UNKNOWN.
            if (jsonData.get("tipoComprovante").equals("CARTAO")) {
                tipo = ComprovanteTipo.CARTAO_CREDITO;
            } else {
                tipo = ComprovanteTipo.UNKNOWN;
            }
        }

        ComprovanteStatus status = ComprovanteStatus.UNKNOWN;
        if (jsonData.has("statusTransacao")) {
            String statusStr = jsonData.getString("statusTransacao");
            // A status starting with "P" becomes DISPONIVEL and one starting with "C" becomes
            // CANCELADO; anything else stays UNKNOWN.
            if (statusStr.startsWith("P")) {
                status = ComprovanteStatus.DISPONIVEL;
            } else if (statusStr.startsWith("C") || statusStr.startsWith("PE")) {
                status = ComprovanteStatus.CANCELADO;
            } else if (statusStr.startsWith("PA")) {
                status = ComprovanteStatus.PAGO;
            }
        }

        List<Documento> documentos = new ArrayList<Documento>();
        documentos.add(doc);

        Cliente customer = new Cliente();
        customer.setCartaoCredito(customerCard);
        customer.setDocumentos(documentos);

        Comprovante comprovante = new Comprovante();
        comprovante.setAprovado(true);
        comprovante.setCodigoAutorizacao(authorizationCode);
        // Utils.getCalendar combines the separate date and time strings read above.
        comprovante.setData(Utils.getCalendar(date, time));
        comprovante.setStatus(status);
        comprovante.setTipo(tipo);

        Localidade loc = null;
        // A zero in either coordinate leaves the location null, for example latitude 0 with a real
        // longitude.
        if (latitude != 0 && longitude != 0) {
            loc = new Localidade();
            loc.setLatitude(latitude);
            loc.setLongitude(longitude);
            loc.setEndereco(enderecoVenda);
        }

        venda = new Venda();
        venda.setCliente(customer);
        venda.setComprovante(comprovante);
        venda.setDescricao(description);
        venda.setLocalidade(loc);
        venda.setParcelas(plots);
        venda.setRequestId(requestId);
        // The user is the current FlexUser singleton, not a value from the JSON.
        venda.setUsuario(FlexUser.getInstance());
        venda.setValorTotal(totalValue);
        venda.setValorTotalLiquido(liquidValue);
        venda.setProdutos(produtos);

        return venda;
    }
    
    
    /**
     * Does nothing when the contract was already read; otherwise shows a non-cancelable terms
     * dialog. Accepting with the checkbox ticked posts the terms request, whose success stores
     * "termo_contrato" and, when ramoAtividade is true, asks the business-activity question;
     * accepting unticked, declining, or a failed request closes the activity.
     */
    private void loadTermo(boolean carregaLoadTermo, final boolean ramoAtividade) {
    	if (!carregaLoadTermo) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(UtilString.getText(this, R.string.text_term_contract));
            builder.setPositiveButton(UtilString.getText(this, R.string.text_accept), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button dismisses the dialog either way, so an unticked accept
                    // must also close the activity; otherwise the user would pass the menu without
                    // agreeing.
                    if (mTermosAceitos) {
                        dialog.dismiss();

                        mProgressDialog = ProcessingDialog.show(TabFlexActivity.this, R.string.text_wait);
                        TermoContratoRequest termoContratoRequest = (TermoContratoRequest) RequestFactory.getInstance(TabFlexActivity.this).get(RequestType.TERMO_CONTRATO);

                        termoContratoRequest.setOnRequestListener(new OnRequestListener<Boolean>() {

                            @Override
                            public void onRequestFinished(Boolean data) {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                // Saved only after the server confirms acceptance.
                                mSharedPreferences.edit().putBoolean("termo_contrato", true).commit();
                                
                                if (ramoAtividade) {
                                    getQuestion();
                                }
                            }

                            @Override
                            public void onRequestError(Error e) {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                // A failed terms request closes the activity rather than leaving
                                // the user on the menu without accepted terms.
                                TabFlexActivity.this.finish();
                            }
                        });
                        // Marks the request as a contract-terms acceptance before it is sent.
                        termoContratoRequest.setmIsTermoContrato(true);
                        termoContratoRequest.doRequest(null);

                    } else {
                        TabFlexActivity.this.finish();
                    }
                }
            });
            builder.setNegativeButton(UtilString.getText(this, R.string.text_not_accept), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                	
                    dialog.dismiss();
                    TabFlexActivity.this.finish();
                }
            });

            View dialogView = getLayoutInflater().inflate(R.layout.dialog_termos_contrato, null);
            builder.setView(dialogView);

            WebView webView = (WebView) dialogView.findViewById(R.id.termoContrato_webView_web);
            // JavaScript is enabled because the contract is shown through a remote document viewer
            // page.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl("https://docs.google.com/viewer?url=https://www.demopay.example/contrato.pdf");

            CheckBox checkBoxTermo = (CheckBox) dialogView.findViewById(R.id.termoContrato_checkBox_termo);
            checkBoxTermo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only records the state; the accept button reads it when pressed.
                    mTermosAceitos = isChecked;
                }
            });

            mAlertDialogTermoContrato = builder.create();
            // Both flags stop back presses and outside touches from closing the dialog, leaving
            // accept and decline as the only exits.
            mAlertDialogTermoContrato.setCancelable(false);
            mAlertDialogTermoContrato.setCanceledOnTouchOutside(false);
            mAlertDialogTermoContrato.show();
        }
    }
}
