package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Bandeira;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.AboutActivity;
import br.com.pellelio.flexpag.activitys.SupportActivity;
import br.com.pellelio.flexpag.models.adapters.BandeirasAdapter;
import br.com.pellelio.flexpag.models.adapters.TableAdapter;
import br.com.pellelio.flexpag.models.classes.PrintSimulator;
import br.com.pellelio.flexpag.models.views.SmsDialog;
import br.com.pellelio.flexpag.models.watchers.CurrencyWatcherSimulator;
import br.com.pellelio.flexpag.utils.Util;
import br.com.pellelio.flexpag.utils.UtilPlots;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.ArrayList;
import java.util.List;

public class SimulatorActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemSelectedListener {
	private TextView mTextViewAdm;
	private TextView mTextViewJuros;
	private TextView mTextViewTransaction;
	private TextView mTextViewTotalReceber;
	private TextView mTextViewFator;
	private TableAdapter mTableAdapter;
	private ListView mListViewPrice;
	private EditText mEditTextValue;
	private CurrencyWatcherSimulator mCurrencyWatcherSimulator;
	private RadioGroup mRadioGroupType;
	private RadioButton mRadioButtonStore;
	private RadioButton mRadioButtonCliente;
	private int mStoreClient;
	private Spinner mSpinnerBandeiras;
	private PrintSimulator mPrintSimulator;
	private static final String SHARED_PREF_NAME = "MySharedPreferences";
	private SharedPreferences mSharedPreferences;
	private static final String KEY_CLIENT_STORE = "sharedPreferences_store_client";
	private static final String KEY_SIMULATOR_TICKET_MAXIMO = "sharedPrefenrences_simulator_ticket_maximo";
	private static final String KEY_PARCELAS_DECRESCENTE = "parcelaDecrescente";
	private static final int CLIENT = 0;
	private static final int LOJISTA = 1;
	private boolean mIsSimulatorTicketMaximo;
	private boolean mIsDecrescente;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_simulator);
		// configurar shared para armazenara opção da loja ou cliente
		mSharedPreferences = getSharedPreferences(SHARED_PREF_NAME,
				Context.MODE_PRIVATE);
		// Without the saved key mStoreClient keeps its default of 0, which is CLIENT. It must be
		// read before the watcher is built, because the watcher receives it.
		if (mSharedPreferences.contains(KEY_CLIENT_STORE))
			mStoreClient = mSharedPreferences.getInt(KEY_CLIENT_STORE, CLIENT);
		mIsSimulatorTicketMaximo = true; // coloque em true para calcular as
											// parcelas
											// pelo tiket maximo.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Every onCreate overwrites the stored flag with true, so any earlier value in the
		// preferences is replaced.
		editor.putBoolean(KEY_SIMULATOR_TICKET_MAXIMO, mIsSimulatorTicketMaximo);
		editor.commit();
		// If nothing is saved, the table is shown in descending installment order.
		mIsDecrescente = mSharedPreferences.getBoolean(KEY_PARCELAS_DECRESCENTE, true);

		// inicializar a EditText de valor

		mEditTextValue = (EditText) findViewById(R.id.simulator_editText_value);

		// criar Header para a ListView
		View convertView = getLayoutInflater().inflate(
				R.layout.adapter_tableview, null);
		LinearLayout hLinearHorizontal = (LinearLayout) convertView
				.findViewById(R.id.adapterTable_linearLayout);
		// criar TextViews do cabeçalho
		TextView hTextViewPlot = (TextView) convertView
				.findViewById(R.id.tableview_textView_plot);
		TextView hTextViewPrice = (TextView) convertView
				.findViewById(R.id.tableview_textView_pricePlot);
		TextView hTextViewTotal = (TextView) convertView
				.findViewById(R.id.tableview_textView_totalPrice);
		// colocar valores
		hTextViewPlot.setText(R.string.text_PLOTS);
		hTextViewPrice.setText(R.string.text_plot_table);
		hTextViewTotal.setText(R.string.text_total_table);
		hTextViewPlot.setTextColor(Color.WHITE);
		hTextViewPrice.setTextColor(Color.WHITE);
		hTextViewTotal.setTextColor(Color.WHITE);

		hLinearHorizontal.setBackgroundColor(Color.parseColor("#FF8133"));

		// inicialização do adp que vai popular o spinner do filtro de bandeiras
		BandeirasAdapter bandeiraAdapter = new BandeirasAdapter(this);

		// inicialização do spinner que sera usado para a população do filtro de
		// bandeiras
		mSpinnerBandeiras = (Spinner) findViewById(R.id.simulator_spinner_cartoes);

		// setar bandeiras no spinner
		mSpinnerBandeiras.setAdapter(bandeiraAdapter);
		mSpinnerBandeiras.setOnItemSelectedListener(this);

		// criar adaptar que vai popular a listview que mostra as parcelas
		mTableAdapter = new TableAdapter(this);
		// instanciar a listview de parcelas
		mListViewPrice = (ListView) findViewById(R.id.simulator_listView_table);
		// removendo a cor de selecao do item na lista once selecionado
		mListViewPrice.setCacheColorHint(0);
		mListViewPrice.setBackgroundColor(0);
		// criando eventos
		mListViewPrice.setOnItemClickListener(this);
		// The table stays hidden until the watcher has a value to show.
		mListViewPrice.setVisibility(View.GONE);
		// adicionando o header
		mListViewPrice.addHeaderView(convertView);
		mListViewPrice.setAdapter(mTableAdapter);
		// inicializr as text
		View footerView = getLayoutInflater().inflate(R.layout.footer_simulator,
				null);
		mTextViewAdm = (TextView) footerView
				.findViewById(R.id.simulator_textView_admTax);
		mTextViewJuros = (TextView) footerView
				.findViewById(R.id.simulator_textView_jurosTax);
		mTextViewTransaction = (TextView) footerView
				.findViewById(R.id.simulator_textView_transactionTax);
		mTextViewTotalReceber = (TextView) footerView
				.findViewById(R.id.simulator_textView_totalReceive);
		mTextViewFator = (TextView) footerView
				.findViewById(R.id.simulator_textView_fator);
		// setar a taxa fixa para a taxa de transação
		final String taxaPorTransacao = UtilPlots
				.getCurrency(UtilPlots.TAXA_POR_TRANSACAO);
		// The transaction fee is fixed, so it is set once here and not recalculated by the
		// watcher.
		mTextViewTransaction.setText(taxaPorTransacao);

		// colocar o footer na listview
		mListViewPrice.addFooterView(footerView);

		// chamar CurrencyWatcher
		mCurrencyWatcherSimulator = new CurrencyWatcherSimulator(
				mEditTextValue, mTableAdapter, mListViewPrice, mStoreClient,
				mTextViewAdm, mTextViewJuros, mTextViewTotalReceber,
				mTextViewFator, 1, mSharedPreferences,
				true);
		// This brand is in effect until the spinner reports its first selection through
		// onItemSelected.
		mCurrencyWatcherSimulator.setBandeira(Bandeira.VISA);
		mEditTextValue.addTextChangedListener(mCurrencyWatcherSimulator);
		// chamar os listeners para o radio
		RadioGroup radioGroupJuros = (RadioGroup) findViewById(R.id.simulator_radioGroup_radio);
		radioGroupJuros.setOnCheckedChangeListener(this);
		// back Button
		Button buttonBack = (Button) findViewById(R.id.simulator_button_back);
		buttonBack.setOnClickListener(this);
		// juros Button
		Button buttonJuros = (Button) findViewById(R.id.simulator_button_juros);
		buttonJuros.setOnClickListener(this);
		// enviar button
		Button buttonSend = (Button) findViewById(R.id.simulator_button_enviar);
		buttonSend.setOnClickListener(this);
		// radio button
		mRadioGroupType = (RadioGroup) findViewById(R.id.simulator_radioGroup_radio);
		// The listener is set and the watcher created before a button is checked below, because
		// setChecked fires onCheckedChanged, which calls the watcher and hides the card spinner.
		mRadioGroupType.setOnCheckedChangeListener(this);
		mRadioButtonCliente = (RadioButton) findViewById(R.id.simulator_radioButton_client);
		mRadioButtonStore = (RadioButton) findViewById(R.id.simulator_radioButton_store);
		if (mStoreClient == CLIENT) {
			mRadioButtonCliente.setChecked(true);
			mRadioButtonCliente.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonStore.setButtonDrawable(R.drawable.radio_button);
		} else {
			mRadioButtonStore.setChecked(true);
			mRadioButtonCliente.setButtonDrawable(R.drawable.radio_button);
			mRadioButtonStore.setButtonDrawable(R.drawable.radio_button_on);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {

		// ignorar o header e o footer
		if (position != 0 && position != adapter.getCount() - 1) {
			((TableAdapter) ((HeaderViewListAdapter) adapter.getAdapter())
					.getWrappedAdapter()).setSelected(position - 1);
			((TableAdapter) ((HeaderViewListAdapter) adapter.getAdapter())
					.getWrappedAdapter()).notifyDataSetChanged();

			final int parcela = getPlot(mTableAdapter, position);
			mCurrencyWatcherSimulator.setParcela(parcela);
		}
	}

	private int getPlot(TableAdapter adapter, int position) {
		if (mIsDecrescente) {
			// This is the wrapped adapter's count, so the header and footer are not included in
			// it.
			int count = adapter.getCount();
			// In descending mode the first row after the header is the largest installment count.
			// With 12 rows, position 1 gives 12 + 1 - 1 = 12 and position 12 gives 1. In ascending
			// mode the header offset makes the position equal to the installment number.
			return count + 1 - position;
		} else {
			return position;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.simulator_button_juros:
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.simulator_linearLayout_spinner);
			// isShown is also false when an ancestor is hidden, and in that case this branch makes
			// the container visible.
			if (linearLayout.isShown())
				linearLayout.setVisibility(View.GONE);
			else
				linearLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.simulator_button_back:
			this.finish();
			break;
		case R.id.simulator_button_enviar:
			String valorSimulacao = mEditTextValue.getText().toString();
			// An empty value or one shorter than 7 characters shows the toast instead of the
			// SMS/e-mail choice.
			if(!valorSimulacao.equals("") && valorSimulacao.length() >= 7){
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							SimulatorActivity.this);
					String[] alertArray = new String[] {
							UtilString.getText(this, R.string.text_SMS),
							UtilString.getText(this, R.string.text_Email) };
					builder.setItems(alertArray,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											// Indexes follow alertArray: 0 is SMS and 1 is e-mail.
											switch (i) {
											case 0:
												smsPerfil();
												break;
											case 1:
												emailPerfil();
												break;
										
											default:
												break;
											}
		
										}
									});
				Dialog dialog = builder.create();
				dialog.show();
			}else{
				
				UtilToast.showAlert(this, R.string.text_enter_value_simulator);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Metodo responsável em capturar a perfil das parcelas e enviar SMS.
	 */
	private void smsPerfil() {
		// pegar as parcelas, bandeira selecionada, valor digitado inicial,
		// juros.
		// saber se a loja ou cliente e enviar mensagem com as possibilidades e
		// com os valores corretos com ou sem juros

		preencherPrintSimulator();
		// enviar pelo sms
		SmsDialog smsDialog = new SmsDialog(this,
				Util.getBodySimulator(this, mPrintSimulator, mIsDecrescente));
		smsDialog.show();
	}
	

	/**
	 * Metodo responsavel em capturar o perfil das parcelas e enviar email
	 */
	private void emailPerfil() {
		preencherPrintSimulator();
		String emailBody = Util
				.getBodySimulator(this, mPrintSimulator, mIsDecrescente);
		// Construir intent
		Intent intent = new Intent(Intent.ACTION_SEND);
		// defino o tipo de texto
		intent.setType("text/plain");
		// defino algumas informações
		intent.putExtra(Intent.EXTRA_SUBJECT, "FLEXPAG - SIMULAÇÃO DE TAXAS");
		intent.putExtra(Intent.EXTRA_TEXT, emailBody);
		// chamando a intent
		startActivity(Intent.createChooser(intent, "Enviar e-mail"));
	}

	/**
	 * Instanciar um PrintSimulator com os valores preenchidos no simulador
	 */
	private void preencherPrintSimulator() {
		List<Double> valorTotalParcela = mTableAdapter.getParcelas();
		List<String> valorParcela = new ArrayList<String>();
		// getBodySimulator reads the selection as the instalment count when descending.
		int parcelaSelecionada = mIsDecrescente ? getPlot(mTableAdapter, mTableAdapter.getSelected() + 1) : mTableAdapter.getSelected();
		String valorParc = "";
		// Index a holds installment getIndex(a) + 1, so valorParcela stays in the same order as
		// valorTotalParcela.
		for (int a = 0; a < valorTotalParcela.size(); a++) {
			valorParc = mTableAdapter.getPlotValue(valorTotalParcela.get(a),
					(mTableAdapter.getIndex(a) + 1));
			valorParcela.add(valorParc);
			valorParc = "";
		}
		// The same PrintSimulator is reused and refilled on every send, so every field is set
		// again below.
		if(mPrintSimulator == null)
			mPrintSimulator = new PrintSimulator();
		mPrintSimulator.setValorDigitado(mEditTextValue.getText().toString());
		String storeCliente = "";
		// Any value other than CLIENT is reported as store interest.
		if (mStoreClient == CLIENT)
			storeCliente = "JUROS CLIENTE";
		else
			storeCliente = "JUROS LOJISTA";
		mPrintSimulator.setStoreCliente(storeCliente);
		mPrintSimulator.setValorParcela(valorParcela);
		mPrintSimulator.setValorTotal(valorTotalParcela);
		mPrintSimulator.setParcelaSelecionada(parcelaSelecionada);
		// These values are copied from the footer TextViews, so they reflect the last calculation
		// made by the watcher.
		mPrintSimulator.setTaxaAdministrativa(mTextViewAdm.getText().toString());
		mPrintSimulator.setTaxaJuros(mTextViewJuros.getText().toString());
		mPrintSimulator.setTaxaTransacao(mTextViewTransaction.getText().toString());
		mPrintSimulator.setValorReceber(mTextViewTotalReceber.getText().toString());
		mPrintSimulator.setValorSugerido(mTextViewFator.getText().toString());
	}

	/**
	 * Criar um menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// inflate do menu na activity
		// Um menu inflater permite que você instancie um menu XML para os
		// objetos do Menu no seu método onCreateOptionsMenu(Menu) do
		// callback.
		// pegando o menu de recurso
		getMenuInflater().inflate(R.menu.activity_main, menu);

		return true;
	}

	/**
	 * Esse método e o responsavel em verificar qual item do menu foi clicado
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// recolhendo o id da opção do menu
		// pegando a intent
		Intent intent = new Intent();
		switch (item.getItemId()) {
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
		default:
			break;
		}

		// The activity is started first, and the result is then left to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		// switch usado para mudar a imagem do botão radio em tempo de execução
		switch (id) {
		case R.id.simulator_radioButton_client:
			mRadioButtonCliente
					.setButtonDrawable(R.drawable.radio_button_on);
			mRadioButtonStore.setButtonDrawable(R.drawable.radio_button);
			// Kept in mStoreClient so the next SMS/e-mail reports the current choice.
			mStoreClient = CLIENT;
			break;
		case R.id.simulator_radioButton_store:
			mRadioButtonCliente.setButtonDrawable(R.drawable.radio_button);
			mRadioButtonStore
					.setButtonDrawable(R.drawable.radio_button_on);
			mStoreClient = LOJISTA;

			break;

		default:
			break;
		}
		// mudando a aplicação para essa definica trazendo para o calculo
		mCurrencyWatcherSimulator.setJuros(mStoreClient);
		// setar invisivel o spinner
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.simulator_linearLayout_spinner);
		linearLayout.setVisibility(View.GONE);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {

		// receber o adapter, recuperar o item, no caso a bandeira e fazer a
		// atualização das parcelas de acordo com a bandeira
		BandeirasAdapter bandeirasAdapter = (BandeirasAdapter) adapterView
				.getAdapter();
		// receber a Bandeira
		Bandeira bandeira = bandeirasAdapter.getItem(position);
		// setar os valores na bandeira
		mCurrencyWatcherSimulator.setBandeira(bandeira);
		// reescrever o valor para atualizar a simulação dos valores

		String valor = mEditTextValue.getText().toString();
		// Writing the same text back fires the CurrencyWatcherSimulator, which recalculates the
		// table with the new card brand.
		mEditTextValue.setText(valor);

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

		// The last brand passed to the watcher stays in effect.
		return;
	}
}
