/*
 * Shows the profile of the user returned by FlexUser.getInstance(). onCreate copies its
 * establishment, terminal, phone, sponsor, plan and activation data into the layout and reveals
 * only the views whose values exist. The same screen can change the plan: a confirmation alert,
 * then a password dialog, then a plan-change request, then a fresh sign-in request. It can also
 * open the activation location in a maps app, or send the profile by print, SMS or e-mail.
 * Printing binds to PrinterService using the printer address and name read from shared preferences
 * in onResume, and the printer callbacks set and clear mIsPrinting so a second print cannot start
 * while one runs.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.FlexUserTipo;
import br.com.pellelio.api.models.classes.Localidade;
import br.com.pellelio.api.models.classes.Maquineta;
import br.com.pellelio.api.models.classes.MudancaPlano;
import br.com.pellelio.api.models.classes.Patrocinador;
import br.com.pellelio.api.models.classes.Plano;
import br.com.pellelio.api.models.classes.RamoAtividade;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.AboutActivity;
import br.com.pellelio.flexpag.activitys.SupportActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.FaqActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.PrinterActivity;
import br.com.pellelio.flexpag.models.services.PrinterService;
import br.com.pellelio.flexpag.models.services.PrinterService.OnPrinterListener;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.models.views.SmsDialog;
import br.com.pellelio.flexpag.utils.Util;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.Calendar;
import java.util.List;

public class PerfilActivity extends Activity implements OnClickListener, OnPrinterListener {

	/**
	 * Preference file that holds the saved printer. printPerfil checks only whether
	 * KEY_PRINTER_ADDRESS is present to choose between printing and opening PrinterActivity.
	 */
	private static final String SHARED_PREFERENCES_NAME = "MySharedPreferences";
	private static final String KEY_PRINTER_ADDRESS = "sharedPreferences_printer_address";
	private static final String KEY_PRINTER_NAME = "sharedPreferences_printer_name";
	/**
	 * Request code for the system Bluetooth-enable prompt; onActivityResult matches on it to retry
	 * printing.
	 */
	private static final int REQUEST_ENABLE_BT = 554756;

	private Button mButtonTrocarPlano;
	private Button mButtonBack;
	private Button mButtonEnviar;
	private TextView mTextViewUsuario;
	private TextView mTextViewPhone;
	private LinearLayout mLayoutEstabNumb;
	private LinearLayout mLayoutIdentificador;
	private LinearLayout mLayoutLogic;
	private View mLayoutPhoneSponsor;
	private View mLayoutUserPhone;
	private RelativeLayout mLinearLayoutLocalAtivacao;
	private FlexUser mSeller;
	private TextView mTextViewNomePlano;
	private TextView mTextViewCodigoPlano;
	private TextView mTextViewNameSponsor;
	private TextView mTextViewMCC;
	private TextView mTextViewClassificacao;
	private TextView mTextViewSellerName;
	private TextView mTextViewSellerDDD;
	private TextView mTextViewSellerPhone;
	private TextView mTextViewTicketMaximoDiario;
	private TextView mTextViewTicketMaximoMensal;
	private TextView mTextViewEstablishmentNumber;
	private TextView mTextViewLogicNumber;
	private TextView mTextViewImei;
	private TextView mTextViewOverDay;
	private TextView mTextViewOverTimer;
	private TextView mTextViewSponsorName;
	private TextView mTextViewSponsorPhone;
	private TextView mTextViewSponsorDDD;
	private TextView mTextViewDadosAtivacao;
	private TextView mTextViewTicketMaximo;
	private TextView mTextViewTicketModalidadeVenda;
	private TextView mTextViewDateActivate;
	private TextView mTextViewClienteDesde;
	private TextView mTextViewLogin;
	private TextView mEditTextLatitude;
	private TextView mEditTextLongitude;
	private EditText mEditTextPasswordAccount;
	/**
	 * Password dialog, built on the first validaUsuario call and reused afterwards.
	 */
	private Dialog mDialogView;
	private ImageButton mImageButtonLocation;
	/**
	 * Activation coordinates as text, set in onCreate only when both are non-zero; the location
	 * button puts them into the geo URI.
	 */
	private String mLatitudeAtivacao;
	private String mLongitudeAtivacao;
	private Localidade mLocalidade;

	/**
	 * Wait dialog shown during the plan-change and sign-in requests, kept apart from
	 * mProgressDialog, which covers printing.
	 */
	ProcessingDialog mProcessingDialog;

	/**
	 * Printer address and name loaded in onResume and passed to PrinterService as intent extras.
	 */
	private String mMacAdress;
	private String mDeviceName;

	private ProcessingDialog mProgressDialog;

	private PrinterService mService;

	/**
	 * Created on the first bound print and kept afterwards, so later prints reuse mService;
	 * onDestroy unbinds only when this is non-null.
	 */
	private ServiceConnection mConnection;

	private SharedPreferences mSharedPreferences;
	/**
	 * True from onPrint until onPrintFinished or onPrintError; printPerfil does nothing while it
	 * is set.
	 */
	private boolean mIsPrinting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfil);

		// Initialize 'Seller' Object
		mSeller = FlexUser.getInstance();

		// Initialize SharedPreferences
		mSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);

		// Instantiate Objects
		mTextViewUsuario = (TextView) findViewById(R.id.perfil_textView_user);
		mLayoutEstabNumb = (LinearLayout) findViewById(R.id.perfil_linearLayout_estab);
		mLayoutIdentificador = (LinearLayout) findViewById(R.id.perfil_linearLayout_identificador);
		mLayoutLogic = (LinearLayout) findViewById(R.id.perfil_linearLayout_logic);
		mTextViewNameSponsor = (TextView) findViewById(R.id.perfil_textView_txtSponsor);
		mTextViewPhone = (TextView) findViewById(R.id.perfil_textView_phone);
		mLayoutPhoneSponsor = findViewById(R.id.perfil_linearLayout_patrocinador);
		mLayoutUserPhone = findViewById(R.id.perfil_linearLayout_phone);
		mTextViewMCC = (TextView) findViewById(R.id.perfil_textView_txtMCC);
		mTextViewClassificacao = (TextView) findViewById(R.id.perfil_textView_classificacao);
		mTextViewSellerName = (TextView) findViewById(R.id.perfil_textView_nome);
		mTextViewSellerDDD = (TextView) findViewById(R.id.perfil_textView_DDD);
		mTextViewSellerPhone = (TextView) findViewById(R.id.perfil_textView_txtPhone);
		mTextViewEstablishmentNumber = (TextView) findViewById(R.id.perfil_textView_numeroEstabelecimento);
		mTextViewLogicNumber = (TextView) findViewById(R.id.perfil_textView_txtNumeroLogico);
		mTextViewImei = (TextView) findViewById(R.id.perfil_textView_txtImei);
		mTextViewOverDay = (TextView) findViewById(R.id.perfil_textView_txtOverDay);
		mTextViewOverTimer = (TextView) findViewById(R.id.perfil_textView_txtTimerOver);
		mTextViewSponsorName = (TextView) findViewById(R.id.perfil_textView_txtNomePatrocinador);
		mTextViewSponsorPhone = (TextView) findViewById(R.id.perfil_textView_numeroPatrocinador);
		mTextViewSponsorDDD = (TextView) findViewById(R.id.perfil_textView_dddPatrocinador);
		mTextViewDadosAtivacao = (TextView) findViewById(R.id.perfil_textView_txtDadosAtivivacao);
		mTextViewTicketMaximo = (TextView) findViewById(R.id.perfil_textView_txtTicketMaximo);
		mTextViewTicketMaximoDiario = (TextView) findViewById(R.id.perfil_textView_txtTicketMaximoDiario);
		mTextViewTicketMaximoMensal = (TextView) findViewById(R.id.perfil_textView_txtTicketMaximoMensal);
		mTextViewTicketModalidadeVenda = (TextView) findViewById(R.id.perfil_textView_txtTicketModalidadeVenda);
		mTextViewNomePlano = (TextView) findViewById(R.id.perfil_textView_nomePlano);
		mTextViewCodigoPlano = (TextView) findViewById(R.id.perfil_textView_codigoPlano);
		mTextViewDateActivate = (TextView) findViewById(R.id.perfil_textView_dataActivate);
		mTextViewLogin = (TextView) findViewById(R.id.perfil_textView_login);
		mTextViewClienteDesde = (TextView) findViewById(R.id.perfil_textView_txtClienteDesde);
		mEditTextLatitude = (TextView) findViewById(R.id.perfil_textView_edtLatitude);
		mEditTextLongitude = (TextView) findViewById(R.id.perfil_textView_edtLongitude);
		mLinearLayoutLocalAtivacao = (RelativeLayout) findViewById(R.id.perfil_relativeLayout_localAtivacao);
		mButtonBack = (Button) findViewById(R.id.perfil_button_back);
		mButtonBack.setOnClickListener(this);
		mButtonEnviar = (Button) findViewById(R.id.perfil_button_enviar);
		mButtonEnviar.setOnClickListener(this);
		mButtonTrocarPlano = (Button) findViewById(R.id.perfil_button_troca_plano);
		mButtonTrocarPlano.setOnClickListener(this);
		mButtonTrocarPlano.setVisibility(View.GONE);

		mImageButtonLocation = (ImageButton) findViewById(R.id.perfil_imageButton_location);
		mImageButtonLocation.setOnClickListener(this);

		// With no seller, nothing is filled in and every view keeps its layout visibility; the
		// plan button stays hidden because of the GONE above.
		if (mSeller != null) {

			Estabelecimento estabelecimento = mSeller.getEstabelecimento();
			Maquineta maquineta = mSeller.getMaquineta();
			// The first phone in the terminal's list is taken as the user's own; its DDD, number
			// and IMEI fill the phone and identifier rows.
			Celular celular = maquineta.getCelulares().get(0);
			Patrocinador patrocionador = mSeller.getPatrocinador();
			Celular celularPat = patrocionador.getCelular();
			Calendar clienteDesde = mSeller.getClienteDesde();
			FlexUserTipo tipo = mSeller.getTipo();
			Boolean jaMudouPlano = mSeller.isPlanoModificado();

			// Plan change is offered only once: after a change the user flag hides the button, and
			// sendPlanoSelecionado also hides it on success.
			if (jaMudouPlano) {
				mButtonTrocarPlano.setVisibility(View.GONE);
			} else {
				mButtonTrocarPlano.setVisibility(View.VISIBLE);
			}

			// Only the two known user types set a classification label; any other type leaves the
			// view's default text.
			switch (tipo) {
			case ASSOCIADO:
				mTextViewClassificacao.setText(UtilString.getText(this, R.string.text_perfil_associado));
				break;
			case CREDENCIADOR:
				mTextViewClassificacao.setText(UtilString.getText(this, R.string.text_perfil_consultorIndependente));
				break;
			default:
				break;
			}

			String sellerDDD;
			String sellerPhone;
			String establishmentNumber;
			String logicNumber;
			String identificador;
			String sponsorName;
			String sponsorDDD;
			String sponsorPhone;
			String datrActivate;
			String sellerName = mSeller.getNome();

			// Display name falls back from the user name to the establishment name and then to its
			// trade name; if all three are null, the name row stays hidden.
			if (sellerName == null) {
				sellerName = estabelecimento.getNome();
				if (sellerName == null) {
					sellerName = estabelecimento.getNomeFantasia();
				}

			}
			sellerDDD = celular.getDDD();
			sellerPhone = celular.getTelefone();
			establishmentNumber = estabelecimento.getNumero();
			logicNumber = maquineta.getNumeroLogico();
			identificador = celular.getIMEI();
			sponsorName = patrocionador.getNome();
			sponsorDDD = celularPat.getDDD();
			sponsorPhone = celularPat.getTelefone();

			Plano plano = mSeller.getPlano();

			String login = mSeller.getLogin();
			datrActivate = mSeller.getDataHabilitacao();

			if (sellerName != null) {
				mTextViewSellerName.setText(sellerName);
				mTextViewSellerName.setVisibility(View.VISIBLE);
				mTextViewUsuario.setVisibility(View.VISIBLE);
			}
			if (sellerDDD != null && sellerPhone != null) {
				mTextViewSellerDDD.setText(sellerDDD);
				mTextViewSellerDDD.setVisibility(View.VISIBLE);
				mTextViewSellerPhone.setText(sellerPhone);
				mTextViewSellerPhone.setVisibility(View.VISIBLE);
				mLayoutUserPhone.setVisibility(View.VISIBLE);
				mTextViewPhone.setVisibility(View.VISIBLE);
			}

			if (establishmentNumber != null) {
				mTextViewEstablishmentNumber.setText(establishmentNumber);
				mTextViewEstablishmentNumber.setVisibility(View.VISIBLE);
				mLayoutEstabNumb.setVisibility(View.VISIBLE);
			}
			if (logicNumber != null) {
				mTextViewLogicNumber.setText(logicNumber);
				mTextViewLogicNumber.setVisibility(View.VISIBLE);
				mLayoutLogic.setVisibility(View.VISIBLE);
			}
			// With no stored IMEI, the device ID from TelephonyManager is used and written back
			// into the phone object, so later reads of the same Celular see it.
			if (identificador == null) {
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				identificador = telephonyManager.getDeviceId();
				celular.setIMEI(identificador);
			}
			if (identificador != null) {

				// Splits the identifier into groups of three separated by dots, with the remainder
				// after the 12th character kept whole. For example 123456789012345 becomes
				// 123.456.789.012.345. The substring calls need at least 12 characters.
				identificador = identificador.substring(0, 3).concat(".").concat(identificador.substring(3, 6).concat("."))
						.concat(identificador.substring(6, 9).concat(".")).concat(identificador.substring(9, 12).concat("."))
						.concat(identificador.substring(12));
				mTextViewImei.setText(identificador);
				mTextViewImei.setVisibility(View.VISIBLE);
				mLayoutIdentificador.setVisibility(View.VISIBLE);
			}
			// The sponsor block appears when either the name or the phone exists; the DDD is
			// copied in any case and may be null.
			if (sponsorName != null || sponsorPhone != null) {

				mTextViewSponsorName.setVisibility(View.VISIBLE);
				mTextViewNameSponsor.setVisibility(View.VISIBLE);
				mTextViewSponsorPhone.setVisibility(View.VISIBLE);
				mLayoutPhoneSponsor.setVisibility(View.VISIBLE);
				mTextViewSponsorDDD.setText(sponsorDDD);
				mTextViewSponsorPhone.setText(sponsorPhone);
				mTextViewSponsorName.setText(sponsorName);

			}

			if (login != null) {
				mTextViewLogin.setText(login);
			}

			if (datrActivate != null) {
				mTextViewDateActivate.setText(datrActivate);
				mTextViewDateActivate.setVisibility(View.VISIBLE);
			}

			mLocalidade = maquineta.getLocalHabilitacao();
			// The activation section and its map button appear only when a location exists and
			// neither coordinate equals zero; otherwise the coordinate strings stay null.
			if (mLocalidade != null && mLocalidade.getLatitude() != 0 && mLocalidade.getLongitude() != 0) {
				mLatitudeAtivacao = mLocalidade.getLatitude().toString();
				mLongitudeAtivacao = mLocalidade.getLongitude().toString();
				mEditTextLatitude.setText(mLatitudeAtivacao);
				mEditTextLongitude.setText(mLongitudeAtivacao);
				mLinearLayoutLocalAtivacao.setVisibility(View.VISIBLE);
				mTextViewDadosAtivacao.setVisibility(View.VISIBLE);

			}

			if (plano != null) {

				// Ticket limits are shown as currency text produced by
				// Utils.currencyFormatToDouble.
				mTextViewTicketMaximo.setText(Utils.currencyFormatToDouble(plano.getTicketMaximo()));
				mTextViewTicketMaximoDiario.setText(Utils.currencyFormatToDouble(plano.getTicketMaximoDiario()));
				mTextViewTicketMaximoMensal.setText(Utils.currencyFormatToDouble(plano.getTicketMaximoMensal()));
				mTextViewNomePlano.setText(plano.getNome());

				// A plan code of zero leaves the code view with its layout text instead of showing
				// "0".
				if (plano.getCodigo() != 0) {
					mTextViewCodigoPlano.setText(String.valueOf(plano.getCodigo()));
				}

				RamoAtividade ramoAtividade = plano.getRamoAtividade();
				if (ramoAtividade != null) {

					String nome = ramoAtividade.getNome();
					String mcc = ramoAtividade.getMcc();

					mTextViewTicketModalidadeVenda.setText(nome);
					mTextViewMCC.setText(mcc);

				}
			}

			if (clienteDesde != null) {
				// The customer-since date is rendered as day/month/four-digit year with slashes.
				String date = DateFormat.format("dd/MM/yyyy", clienteDesde).toString();
				mTextViewClienteDesde.setText(date);
			}

			String horarioFuncionamentoInicial = mSeller.getHorarioFuncionamentoInicial();
			String horarioFuncionamentoFinal = mSeller.getHorarioFuncionamentoFinal();
			String diasFuncionamento = mSeller.getDiasFuncionamento();
			mTextViewOverDay.setText(diasFuncionamento);

			// Opening hours appear as start and end joined by " - ", for example "08:00 - 18:00".
			mTextViewOverTimer.setText(horarioFuncionamentoInicial + " - " + horarioFuncionamentoFinal);

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Each known item opens its screen with an explicit intent; the result of the superclass call
	 * is still returned for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = new Intent();
		switch (item.getItemId()) {
		case R.id.support:
			i.setClass(this, SupportActivity.class);
			startActivity(i);
			break;
		case R.id.about:
			i.setClass(this, AboutActivity.class);
			startActivity(i);
			break;
		case R.id.faq:
			i.setClass(this, FaqActivity.class);
			startActivity(i);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so printer settings saved while this screen was in the background
		// apply to the next print.
		mMacAdress = mSharedPreferences.getString(KEY_PRINTER_ADDRESS, null);
		mDeviceName = mSharedPreferences.getString(KEY_PRINTER_NAME, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mConnection exists only after printPerfil has called bindService, so unbinding is
		// limited to that case.
		if (mConnection != null) {
			unbindService(mConnection);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.perfil_button_troca_plano:
			AlertDialog.Builder builderPlano = new AlertDialog.Builder(this);
			// Only one target plan is offered; index 0 sends plan id 2, which preparedSendPlano
			// labels "FLEXPAG Free".
			String[] planos = { "FLEXPAG Free" };
			builderPlano.setItems(planos, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						preparedSendPlano(2);
						break;
					}
				}
			});
			AlertDialog alert = builderPlano.create();
			alert.show();
			break;

		case R.id.perfil_imageButton_location:
			// Builds a geo URI that centers on the coordinates and adds a labeled marker. For
			// latitude -23.5 and longitude -46.6 it gives geo:-23.5,-46.6?q=-23.5,-46.6(Local de
			// Ativação). The explicit component sends it straight to the Google Maps activity
			// instead of showing an app chooser.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + mLatitudeAtivacao + "," + mLongitudeAtivacao + "?q=" + mLatitudeAtivacao + "," + mLongitudeAtivacao + "(Local de Ativação)"));
			intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
			startActivity(intent);
			break;

		case R.id.perfil_button_back:
			finish();
			break;

		case R.id.perfil_button_enviar:
			AlertDialog.Builder builder = new AlertDialog.Builder(PerfilActivity.this);

			// The item order fixes the indexes below: 0 prints, 1 sends by SMS, 2 sends by e-mail.
			String[] alertArray = { UtilString.getText(this, R.string.text_print),
					UtilString.getText(this, R.string.text_SMS),
					UtilString.getText(this, R.string.text_Email) };
			builder.setItems(alertArray, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						printPerfil();
						break;
					case 1:
						smsPerfil();
						break;
					case 2:
						emailPerfil();
						break;
					}

				}
			});

			// Create and show the dialog
			Dialog dialog = builder.create();
			dialog.show();

			break;

		}

	}

	/**
	 * Asks for confirmation before a plan change, naming the current and the new plan; "yes"
	 * closes the alert and moves to the password check with the same plan id.
	 */
	public void preparedSendPlano(final int which) {

		// #### Criando Listener para o botão NÃO
		OnClickListener listenerNegativo = new OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilToast.dismissAlert();
			}
		};

		// #### Criando Listener para o botão SIM
		OnClickListener listenerPositivo = new OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilToast.dismissAlert();
				validaUsuario(which);

			}
		};
		Plano plano = mSeller.getPlano();
		String nomeNovoPlano = "";
		// Id 1 is labeled "FLEXPAG Total" and any other id "FLEXPAG Free", so the id 2 sent from
		// the plan list reads "FLEXPAG Free".
		nomeNovoPlano = (which == 1) ? "FLEXPAG Total" : "FLEXPAG Free";
		String mesage = "Voçe esta mudando do plano " + plano.getNome() + " para o "
				+ nomeNovoPlano + ". Deseja continuar?";

		UtilToast.showAlert(this, R.string.text_attention, mesage, R.string.text_yes,
				listenerPositivo, R.string.text_no, listenerNegativo);

	}

	/**
	 * Confirms identity by password before the plan-change request is sent.
	 */
	private void validaUsuario(final int which) {

		// The dialog and its listeners are created only on the first call, so the OK listener
		// keeps the plan id given on that first call.
		if (mDialogView == null) {

			mDialogView = new Dialog(this, R.style.MyStyleDialog);
			mDialogView.setContentView(R.layout.dialog_password);
			Button buttonOk = (Button) mDialogView.findViewById(R.id.password_button_ok);
			Button buttonCancel = (Button) mDialogView.findViewById(R.id.password_button_cancel);
			mEditTextPasswordAccount = (EditText) mDialogView.findViewById(R.id.password_editText_password);
			buttonOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					String password = mEditTextPasswordAccount.getText().toString();
					// A matching password starts the request, and a wrong one shows a toast. In
					// both cases the dialog then closes, so a retry goes back through the
					// confirmation alert.
					if (isPasswordValid(password)) {
						PerfilActivity.this.sendPlanoSelecionado(which);
					} else {
						UtilToast.showToast(PerfilActivity.this, R.string.text_password_incorrect);
					}

					// Clears the typed password so it is not shown again when the reused dialog
					// next opens.
					mEditTextPasswordAccount.setText("");

					if (mDialogView != null && mDialogView.isShowing()) {
						mDialogView.dismiss();
					}

				}
			});

			buttonCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mDialogView != null && mDialogView.isShowing()) {
						mDialogView.dismiss();
					}

				}
			});

		}
		mDialogView.show();
	}

	/**
	 * Compares the typed text, never null here, with the password stored on the FlexUser instance,
	 * using exact case-sensitive String.equals.
	 */
	private boolean isPasswordValid(String password) {
		boolean isValid = false;
		if (password.equals(FlexUser.getInstance().getSenha())) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Sends a MudancaPlano carrying the chosen plan id through the MUDANCA_PLANO request. On
	 * success it hides the change button and signs in again with loginRefresh. On error it shows
	 * the error message. The wait dialog is closed in both callbacks.
	 */
	public void sendPlanoSelecionado(int planoSelecionado) {

		mProcessingDialog = ProcessingDialog.show(PerfilActivity.this, R.string.text_wait);

		Request<MudancaPlano, Boolean> request = RequestFactory.getInstance(this)
				.get(RequestType.MUDANCA_PLANO);
		request.setOnRequestListener(new OnRequestListener<Boolean>() {

			@Override
			public void onRequestFinished(Boolean data) {
				if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
					mProcessingDialog.dismiss();

				}
				mButtonTrocarPlano.setVisibility(View.GONE);
				loginRefresh();
			}

			@Override
			public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e) {
				if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
					mProcessingDialog.dismiss();
				}
				UtilToast.showAlert(PerfilActivity.this, e.getMessage());
			}
		});

		MudancaPlano mudancaPlano = new MudancaPlano();
		mudancaPlano.setPlanoTypoId(planoSelecionado);

		request.doRequest(mudancaPlano);

	}

	/**
	 * Sends the current user through the SIGNIN request after updating the first phone's IMEI with
	 * the device ID. On failure it asks the user to log in again before doing further operations.
	 * Nothing happens when mSeller is null.
	 */
	public void loginRefresh() {
		Request<FlexUser, Boolean> request = RequestFactory.getInstance(this).get(RequestType.SIGNIN);

		if (mSeller != null) {
			mSeller.setLogin(mSeller.getLogin());
			mSeller.setSenha(mSeller.getSenha());

			mProcessingDialog = ProcessingDialog.show(PerfilActivity.this, R.string.text_wait,
					false);
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String mIMEI = telephonyManager.getDeviceId();
			List<Celular> list = mSeller.getMaquineta().getCelulares();
			Celular celular = list.get(0);
			celular.setIMEI(mIMEI);

			request.setOnRequestListener(new OnRequestListener<Boolean>() {

				@Override
				public void onRequestFinished(Boolean data) {
					if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
						mProcessingDialog.dismiss();
					}
				}

				@Override
				public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e) {
					if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
						mProcessingDialog.dismiss();
					}
					UtilToast.showAlert(getApplicationContext(),
							"Favor realizar login novamente antes de realizar operações.");
				}
			});

			request.doRequest(mSeller);
		}
	}

	private void emailPerfil() {
		// The e-mail text comes from Util.getBody, the same builder the SMS option uses; the
		// system chooser lets the user pick the mail app.
		String emailBody = Util.getBody(this, mSeller);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "FLEXPAG - PERFIL");
		intent.putExtra(Intent.EXTRA_TEXT, emailBody);
		startActivity(Intent.createChooser(intent, "Enviar e-mail"));
	}

	private void smsPerfil() {
		SmsDialog smsDialog = new SmsDialog(this, Util.getBody(this, mSeller));
		smsDialog.show();
	}

	/**
	 * Printing path. If Bluetooth is off, the system enable prompt is shown and onActivityResult
	 * retries. If a printer address is saved, it binds to PrinterService, or reuses a bound one,
	 * and starts printing. With no saved address it opens PrinterActivity with the profile flag.
	 */
	private void printPerfil() {

		if (!mIsPrinting) {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			boolean enabled = bluetoothAdapter.isEnabled();
			if (!enabled) {
				Intent mBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(mBTIntent, REQUEST_ENABLE_BT);
			} else {
				final Intent intent = new Intent();
				intent.putExtra("isPerfil", true);

				// Presence of the address key decides the branch, while the extras use the values
				// loaded in onResume; if either of those is null, a configuration alert is shown
				// instead.
				boolean printerIsActive = mSharedPreferences.contains(KEY_PRINTER_ADDRESS);
				if (printerIsActive) {
					intent.setClass(this, PrinterService.class);
					if (mMacAdress != null && mDeviceName != null) {
						intent.putExtra("EXTRA_MAC_ADDRESS", mMacAdress);
						intent.putExtra("ESTRA_DEVICE_NAME", mDeviceName);

						if (mConnection == null) {
							mConnection = new ServiceConnection() {

								@Override
								public void onServiceDisconnected(ComponentName component) {

								}

								@Override
								public void onServiceConnected(ComponentName component, IBinder binder) {
									mService = ((PrinterService.PrinterBinder) binder).getService();
									mService.setContext(PerfilActivity.this);
									mService.setOnPrintListener(PerfilActivity.this);
									// The print job starts only once the binding is ready, by
									// passing the prepared intent to the service's onStartCommand
									// directly; the service gets this activity as its context and
									// as its print listener.
									mService.onStartCommand(intent, 0, 0);
								}
							};

							bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
						} else {
							// Later prints skip binding. If the first connection has not reported
							// yet, mService is still null and the request is dropped.
							if (mService != null) {
								mService.onStartCommand(intent, 0, 0);
							}

						}

					} else {
						UtilToast.showAlert(this, R.string.text_problem_config_printer);
					}
				} else {

					intent.setClass(this, PrinterActivity.class);
					intent.putExtra("isPerfil", true);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the user accepts the Bluetooth prompt, the adapter is enabled and printing is
		// retried. If it is still turning on, the retry waits 1000 ms. If it is already on, the
		// retry runs at once. Any other state gives no retry.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			boolean enabling = bluetoothAdapter.enable();
			if (enabling) {
				if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							printPerfil();
						}
					}, 1000);
				} else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
					printPerfil();
				}
			}
		} else if (resultCode == Util.RESULT_CLOSE) {
			finish();
		}

	}

	@Override
	public void onPrint() {

		mProgressDialog = ProcessingDialog.show(this, R.string.text_printing);
		mIsPrinting = true;
	}

	@Override
	public void onPrintFinished(PrinterService.PrinterStatus status) {

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mIsPrinting = false;

	}

	@Override
	public void onPrintError() {

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mIsPrinting = false;
		UtilToast.showAlert(this, R.string.text_error_print);

	}
}
