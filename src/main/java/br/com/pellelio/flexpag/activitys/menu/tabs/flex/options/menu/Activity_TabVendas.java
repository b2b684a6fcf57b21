/*
 * Lets the user view and change sales settings, all kept in one private SharedPreferences file.
 * onCreate reads each stored value with its default, checks the matching radio button or checkbox,
 * and paints both buttons of every pair with the on or off drawable. onCheckedChanged repaints a
 * pair as the user switches it and commits a few keys at once. onPause writes every radio and
 * checkbox state in one commit, while the instalment value, the instalment threshold and the
 * interest-free count are saved only by a successful press of the update button. onFocusChange
 * swaps the interest field between display text and a bare number, and checkBack lets the screen
 * finish only when the instalment value meets the plan minimum.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Plano;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.watchers.CurrencyWatcherConfigurations;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.text.ParseException;

/**
 * One instance is the check, click and focus listener for many views, so each callback tells its
 * source apart by view id.
 */
public class Activity_TabVendas extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, View.OnFocusChangeListener {

	public static final String EXTRA_DEVICE_NAME = "ESTRA_DEVICE_NAME";
	public static final String EXTRA_MAC_ADDRESS = "EXTRA_MAC_ADDRESS";
	/**
	 * Every key below is read and written in this one file, opened in private mode in onCreate.
	 */
	private static final String SHARED_PREFERENCES_NAME = "MySharedPreferences";
	private static final String KEY_SIGNATURE_SCREEN = "sharedPreferences_signature";
	private static final String KEY_CHECK_CLIENT_STORE = "sharedPreferences_store_client";
	private static final String KEY_JUROS_LOJA = "sharedPreferences_juros_loja";
	private static final String KEY_PARCELAR_APARTIR = "sharedPreferences_parcelar_apartir";
	private static final String KEY_SIMULATOR = "sharedPreferences_simulator";
	private static final String KEY_APRAZO = "sharedPreferences_aprazo";
	private static final String KEY_SMS_AUTOMATIC = "sharedPreferences_send_sms";
	private static final String KEY_GPS = "sharedPreferences_gps";
	private static final String KEY_PLOT_VALUE = "sharedPreferences_plot_value";
	private static final String KEY_PARCELAS_DECRESCENTE = "parcelaDecrescente";
	private static final String KEY_GERENCIAMENTO_ESTOQUE = "sharedPreferences_gerenciamentoEstoque";
	private static final String KEY_COMPORTAMENTAL = "vendaComportamental";
	/**
	 * Int codes stored under KEY_CHECK_CLIENT_STORE; onPause writes STORE only when the store
	 * button is checked and CLIENT in every other case.
	 */
	private static final int CLIENT = 0;
	private static final int STORE = 1;
	/**
	 * Int codes stored under KEY_APRAZO; a missing key reads as APRAZONAO, so a fresh install
	 * shows the Não button selected.
	 */
	private static final int APRAZOSIM = 0;
	private static final int APRAZONAO = 1;
	private LinearLayout mlLinearLayoutEntregaProduto;
	private LinearLayout mLinearLayoutOpcoesComportamentais;
	private CheckBox mCheckBoxComportamentalSexo;
	private CheckBox mCheckBoxComportamentalFaixaEtaria;
	private CheckBox mCheckBoxComportamentalEtnia;
	private CheckBox mCheckBoxComportamentalCabelo;
	private CheckBox mCheckBoxComportamentalPerfil;
	private RadioButton mRadioButtonClient;
	private RadioButton mRadioButtonStore;
	private RadioButton mRadioButtonSignatureScreenOn;
	private RadioButton mRadioButtonSignatureScreenOFF;
	private RadioButton mRadioButtonSimulatorOn;
	private RadioButton mRadioButtonSimulatorOFF;
	private RadioButton mRadioButtonGPSon;
	private RadioButton mRadioButtonGPSoff;
	private RadioButton mRadioButtonSendSMSon;
	private RadioButton mRadioButtonSendSMSoff;
	private RadioButton mRadioButtonComportamentalNao;
	private RadioButton mRadioButtonComportamentalSim;
	private RadioButton mRadioButtonEntregaProdutoSim;
	private RadioButton mRadioButtonEntregaProdutoNao;
	private RadioButton mRadioButtonCrescente;
	private RadioButton mRadioButtonDecrescente;
	private RadioButton mRadioButtonsAprazoSim;
	private RadioButton mRadioButtonsAprazoNao;
	private RadioButton mRadioButtonPedidoSim;
	private RadioButton mRadioButtonPedidoNao;
	private EditText mEditTextPlotsValue;
	private EditText mEditTextParcelarApartir;
	private EditText mEditTextJuros;
	/**
	 * Seed values for the five behavioural checkboxes, read once in onCreate; after that the
	 * checkboxes themselves are what onPause saves.
	 */
	private boolean mComportamentalSexo;
	private boolean mComportamentalFaxaEtaria;
	private boolean mComportamentalCabelo;
	private boolean mComportamentalEtnia;
	private boolean mComportamentalPerfil;
	private SharedPreferences mSharedPreferences;
	private Button mButtonAtualizarValorMinimo;
	private RadioButton mRadioButtonDinheiroON;
	private RadioButton mRadioButtonDinheiroOFF;
	/**
	 * Parsed instalment value from the last press of the update button, compared there against the
	 * plan minimum and the threshold.
	 */
	private double mDoubleValueParcela;
	/**
	 * Parsed "parcelar a partir de" threshold from the last press of the update button; it must
	 * not be below the instalment value.
	 */
	private double mParcelarApartirDoublePut;
	/**
	 * Interest-free instalment count shown ahead of a suffix string. It is changed by
	 * onFocusChange and stored only by a successful update, not by onPause.
	 */
	private int mJurosLojaAbsorveApartir;
	/**
	 * Display text for the interest field, saved when the field gains focus and put back when the
	 * user leaves it empty or types "0".
	 */
	private String mJurosLojaAbsorveApatirTexto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every findViewById below needs this layout to be set first, or the lookups return null.
		setContentView(R.layout.tabvendas);

		// The store button gets no listener; its drawable is repainted through the client button's
		// unchecked branch in onCheckedChanged.
		mRadioButtonStore = (RadioButton) findViewById(R.id.tabVendas_radioButton_store);

		mRadioButtonClient = (RadioButton) findViewById(R.id.tabVendas_radioButton_client);
		// Only one button of each pair is registered. When the partner is chosen and this one
		// turns unchecked, the listener's isChecked false branch paints both buttons.
		mRadioButtonClient.setOnCheckedChangeListener(this);

		mRadioButtonSignatureScreenOn = (RadioButton) findViewById(R.id.tabVendas_radioButton_signatureOn);
		mRadioButtonSignatureScreenOn.setOnCheckedChangeListener(this);

		mRadioButtonSignatureScreenOFF = (RadioButton) findViewById(R.id.tabVendas_radioButton_signatureOff);

		mRadioButtonSendSMSon = (RadioButton) findViewById(R.id.tabVendas_radioButton_SMSon);
		mRadioButtonSendSMSon.setOnCheckedChangeListener(this);

		mRadioButtonSendSMSoff = (RadioButton) findViewById(R.id.tabVendas_radioButton_SMSoff);

		mRadioButtonGPSon = (RadioButton) findViewById(R.id.tabVendas_radioButton_GPSon);
		mRadioButtonGPSon.setOnCheckedChangeListener(this);

		mRadioButtonGPSoff = (RadioButton) findViewById(R.id.tabVendas_radioButton_GPSoff);

		mRadioButtonDecrescente = (RadioButton) findViewById(R.id.tabVendas_radioButton_decrescente);
		mRadioButtonDecrescente.setOnCheckedChangeListener(this);

		mRadioButtonCrescente = (RadioButton) findViewById(R.id.tabVendas_radioButton_crescente);

		mRadioButtonSimulatorOn = (RadioButton) findViewById(R.id.tabVendas_radioButton_simulatorActivate);
		mRadioButtonSimulatorOn.setOnCheckedChangeListener(this);

		mRadioButtonSimulatorOFF = (RadioButton) findViewById(R.id.tabVendas_radioButton_simulatorNotActivate);

		mRadioButtonsAprazoSim = (RadioButton) findViewById(R.id.tabVendas_radioButton_exibirBotaoAprazoSim);
		mRadioButtonsAprazoSim.setOnCheckedChangeListener(this);
		mRadioButtonsAprazoNao = (RadioButton) findViewById(R.id.tabVendas_radioButton_exibirBotaoAprazoNao);

		mRadioButtonPedidoSim = (RadioButton) findViewById(R.id.tabVendas_radioButton_entregaPedidoSim);
		mRadioButtonPedidoSim.setOnCheckedChangeListener(this);
		mRadioButtonPedidoNao = (RadioButton) findViewById(R.id.tabVendas_radioButton_entregaPedidoNao);

		// All later reads and the writes in onCheckedChanged, onPause and onClick go through this
		// one handle.
		mSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE);

		// The order-number choice is restored only when the key exists. Otherwise neither button
		// is checked by code and the layout's own state stands. The listener is already attached,
		// so setChecked runs onCheckedChanged, which commits the same value again.
		if (mSharedPreferences.contains("vendaNumeroPedido")) {
			if (mSharedPreferences.getBoolean("vendaNumeroPedido", false)) {
				mRadioButtonPedidoSim.setChecked(true);
			} else {
				mRadioButtonPedidoNao.setChecked(true);
			}
		}

		// These keys are string literals rather than constants, and the same literals appear in
		// onCheckedChanged and onPause, so renaming one means changing every copy. Each flag
		// defaults to true when absent.
		mComportamentalSexo = mSharedPreferences.getBoolean("vendaComportamentalSexo", true);
		mComportamentalFaxaEtaria = mSharedPreferences.getBoolean("vendaComportamentalFaixaEtaria", true);
		mComportamentalCabelo = mSharedPreferences.getBoolean("vendaComportamentalCabelo", true);
		mComportamentalEtnia = mSharedPreferences.getBoolean("vendaComportamentalEtnia", true);
		mComportamentalPerfil = mSharedPreferences.getBoolean("vendaComportamentalPerfil", true);

		// Panel holding the behavioural checkboxes; it is shown only while the behavioural "Sim"
		// button is checked.
		mLinearLayoutOpcoesComportamentais = (LinearLayout) findViewById(R.id.tabVendas_checkBox_opcoes);

		mCheckBoxComportamentalSexo = (CheckBox) findViewById(R.id.tabVendas_checkBox_sexo);
		mCheckBoxComportamentalSexo.setChecked(mComportamentalSexo);

		mCheckBoxComportamentalFaixaEtaria = (CheckBox) findViewById(R.id.tabVendas_checkBox_faixa_etaria);
		mCheckBoxComportamentalFaixaEtaria.setChecked(mComportamentalFaxaEtaria);

		mCheckBoxComportamentalCabelo = (CheckBox) findViewById(R.id.tabVendas_checkBox_faixa_etaria_cabelo);
		mCheckBoxComportamentalCabelo.setChecked(mComportamentalCabelo);

		mCheckBoxComportamentalEtnia = (CheckBox) findViewById(R.id.tabVendas_checkBox_faixa_etaria_etnia);
		mCheckBoxComportamentalEtnia.setChecked(mComportamentalEtnia);

		mCheckBoxComportamentalPerfil = (CheckBox) findViewById(R.id.tabVendas_checkBox_faixa_etaria_perfil);
		mCheckBoxComportamentalPerfil.setChecked(mComportamentalPerfil);

		mEditTextPlotsValue = (EditText) findViewById(R.id.tabVendas_editText_parcelamentoVenda);
		mEditTextParcelarApartir = (EditText) findViewById(R.id.tabVendas_editText_parcelamentoMinimoVenda);
		// Shows the interest-free count as text such as the number followed by a suffix; editing
		// is handled in onFocusChange.
		mEditTextJuros = (EditText) findViewById(R.id.tabVendas_editText_juros);

		mRadioButtonComportamentalSim = (RadioButton) findViewById(R.id.tabVendas_radioButton_comportamentalSim);
		mRadioButtonComportamentalSim.setOnCheckedChangeListener(this);
		mRadioButtonComportamentalNao = (RadioButton) findViewById(R.id.tabVendas_radioButton_comportamentalNao);

		mRadioButtonEntregaProdutoSim = (RadioButton) findViewById(R.id.tabVendas_radioButton_entregaProdutoSim);
		mRadioButtonEntregaProdutoSim.setOnCheckedChangeListener(this);
		mRadioButtonEntregaProdutoNao = (RadioButton) findViewById(R.id.tabVendas_radioButton_entregaProdutoNao);

		mRadioButtonDinheiroON = (RadioButton) findViewById(R.id.tabVendas_radioButton_ativarDinheiro);
		mRadioButtonDinheiroON.setOnCheckedChangeListener(this);
		mRadioButtonDinheiroOFF = (RadioButton) findViewById(R.id.tabVendas_radioButton_naoAtivarDinheiro);

		// The plan's minimum ticket is the floor for the instalment value. A null plan or a
		// minimum of 0 falls back to 5; for example, a minimum of 12.5 gives 12.5f.
		FlexUser instance = FlexUser.getInstance();
		Plano plano = instance.getPlano();
		float minValue = 5;
		if (plano != null) {
			// getTicketMinimo is unboxed for this comparison and by doubleValue below, so a plan
			// returning a null minimum would throw here.
			if (plano.getTicketMinimo() == 0) {
				minValue = 5;
			} else {
				minValue = (float) plano.getTicketMinimo().doubleValue();
			}
		}

		// The value is stored as a float, and the plan minimum is the default on first run. With a
		// minimum of 12.5 and no saved key, 12.5 is shown.
		double plotValue = mSharedPreferences.getFloat(KEY_PLOT_VALUE, minValue);
		String doubleValue = Utils.currencyFormatToDouble(plotValue);
		mEditTextPlotsValue.setText(doubleValue);
		// The watcher is added after setText, so formatting the stored value does not pass through
		// it.
		mEditTextPlotsValue.addTextChangedListener(new CurrencyWatcherConfigurations(this, mEditTextPlotsValue));

		mButtonAtualizarValorMinimo = (Button) findViewById(R.id.tabVendas_button_atualizarValorMinimo);
		mButtonAtualizarValorMinimo.setOnClickListener(this);

		// The threshold defaults to the instalment value just read. On first run both fields then
		// hold the same number, which meets the "not below" rule in onClick.
		String parcelarApartirString = Utils.currencyFormatToDouble(mSharedPreferences.getFloat(KEY_PARCELAR_APARTIR, (float) plotValue));
		mEditTextParcelarApartir.setText(parcelarApartirString);
		mEditTextParcelarApartir.addTextChangedListener(new CurrencyWatcherConfigurations(this, mEditTextParcelarApartir));

		// The count defaults to 1 and is stored as an int; with 3 stored, the field shows "3"
		// followed by the suffix string.
		mJurosLojaAbsorveApartir = mSharedPreferences.getInt(KEY_JUROS_LOJA, 1);
		mJurosLojaAbsorveApatirTexto = mJurosLojaAbsorveApartir + UtilString.getText(this, R.string.text_tabVendas_xSemJuros);
		mEditTextJuros.setText(mJurosLojaAbsorveApatirTexto);
		// Focus changes on this field swap the display text for an empty box while editing and
		// rebuild it on exit; see onFocusChange.
		mEditTextJuros.setOnFocusChangeListener(this);


		// Defaults when a key is absent: signature off, simulator off, SMS on, GPS on, descending
		// instalments on, behavioural sales off, product delivery off, cash on.
		boolean signatureScreen = mSharedPreferences.getBoolean(KEY_SIGNATURE_SCREEN, false);
		boolean simulator = mSharedPreferences.getBoolean(KEY_SIMULATOR, false);
		boolean send_sms = mSharedPreferences.getBoolean(KEY_SMS_AUTOMATIC, true);
		boolean gps_obricatorio = mSharedPreferences.getBoolean(KEY_GPS, true);
		boolean parcelas_decrescente_obricatorio = mSharedPreferences.getBoolean(KEY_PARCELAS_DECRESCENTE, true);
		boolean comportamental = mSharedPreferences.getBoolean(KEY_COMPORTAMENTAL, false);
		boolean entrega = mSharedPreferences.getBoolean("controlaEntregaProduto", false);
		mSharedPreferences.getBoolean(KEY_GERENCIAMENTO_ESTOQUE, false);
		boolean showVendaDinheiro = mSharedPreferences.getBoolean("view_dinheiro", true);


		// Row for the product-delivery choice; onResume hides it when stock management is off.
		mlLinearLayoutEntregaProduto = (LinearLayout) findViewById(R.id.tabVendas_LinearEntregaProduto);



		// Each block checks one button and paints both drawables directly, because setChecked
		// calls the listener only when the state actually changes, and some partners have no
		// listener.
		if (showVendaDinheiro) {
			mRadioButtonDinheiroON.setChecked(true);
			mRadioButtonDinheiroON.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonDinheiroOFF.setButtonDrawable(R.drawable.radio_button);
		} else {
			mRadioButtonDinheiroOFF.setChecked(true);
			mRadioButtonDinheiroOFF.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonDinheiroON.setButtonDrawable(R.drawable.radio_button);
		}

		if (entrega) {
			mRadioButtonEntregaProdutoSim.setChecked(true);
			mRadioButtonEntregaProdutoSim.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonEntregaProdutoNao.setButtonDrawable(R.drawable.radio_button);
		} else {
			mRadioButtonEntregaProdutoNao.setChecked(true);
			mRadioButtonEntregaProdutoNao.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonEntregaProdutoSim.setButtonDrawable(R.drawable.radio_button);
		}

		// The options panel is shown or hidden here as well, since no callback fires when the Não
		// button, which has no listener, becomes checked.
		if (comportamental) {
			mRadioButtonComportamentalSim.setChecked(true);
			mRadioButtonComportamentalSim.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonComportamentalNao.setButtonDrawable(R.drawable.radio_button);
			mLinearLayoutOpcoesComportamentais.setVisibility(View.VISIBLE);

		} else {
			mRadioButtonComportamentalNao.setChecked(true);
			mRadioButtonComportamentalNao.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonComportamentalSim.setButtonDrawable(R.drawable.radio_button);
			mLinearLayoutOpcoesComportamentais.setVisibility(View.GONE);

		}

		if (signatureScreen) {
			mRadioButtonSignatureScreenOn.setChecked(signatureScreen);
			mRadioButtonSignatureScreenOn.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonSignatureScreenOFF.setButtonDrawable(R.drawable.radio_button);
		} else {
			mRadioButtonSignatureScreenOFF.setChecked(true);
			mRadioButtonSignatureScreenOFF.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonSignatureScreenOn.setButtonDrawable(R.drawable.radio_button);
		}

		// A missing key reads as CLIENT.
		if (mSharedPreferences.getInt(KEY_CHECK_CLIENT_STORE, CLIENT) == CLIENT) {
			mRadioButtonClient.setChecked(true);
			mRadioButtonClient.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonStore.setButtonDrawable(R.drawable.radio_button);
		} else {
			mRadioButtonStore.setChecked(true);
			mRadioButtonClient.setButtonDrawable(R.drawable.radio_button);
			mRadioButtonStore.setButtonDrawable(R.drawable.radio_button_on);
		}

		// Only APRAZOSIM selects "Sim"; any other stored int, or a missing key, selects "Não".
		if (mSharedPreferences.getInt(KEY_APRAZO, APRAZONAO) == APRAZOSIM) {
			mRadioButtonsAprazoSim.setChecked(true);
			mRadioButtonsAprazoSim.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonsAprazoNao.setButtonDrawable(R.drawable.radio_button);
		} else {
			mRadioButtonsAprazoNao.setChecked(true);
			mRadioButtonsAprazoNao.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonsAprazoSim.setButtonDrawable(R.drawable.radio_button);
		}

		if (simulator) {
			mRadioButtonSimulatorOn.setChecked(true);
			mRadioButtonSimulatorOn.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonSimulatorOFF.setButtonDrawable(R.drawable.radio_button);
		} else {
			mRadioButtonSimulatorOFF.setChecked(true);
			mRadioButtonSimulatorOFF.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonSimulatorOn.setButtonDrawable(R.drawable.radio_button);
		}

		if (send_sms) {
			mRadioButtonSendSMSon.setChecked(true);
			mRadioButtonSendSMSon.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonSendSMSoff.setButtonDrawable(R.drawable.radio_button);
		} else {
			mRadioButtonSendSMSoff.setChecked(true);
			mRadioButtonSendSMSoff.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonSendSMSon.setButtonDrawable(R.drawable.radio_button);
		}

		if (gps_obricatorio) {
			mRadioButtonGPSon.setChecked(true);
			mRadioButtonGPSon.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonGPSoff.setButtonDrawable(R.drawable.radio_button);
		} else {
			mRadioButtonGPSoff.setChecked(true);
			mRadioButtonGPSoff.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonGPSon.setButtonDrawable(R.drawable.radio_button);
		}

		// A missing key selects descending order, matching the true default read above.
		if (parcelas_decrescente_obricatorio) {
			mRadioButtonDecrescente.setChecked(true);
			mRadioButtonDecrescente.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonCrescente.setButtonDrawable(R.drawable.radio_button);
		} else {
			mRadioButtonCrescente.setChecked(true);
			mRadioButtonCrescente.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonDecrescente.setButtonDrawable(R.drawable.radio_button);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Read on each resume rather than once, so a stock-management change made elsewhere
		// applies when the user returns. The row is set to GONE, so it takes no space in the
		// layout.
		boolean gerenciamentoEstoque = mSharedPreferences.getBoolean(KEY_GERENCIAMENTO_ESTOQUE, false);

		if (!gerenciamentoEstoque) {
			mlLinearLayoutEntregaProduto.setVisibility(LinearLayout.GONE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The first chain is if/else-if, so at most one of these pair repaints runs per callback;
		// each branch paints the checked button on and its partner off.
		if (buttonView.getId() == R.id.tabVendas_radioButton_client && (isChecked)) {
			mRadioButtonClient.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonStore.setButtonDrawable(R.drawable.radio_button);
		} else if (buttonView.getId() == R.id.tabVendas_radioButton_client && (!isChecked)) {
			mRadioButtonClient.setButtonDrawable(R.drawable.radio_button);
			mRadioButtonStore.setButtonDrawable(R.drawable.radio_button_on);
		} else if (buttonView.getId() == R.id.tabVendas_radioButton_signatureOn && (isChecked)) {
			mRadioButtonSignatureScreenOn.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonSignatureScreenOFF.setButtonDrawable(R.drawable.radio_button);
		} else if (buttonView.getId() == R.id.tabVendas_radioButton_simulatorActivate && (isChecked)) {
			mRadioButtonSimulatorOFF.setButtonDrawable(R.drawable.radio_button);
			mRadioButtonSimulatorOn.setButtonDrawable(R.drawable.radio_button_on);
		} else if (buttonView.getId() == R.id.tabVendas_radioButton_simulatorActivate && (!isChecked)) {
			mRadioButtonSimulatorOFF.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonSimulatorOn.setButtonDrawable(R.drawable.radio_button);
		} else if (buttonView.getId() == R.id.tabVendas_radioButton_SMSon && (isChecked)) {
			mRadioButtonSendSMSon.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonSendSMSoff.setButtonDrawable(R.drawable.radio_button);
		} else if (buttonView.getId() == R.id.tabVendas_radioButton_SMSon && (!isChecked)) {
			mRadioButtonSendSMSon.setButtonDrawable(R.drawable.radio_button);
			mRadioButtonSendSMSoff.setButtonDrawable(R.drawable.radio_button_on);
		} else if (buttonView.getId() == R.id.tabVendas_radioButton_decrescente && (isChecked)) {
			mRadioButtonDecrescente.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonCrescente.setButtonDrawable(R.drawable.radio_button);
		} else if (buttonView.getId() == R.id.tabVendas_radioButton_decrescente && (!isChecked)) {
			mRadioButtonDecrescente.setButtonDrawable(R.drawable.radio_button);
			mRadioButtonCrescente.setButtonDrawable(R.drawable.radio_button_on);
		} else if (buttonView.getId() == R.id.tabVendas_radioButton_GPSon && (isChecked)) {
			mRadioButtonGPSon.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonGPSoff.setButtonDrawable(R.drawable.radio_button);
		} else if (buttonView.getId() == R.id.tabVendas_radioButton_GPSon && (!isChecked)) {
			mRadioButtonGPSon.setButtonDrawable(R.drawable.radio_button);
			mRadioButtonGPSoff.setButtonDrawable(R.drawable.radio_button_on);
		} else if (buttonView.getId() == R.id.tabVendas_radioButton_exibirBotaoAprazoSim && (isChecked)) {
			mRadioButtonsAprazoSim.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonsAprazoNao.setButtonDrawable(R.drawable.radio_button);
		} else if (buttonView.getId() == R.id.tabVendas_radioButton_exibirBotaoAprazoSim && (!isChecked)) {
			mRadioButtonsAprazoNao.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonsAprazoSim.setButtonDrawable(R.drawable.radio_button);
		} else if (buttonView.getId() == R.id.tabVendas_radioButton_signatureOn && (!isChecked)) {
			mRadioButtonSignatureScreenOn.setButtonDrawable(R.drawable.radio_button);
			mRadioButtonSignatureScreenOFF.setButtonDrawable(R.drawable.radio_button_on);
		}

		// Independent ifs from here on, each testing a different id, so at most one of them
		// matches a callback.
		if (buttonView.getId() == R.id.tabVendas_radioButton_ativarDinheiro && (isChecked)) {
			mRadioButtonDinheiroON.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonDinheiroOFF.setButtonDrawable(R.drawable.radio_button);
		} else if (buttonView.getId() == R.id.tabVendas_radioButton_ativarDinheiro && (!isChecked)) {
			mRadioButtonDinheiroON.setButtonDrawable(R.drawable.radio_button);
			mRadioButtonDinheiroOFF.setButtonDrawable(R.drawable.radio_button_on);
		}

		// Besides repainting, this keeps the behavioural options panel visible only while "Sim" is
		// checked.
		if (buttonView.getId() == R.id.tabVendas_radioButton_comportamentalSim && (isChecked)) {
			mRadioButtonComportamentalSim.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonComportamentalNao.setButtonDrawable(R.drawable.radio_button);

			mLinearLayoutOpcoesComportamentais.setVisibility(LinearLayout.VISIBLE);
		} else if (buttonView.getId() == R.id.tabVendas_radioButton_comportamentalSim && (!isChecked)) {
			mRadioButtonComportamentalSim.setButtonDrawable(R.drawable.radio_button);
			mRadioButtonComportamentalNao.setButtonDrawable(R.drawable.radio_button_on);
			mLinearLayoutOpcoesComportamentais.setVisibility(LinearLayout.GONE);
		}

		if (buttonView.getId() == R.id.tabVendas_radioButton_entregaProdutoSim && (isChecked)) {
			mRadioButtonEntregaProdutoSim.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonEntregaProdutoNao.setButtonDrawable(R.drawable.radio_button);
		} else if (buttonView.getId() == R.id.tabVendas_radioButton_entregaProdutoSim && (!isChecked)) {
			mRadioButtonEntregaProdutoSim.setButtonDrawable(R.drawable.radio_button);
			mRadioButtonEntregaProdutoNao.setButtonDrawable(R.drawable.radio_button_on);
		}

		// A callback from one of these checkbox ids commits its key at once with commit. onPause
		// writes the same keys again from isChecked(), so both paths store the same state.
		if (buttonView.getId() == R.id.tabVendas_checkBox_sexo && (isChecked)) {
			mSharedPreferences.edit().putBoolean("vendaComportamentalSexo", true).commit();
		} else if (buttonView.getId() == R.id.tabVendas_checkBox_sexo && (!isChecked)) {
			mSharedPreferences.edit().putBoolean("vendaComportamentalSexo", false).commit();
		}

		if (buttonView.getId() == R.id.tabVendas_checkBox_faixa_etaria && (isChecked)) {
			mSharedPreferences.edit().putBoolean("vendaComportamentalFaixaEtaria", true).commit();
		} else if (buttonView.getId() == R.id.tabVendas_checkBox_faixa_etaria && (!isChecked)) {
			mSharedPreferences.edit().putBoolean("vendaComportamentalFaixaEtaria", false).commit();
		}

		if (buttonView.getId() == R.id.tabVendas_checkBox_faixa_etaria_cabelo && (isChecked)) {
			mSharedPreferences.edit().putBoolean("vendaComportamentalCabelo", true).commit();
		} else if (buttonView.getId() == R.id.tabVendas_checkBox_faixa_etaria_cabelo && (!isChecked)) {
			mSharedPreferences.edit().putBoolean("vendaComportamentalCabelo", false).commit();
		}

		if (buttonView.getId() == R.id.tabVendas_checkBox_faixa_etaria_etnia && (isChecked)) {
			mSharedPreferences.edit().putBoolean("vendaComportamentalEtnia", true).commit();
		} else if (buttonView.getId() == R.id.tabVendas_checkBox_faixa_etaria_etnia && (!isChecked)) {
			mSharedPreferences.edit().putBoolean("vendaComportamentalEtnia", false).commit();
		}

		if (buttonView.getId() == R.id.tabVendas_checkBox_faixa_etaria_perfil && (isChecked)) {
			mSharedPreferences.edit().putBoolean("vendaComportamentalPerfil", true).commit();
		} else if (buttonView.getId() == R.id.tabVendas_checkBox_faixa_etaria_perfil && (!isChecked)) {
			mSharedPreferences.edit().putBoolean("vendaComportamentalPerfil", false).commit();
		}

		// The order-number choice is stored only here, on every change of the "Sim" button, and is
		// not rewritten by onPause.
		if (buttonView.getId() == R.id.tabVendas_radioButton_entregaPedidoSim && (isChecked)) {
			mSharedPreferences.edit().putBoolean("vendaNumeroPedido", true).commit();
		} else if (buttonView.getId() == R.id.tabVendas_radioButton_entregaPedidoSim && (!isChecked)) {
			mSharedPreferences.edit().putBoolean("vendaNumeroPedido", false).commit();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// One editor collects every write, and a single commit at the end saves them together each
		// time the screen goes to the background.
		SharedPreferences.Editor editor = mSharedPreferences.edit();



		if (mRadioButtonComportamentalSim.isChecked()) {
			editor.putBoolean(KEY_COMPORTAMENTAL, true);
		} else {
			editor.putBoolean(KEY_COMPORTAMENTAL, false);
		}

		if (mRadioButtonSendSMSon.isChecked()) {
			editor.putBoolean(KEY_SMS_AUTOMATIC, true);
		} else {
			editor.putBoolean(KEY_SMS_AUTOMATIC, false);
		}

		if (mRadioButtonSendSMSon.isChecked()) {
			editor.putBoolean(KEY_SMS_AUTOMATIC, true);
		} else {
			editor.putBoolean(KEY_SMS_AUTOMATIC, false);
		}

		if (mSharedPreferences.contains(KEY_CHECK_CLIENT_STORE)) {
			editor.remove(KEY_CHECK_CLIENT_STORE);
		}

		// The key was just removed in this same editor, so the int written here is what the commit
		// stores for it.
		if (mRadioButtonStore.isChecked()) {
			editor.putInt(KEY_CHECK_CLIENT_STORE, STORE);
		} else {
			editor.putInt(KEY_CHECK_CLIENT_STORE, CLIENT);
		}

		if (mRadioButtonSignatureScreenOn.isChecked()) {
			editor.putBoolean(KEY_SIGNATURE_SCREEN, true);
		} else {
			editor.putBoolean(KEY_SIGNATURE_SCREEN, false);
		}

		if (mRadioButtonSimulatorOn.isChecked()) {
			editor.putBoolean(KEY_SIMULATOR, true);
		} else {
			editor.putBoolean(KEY_SIMULATOR, false);
		}

		if (mRadioButtonGPSon.isChecked()) {
			editor.putBoolean(KEY_GPS, true);
		} else {
			editor.putBoolean(KEY_GPS, false);
		}

		if (mRadioButtonDecrescente.isChecked()) {
			editor.putBoolean(KEY_PARCELAS_DECRESCENTE, true);
		} else {
			editor.putBoolean(KEY_PARCELAS_DECRESCENTE, false);
		}

		if (mRadioButtonsAprazoSim.isChecked()) {
			editor.putInt(KEY_APRAZO, APRAZOSIM);
		} else {
			editor.putInt(KEY_APRAZO, APRAZONAO);
		}

		if (mRadioButtonEntregaProdutoSim.isChecked()) {
			editor.putBoolean("controlaEntregaProduto", true);
		} else {
			editor.putBoolean("controlaEntregaProduto", false);
		}

		// Checkbox states are copied straight from the views, so any change the user made is kept
		// even without a listener call.
		if (mCheckBoxComportamentalSexo.isChecked()) {
			editor.putBoolean("vendaComportamentalSexo", true);
		} else {
			editor.putBoolean("vendaComportamentalSexo", false);
		}

		if (mCheckBoxComportamentalFaixaEtaria.isChecked()) {
			editor.putBoolean("vendaComportamentalFaixaEtaria", true);
		} else {
			editor.putBoolean("vendaComportamentalFaixaEtaria", false);
		}

		if (mCheckBoxComportamentalCabelo.isChecked()) {
			editor.putBoolean("vendaComportamentalCabelo", true);
		} else {
			editor.putBoolean("vendaComportamentalCabelo", false);
		}

		if (mCheckBoxComportamentalEtnia.isChecked()) {
			editor.putBoolean("vendaComportamentalEtnia", true);
		} else {
			editor.putBoolean("vendaComportamentalEtnia", false);
		}

		if (mCheckBoxComportamentalPerfil.isChecked()) {
			editor.putBoolean("vendaComportamentalPerfil", true);
		} else {
			editor.putBoolean("vendaComportamentalPerfil", false);
		}

		if (mRadioButtonDinheiroON.isChecked()) {
			editor.putBoolean("view_dinheiro", true);
		} else {
			editor.putBoolean("view_dinheiro", false);
		}

		// commit writes synchronously before onPause returns.
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The editor is committed only on the success path below; on any validation failure or
		// parse error its writes are dropped.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		switch (v.getId()) {
		case R.id.tabVendas_button_atualizarValorMinimo:

			// Moving focus here takes it off the interest field if that field held it, so
			// onFocusChange runs first and the count saved below matches what was typed.
			mEditTextPlotsValue.requestFocus();

			try {

				FlexUser instance = FlexUser.getInstance();
				Plano plano = instance.getPlano();
				double minValue;
				// Same floor as onCreate: the plan minimum, or 5 when the plan is null or its
				// minimum is 0.
				if (plano != null) {
					if (plano.getTicketMinimo() != 0.00) {
						minValue = plano.getTicketMinimo();
					} else {
						minValue = 5;
					}
				} else {
					minValue = 5;
				}

				String stringValueParcela = mEditTextPlotsValue.getText().toString();

				// Both fields are parsed before the emptiness checks. If parsing throws
				// ParseException, the catch below prints the trace and no alert is shown.
				mDoubleValueParcela = Utils.numberParseToDouble(stringValueParcela);

				String parcelarApartirString = mEditTextParcelarApartir.getText().toString();

				mParcelarApartirDoublePut = Utils.numberParseToDouble(parcelarApartirString);

				// Checks run in order: threshold text present, threshold not below the instalment
				// value, instalment text present, instalment value not below the floor. With floor
				// 5, instalment 10 and threshold 8, 8 < 10 gives the valorMinimo alert. Instalment
				// 4 with threshold 20 gives the below-available alert. Instalment 10 with
				// threshold 30 is saved.
				if (parcelarApartirString != null && !parcelarApartirString.equals("")) {
					if (!(mParcelarApartirDoublePut < mDoubleValueParcela)) {
						if (stringValueParcela != null && !stringValueParcela.equals("")) {
							if (!(mDoubleValueParcela < minValue)) {
								// Both amounts are narrowed to float to match how onCreate reads
								// them with getFloat.
								editor.putFloat(KEY_PLOT_VALUE, (float) mDoubleValueParcela);
								editor.putFloat(KEY_PARCELAR_APARTIR, (float) mParcelarApartirDoublePut);
								// The interest-free count is stored only here, together with the
								// two amounts.
								editor.putInt(KEY_JUROS_LOJA, mJurosLojaAbsorveApartir);
								editor.commit();
								UtilToast.showAlert(this, UtilString.getText(this, R.string.text_tabVendas_parcelamentoAtualizado));

							} else {
								UtilToast.showAlert(this, R.string.text_value_minimum_below_available);
							}

						} else {
							UtilToast.showAlert(this, R.string.text_value_minimum_below_available);
						}

					} else {
						UtilToast.showAlert(this, UtilString.getText(this, R.string.text_tabVendas_valorMinimo));
					}
				} else {
					UtilToast.showAlert(this, UtilString.getText(this, R.string.text_tabVendas_valorMinimo));
				}

			} catch (ParseException e) {

				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The activity finishes only when the instalment field holds a value at or above the plan
	 * floor; otherwise an alert is shown and the screen stays open. Unlike onClick, the threshold
	 * is not checked. With floor 5, an entry of 5 finishes and 4.99 does not.
	 */
	public void checkBack() {
		double minValue;
		try {
			FlexUser instance = FlexUser.getInstance();
			Plano plano = instance.getPlano();
			// Same floor rule as onCreate and onClick: the plan minimum, or 5 when there is no
			// plan or its minimum is 0.
			if (plano != null) {
				if (plano.getTicketMinimo() != 0.00) {
					minValue = plano.getTicketMinimo();
				} else {
					minValue = 5;
				}
			} else {
				minValue = 5;
			}
			String strValueParcela = mEditTextPlotsValue.getText().toString();

			// A ParseException from this parse only prints a trace: the screen neither finishes
			// nor alerts.
			double doubleValueParcela = Utils.numberParseToDouble(strValueParcela);

			if (strValueParcela != null && !strValueParcela.equals("")) {
				if (!(doubleValueParcela < minValue)) {
					this.finish();

				} else {
					UtilToast.showAlert(this, R.string.text_value_minimum_below_available);
				}
			} else {
				UtilToast.showAlert(this, R.string.text_value_minimum_below_available);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFocusChange(View arg0, boolean arg1) {
		// The arguments are ignored; focus is read from the interest field itself, which is the
		// only view this listener is set on.
		if (mEditTextJuros.hasFocus()) {
			// On entry, the current display text is kept for restoring later and the box is
			// cleared, so the user types a bare number.
			mJurosLojaAbsorveApatirTexto = mEditTextJuros.getText().toString();
			mEditTextJuros.setText("");
		} else if (!mEditTextJuros.getText().toString().trim().equals("") && !mEditTextJuros.getText().toString().trim().equals("0")) {
			mJurosLojaAbsorveApartir = Integer.parseInt(mEditTextJuros.getText().toString());
			mJurosLojaAbsorveApatirTexto = mJurosLojaAbsorveApartir + UtilString.getText(this, R.string.text_tabVendas_xSemJuros);
			mEditTextJuros.setText(mJurosLojaAbsorveApatirTexto);

		} else {
			// An empty entry or "0" leaves the count unchanged and puts the saved display text
			// back.
			mEditTextJuros.setText(mJurosLojaAbsorveApatirTexto);

		}

	}
}
