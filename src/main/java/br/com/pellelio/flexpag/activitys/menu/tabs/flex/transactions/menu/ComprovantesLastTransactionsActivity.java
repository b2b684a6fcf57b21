/*
 * Shows the seller's recent sales in an expandable list and lets the user view, print, text or
 * email the receipt of any one of them. onCreate asks the server for the last payments only when
 * connected, and onRequestFinished groups the reply, fills the list and attaches the authorization
 * search box. Tapping a sale stores it in mReceipt and offers four actions; each one first reloads
 * the sale with a payment-status request, replaces mReceipt with the reply, and then runs the
 * chosen action. Printing goes through a bound PrinterService whose callbacks raise and clear
 * mIsPrinting, and print() does nothing while that flag is set. The connectivity observer is
 * registered in onResume and removed in onPause, so alerts only arrive while the screen is in
 * front.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Endereco;
import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.http.requests.PaymentStatusRequest;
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
import br.com.pellelio.flexpag.models.adapters.ExpandableComprovantesAdapter;
import br.com.pellelio.flexpag.models.receivers.ConnectivityReceiver;
import br.com.pellelio.flexpag.models.services.PrinterService;
import br.com.pellelio.flexpag.models.singletons.Connectivity;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.models.views.SmsDialog;
import br.com.pellelio.flexpag.models.watchers.ReceiptSearchWatcher;
import br.com.pellelio.flexpag.utils.Util;
import br.com.pellelio.flexpag.utils.UtilCard;
import br.com.pellelio.flexpag.utils.UtilReceipt;
import br.com.pellelio.flexpag.utils.UtilSMS;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.HashMap;
import java.util.List;

/**
 * Serves as its own click, child-click, printer, request and connectivity listener, so every
 * callback below runs against the same field state.
 */
public class ComprovantesLastTransactionsActivity extends Activity implements View.OnClickListener, PrinterService.OnPrinterListener, ExpandableListView.OnChildClickListener, OnRequestListener<List<Venda>>, ConnectivityReceiver.OnConnectivityListener {


	private Button mButtonBack;
	private ExpandableListView mCancellationListView;
	/**
	 * Shared connectivity singleton, queried once in onCreate and observed between onResume and
	 * onPause.
	 */
	private Connectivity mConnectivity;
	/**
	 * Logged-in seller singleton, read by showDetail for the establishment, the first phone's IMEI
	 * and the fantasy name.
	 */
	private FlexUser mSeller;
	/**
	 * Progress dialog reused for the list request and for every payment-status request; each
	 * callback closes it only if it is still showing.
	 */
	private ProcessingDialog mProgressDialog;
	/**
	 * Sales grouped by key; replaced in onRequestFinished with the map that both the adapter and
	 * the search watcher receive.
	 */
	private HashMap<String, List<Venda>> mReceipts;
	private List<String> mKeys;
	private ExpandableComprovantesAdapter mExpandableComprovantesAdapter;
	private PrinterService mPrinterService;
	/**
	 * Set by onPrint and cleared by onPrintFinished or onPrintError; while true, print() returns
	 * without doing anything.
	 */
	private boolean mIsPrinting;
	private ProcessingDialog mPrintingDialog;		
	private EditText mEditTextAuthorization;
	/**
	 * Sale the current action works on: set by onChildClick, sent as ids in doReceiptRequest,
	 * replaced by the status reply and put into the print intent.
	 */
	private Venda mReceipt;
	private String mMacAdress;
	private String mDeviceName;
	/**
	 * Private preferences holding the saved printer address and name and the print-address flag.
	 */
	private SharedPreferences mSharedPreferences;
	private static final String SHARED_PREFERENCES_NAME = "MySharedPreferences";
	/**
	 * Whether this key exists decides between the bound printer service and the printer selection
	 * screen, and whether the print button looks inactive.
	 */
	private static final String KEY_PRINTER_ADDRESS = "sharedPreferences_printer_address";
	private static final String KEY_PRINTER_NAME = "sharedPreferences_printer_name";
	/**
	 * Boolean preference, false by default, that decides whether the detail dialog shows the
	 * establishment address line.
	 */
	private static final String IMPRIMIR_ENDERECO = "imprimir_endereco";
	/**
	 * Request code that onActivityResult matches to resume printing after the Bluetooth enable
	 * prompt.
	 */
	private static final int REQUEST_ENABLE_BT = 554756;
	/**
	 * Titles for the stock and loose product sections, taken from the current detail dialog and
	 * made visible only when a matching product exists.
	 */
	private TextView mTituloProdutoEstoque;
	private TextView mTituloProdutoAvulso;
	/**
	 * Created on the first print with a saved printer and unbound in onDestroy; while it is
	 * non-null, later prints reuse the bound service.
	 */
	private ServiceConnection mSeviceConnection;
	
	/**
	 * Action picked in the chooser from onChildClick; its order matches the option labels built
	 * there.
	 */
	private enum ClickType
	{
		PRINT,
		DETAIL,
		SMS,
		MAIL
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Definição do Id do Layout
		setContentView(R.layout.activity_comprovante_last_transactions);
		//Instânciando o SharedPreferences
		mSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		//Instânciando a classe de Conexão.
		mConnectivity = Connectivity.getInstance();
		//Instânciando o Vendedor
		mSeller = FlexUser.getInstance();
		//Definição e identificação de todos os campos da Tela!
		mCancellationListView = (ExpandableListView) getView(R.id.comprovanteLastTransactions_expandableListView_list);
		mButtonBack = (Button) getView(R.id.comprovanteLastTransactions_button_back);
	
		View convertView = getLayoutInflater().inflate(R.layout.adapter_cancellation_header, null);
		LinearLayout linearLayout1 =  (LinearLayout) convertView.findViewById(R.id.adapterCancellationHeader_linearLayout_elements);
		TextView textViewName = (TextView) convertView.findViewById(R.id.adapterCancellationHeader_textView_name);
		TextView textViewAuthorization = (TextView) convertView.findViewById(R.id.adapterCancellationHeader_textView_authorization);
		TextView textViewValue = (TextView) convertView.findViewById(R.id.adapterCancellationHeader_textView_value);
		TextView textViewCardInfo = (TextView) convertView.findViewById(R.id.adapterCancellationHeader_textView_cardInfo);
		TextView textViewTime = (TextView) findViewById(R.id.comprovanteLastTransactions_textView_tempo);
		textViewTime.setText(R.string.text_list_trans_comprovante);
		TextView textViewHeader = (TextView) findViewById(R.id.comprovanteLastTransactions_textView_header);
		textViewHeader.setText(UtilString.getText(this, R.string.text_receipt));
		linearLayout1.setBackgroundResource(R.color.ORANGE_TABLE);
		textViewName.setText(UtilString.getText(this, R.string.text_decription));
		textViewValue.setText(UtilString.getText(this, R.string.text_value_total));
		textViewAuthorization.setText(UtilString.getText(this, R.string.text_authorization));
		textViewCardInfo.setText(UtilString.getText(this, R.string.text_Info_card));
		
		textViewName.setTextColor(Color.WHITE);
		textViewAuthorization.setTextColor(Color.WHITE);
		textViewValue.setTextColor(Color.WHITE);
		textViewCardInfo.setTextColor(Color.WHITE);
		
		// Starts empty so the map is non-null before the server reply arrives or if it never does.
		mReceipts = new HashMap<String, List<Venda>>();
		// Removes the default expand arrow; every group is expanded programmatically once data
		// arrives.
		mCancellationListView.setGroupIndicator(null);
		mCancellationListView.setOnChildClickListener(this);
		mEditTextAuthorization = (EditText) getView(R.id.comprovanteLastTransactions_editText_authorization);
		mButtonBack.setOnClickListener(this);
		//Verificação de Conexão com a Internet!
		if (mConnectivity.isConnected()) {
			//Chamada do Progress
			mProgressDialog = ProcessingDialog.show(this, R.string.text_wait);
			//Chamada do doRequest
			doRequest();
		} else {
			//Chamada do toast de Conexão!
			toastConnection();
			//Fim do else
		}
		//Fim onCreate()
	}

	//Método ToastConnection
	private void toastConnection() {
		//Mensagem com aviso sobre a Conexão!
		UtilToast.showAlert(this, R.string.text_errorConnection);
		//Fim-Método
	}
	@Override
	protected void onResume() {
		// Registers in onResume and removes in onPause, so connectivity changes are only reported
		// while the activity is visible.
		super.onResume();
		//Método de Observador! de conexão!
		mConnectivity.addObserver(this);
	}

	@Override
	protected void onPause() {
		//Método de Observador! remover conexão!
		mConnectivity.removeObserver(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Closes a progress dialog that may still be open if the activity ends before a request
		// answers.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
		// A connection exists only after print() has bound PrinterService, so this unbinds only
		// what was bound.
		if (mSeviceConnection != null) {
			//Encerra a conexão!
			unbindService(mSeviceConnection);
			//Fim-if
		}
		//Fim-onDestroy()
	}

	//Método doRequest!
	private void doRequest() {
		//Criação da Requisição! LAST_PAYMENTS.
		Request<String, List<Venda>> request = RequestFactory.getInstance(this).get(RequestType.LAST_PAYMMENTS);
		//Chamada do onRequestListener
		request.setOnRequestListener(this);
		//Envio da requisição
		request.doRequest(String.valueOf(720));
		//Fim-Método
	}

	/**
	 * Casts the found view to whatever type the assignment expects, so a wrong id or type fails
	 * with a ClassCastException at the caller.
	 */
	@SuppressWarnings("unchecked")
	private <T> T getView(int id) {
		//Retorno da Classe/Tipo Genérico
		return (T) findViewById(id);
		//Fim-Método
	}


	//Metodo dos cliks!
	@Override
	public void onClick(View v) {
		//Verificação do ClickID.
		switch (v.getId()) {
		//Click ID do Botão BACK!
		case R.id.comprovanteLastTransactions_button_back:
			//Encerramento da Activity
			finish();
			break;
		default:
			break;
		}
	}
	//	Inflar Menu
	public boolean onCreateOptionsMenu(Menu menu) {
		//Método que "infla o Menu
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	} 

	//itens do Menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		// One intent is reused; only its target class changes with the selected item.
		Intent activities =  new Intent();
		//Switch que seleciona o Item do Menu
		switch (item.getItemId()) {
		case R.id.support:
			activities.setClass(this, SupportActivity.class);
			startActivity(activities);
			break;
		case R.id.about:
			activities.setClass(this, AboutActivity.class);
			startActivity(activities);
			break;
		case R.id.faq:
			activities.setClass(this,FaqActivity.class);
			startActivity(activities);
			break;
		default:
			break;
		}//Final do Switch
		//Saída do Return do switch!
		return super.onOptionsItemSelected(item);
	}//Final do OnOptionsItemSelected!



	
	/**
	 * Reloads the selected sale from the server before acting, so detail, print, SMS and mail all
	 * work on the fresh reply rather than the list item.
	 */
	protected void doReceiptRequest(final ClickType type) {
		// Stored in the shared field, so onConnectivityChanged and onDestroy can also close it.
		mProgressDialog = ProcessingDialog.show(this, R.string.text_wait);
		PaymentStatusRequest request = (PaymentStatusRequest) RequestFactory.getInstance(this).get(RequestType.PAYMENT_STATUS);
		request.setOnRequestListener(new OnRequestListener<Venda>() {
			
			@Override
			public void onRequestFinished(Venda data) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// The reply replaces the list item in mReceipt; print() and the SMS dialog read
				// this field, not the original tap.
				mReceipt = data;
				switch (type) {
				case DETAIL:
					showDetail(mReceipt);
					break;
				case PRINT:
					print();
					break;
				case SMS:
					SmsDialog dialog = new SmsDialog(ComprovantesLastTransactionsActivity.this, mReceipt, null, 
							mSharedPreferences);
					dialog.show();
					break;
				case MAIL:
					
					// true selects the email variant of the message text; the share button in
					// showDetail passes false.
					String mConfirmationText = UtilSMS.getMessage(data,
							ComprovantesLastTransactionsActivity.this,true,mSharedPreferences);
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "FLEXPAG - CONFIRMAÇÃO DE PAGAMENTO");
					intent.putExtra(Intent.EXTRA_TEXT, mConfirmationText);
					// A chooser lets the user pick the mail app; the email button in showDetail
					// starts the send intent without one.
					startActivity(Intent.createChooser(intent, "Enviar e-mail"));
						
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error error) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				UtilToast.showAlert(ComprovantesLastTransactionsActivity.this, error.getMessage());
			}
		});
		// The request is built from the tapped sale: its request id as a decimal string, for
		// example 1234, and its authorization code, each sent only when present.
		if (mReceipt != null) {
			if (mReceipt.getRequestId() != null) {
				request.setRequestId(String.valueOf(mReceipt.getRequestId().longValue()));
			}
			if (mReceipt.getComprovante() != null && mReceipt.getComprovante().getCodigoAutorizacao() != null) {
				request.setAuthorizationCode(mReceipt.getComprovante().getCodigoAutorizacao());
			}
		}
		// The request takes no argument; it relies only on the ids set above.
		request.doRequest(null);
	}
	
	/**
	 * Builds a receipt dialog with a fixed-width font, fills it from the sale and the seller, and
	 * wires its buttons to print, SMS, share and email.
	 */
	private void showDetail(final Venda receipt) {
		final Dialog dialogComprovante = new Dialog(this, 
				R.style.MyStyleDialog);
		dialogComprovante.setContentView(R.layout.dialog_comprovante_impresso);
		Button dialogClose =  (Button) dialogComprovante.findViewById(R.id.comprovanteImpresso_button_dialogClose);
		Button buttonImprimir =  (Button) dialogComprovante.findViewById(R.id.comprovanteImpresso_button_imprimir);
		Button buttonSms =  (Button) dialogComprovante.findViewById(R.id.comprovanteImpresso_button_sms);
		Button buttonCompartilhar = (Button) dialogComprovante.findViewById(R.id.comprovanteImpresso_button_compartilhar);
		Button buttonEmail =  (Button) dialogComprovante.findViewById(R.id.comprovanteImpresso_button_email);
		mTituloProdutoEstoque = (TextView) dialogComprovante.findViewById(R.id.comprovanteImpresso_textView_produtosEstoque);
		mTituloProdutoAvulso = (TextView) dialogComprovante.findViewById(R.id.comprovanteImpresso_textView_produtosAvulso);
		
		Typeface typeface = Util.getFont(Util.FIXEDSYS, this.getAssets());
		// Without a saved printer the print button gets the inactive look, but it stays clickable
		// and print() then opens the printer selection screen.
		if (!mSharedPreferences.contains(KEY_PRINTER_ADDRESS)) {
			buttonImprimir.setBackgroundResource(R.drawable.botao_impressora_pequena_selector_naoativada);
		}
		TextView tipoCartaoTextView = (TextView) dialogComprovante.findViewById(R.id.comprovanteImpresso_textView_tipoCartao);
		TextView tipoVendaTextView = (TextView) dialogComprovante.findViewById(R.id.comprovanteImpresso_textView_tipoVenda);
		TextView numeroMaquinaTextView = (TextView) dialogComprovante.findViewById(R.id.comprovanteImpresso_textView_numeroMaquina);
		TextView dataHorarioTextView = (TextView) dialogComprovante.findViewById(R.id.comprovanteImpresso_textView_dataHora);
		TextView lojaTextView = (TextView) dialogComprovante.findViewById(R.id.comprovanteImpresso_textView_nomeLoja);
		TextView enderecoTextView = (TextView) dialogComprovante.findViewById(R.id.comprovanteImpresso_textView_endereco);
		TextView numeroAutorizacaoTextView = (TextView) dialogComprovante.findViewById(R.id.comprovanteImpresso_textView_numeroAutorizacao);
		TextView numeroCataoTextView = (TextView) dialogComprovante.findViewById(R.id.comprovanteImpresso_textView_numeroCartao);
		TextView parcelasTextView = (TextView) dialogComprovante.findViewById(R.id.comprovanteImpresso_textView_quantidadeParcelas);
		TextView valorTotalTextView =  (TextView) dialogComprovante.findViewById(R.id.comprovanteImpresso_textView_valorTotalCompra);
		
		tipoCartaoTextView.setTypeface(typeface);
		tipoVendaTextView.setTypeface(typeface);
			
		numeroMaquinaTextView.setTypeface(typeface);
		dataHorarioTextView.setTypeface(typeface);
		lojaTextView.setTypeface(typeface);
		enderecoTextView.setTypeface(typeface);
		numeroCataoTextView.setTypeface(typeface);
		parcelasTextView.setTypeface(typeface);
		valorTotalTextView.setTypeface(typeface);
		numeroAutorizacaoTextView.setTypeface(typeface);
		mTituloProdutoEstoque.setTypeface(typeface);
		mTituloProdutoAvulso.setTypeface(typeface);
		
		Estabelecimento estabelecimento = mSeller.getEstabelecimento();
		// The IMEI on the receipt comes from the first phone registered for the seller's card
		// machine.
		Celular celular = mSeller.getMaquineta().getCelulares().get(0); 
		
		double valorTotal = receipt.getValorTotal();
		int parcelas = receipt.getParcelas();
		String data = Utils.getData(receipt.getComprovante().getData());
		String hora = Utils.getHora(receipt.getComprovante().getData());
		String codigoAutorizacao = receipt.getComprovante().getCodigoAutorizacao();
		String cartaoMascarado = receipt.getCliente().getCartaoCredito().getNumero();
		// Installment value is the total divided by the installment count; a total of 90.0 over 3
		// installments gives 30.0 before formatting.
		String valorPorParcelaString = Utils.currencyFormatToDouble(valorTotal / parcelas);
		String valorTotalString = Utils.currencyFormatToDouble(valorTotal);
		String imei = celular.getIMEI();
		String flagName = UtilCard.getNomeBandeira( receipt.getCliente().getCartaoCredito().getBandeira());
		String establishmentName = Util.getNomeFantasia(mSeller, mSharedPreferences);
		Endereco endereco = estabelecimento.getEndereco();
			
		String cartaoImpressao = UtilString.getText(this, R.string.text_CARD);
		String autorizacaoImpressao = UtilString.getText(this, R.string.text_AUTHORIZATION);
		String parcelasImpressao = UtilString.getText(this, R.string.text_PLOTS);
		String valor_totalImpressao = UtilString.getText(this, R.string.text_VALUE_TOTAL);
		String igual = "=";
		
		tipoCartaoTextView.setText(flagName);
		numeroMaquinaTextView.setText(UtilString.getText(this, R.string.text_printerService_maq) + imei);
		// Date and time share one line with single-letter labels, as in "D=<date>    H=<time>".
		dataHorarioTextView.setText("D" + igual +data + "    " + "H" + igual +hora);
		lojaTextView.setText("L" + igual +establishmentName);
		
		// The address line appears only when the preference is true; otherwise it is removed from
		// the layout with GONE rather than left blank.
		if(mSharedPreferences.getBoolean(IMPRIMIR_ENDERECO, false)) {
			enderecoTextView.setText("E" + igual + Util.getAddress(endereco));
			enderecoTextView.setVisibility(View.VISIBLE);
		} else {
			enderecoTextView.setVisibility(View.GONE);	
		}
		
		// Stock products (positive id) and loose products (negative id) go into separate sections;
		// a product with id 0 appears in neither.
		carregarProdutoEstoque(dialogComprovante, receipt);
		carregarProdutoAvulso(dialogComprovante, receipt);
		
		numeroAutorizacaoTextView.setText(autorizacaoImpressao.concat(igual).concat(codigoAutorizacao)); 
		numeroCataoTextView.setText(cartaoImpressao.concat(igual).concat(cartaoMascarado));
		// Renders as the label, "=", the count, "x", a space and the per-installment value, for
		// example "...=3x 30,00" depending on the formatter.
		parcelasTextView.setText(parcelasImpressao.concat(igual) + parcelas+"x" + " " + valorPorParcelaString);
		valorTotalTextView.setText(valor_totalImpressao.concat(igual).concat(valorTotalString));
		
		dialogClose.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogComprovante.dismiss();
			}
		});
		
		buttonImprimir.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Prints mReceipt, which the DETAIL path set to this same sale before opening the
				// dialog.
				print();

			}
		});
		buttonSms.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				SmsDialog dialog = new SmsDialog(ComprovantesLastTransactionsActivity.this, receipt, null,
						mSharedPreferences);
				dialog.show();
			}
		});
		buttonCompartilhar.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the application context and the non-email variant of the message for a
				// generic share sheet.
				String mensagem = UtilSMS.getMessage(receipt, getApplicationContext(), false,mSharedPreferences);
				Intent intent= new Intent(android.content.Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_SUBJECT, "FLEXPAG - Seu jeito simples de vender");
				intent.putExtra(Intent.EXTRA_TEXT,mensagem);
				intent.setType("text/plain");
				startActivity(Intent.createChooser(intent, "Compartilhar"));
			}
		});
		buttonEmail.setOnClickListener(new android.view.View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				String confirmationText = UtilSMS.getMessage(receipt,
						ComprovantesLastTransactionsActivity.this, true,mSharedPreferences);
				
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");			
				intent.putExtra(Intent.EXTRA_SUBJECT, UtilString.getText(ComprovantesLastTransactionsActivity.this,
						R.string.text_CONFFIRM_PAYMENT));
				intent.putExtra(Intent.EXTRA_TEXT, confirmationText);
				// Starts the send intent directly, so the system picks or asks for the handling
				// app.
				startActivity(intent);
			}
		});
		dialogComprovante.show();
	}
	

	/**
	 * Adds one fixed-width row per product with a positive id; the section stays hidden when the
	 * list is null, empty or has no such product.
	 */
	private void carregarProdutoEstoque(Dialog dialogComprovante, Venda venda) {
		List<Produto> listaProdutos = venda.getProdutos();
		if (listaProdutos == null || listaProdutos.size() == 0) {
			
		} else {
			// Makes sure the section containers and title are revealed only once, on the first
			// matching product.
			Boolean texto = false;
			Typeface tp = Util.getFont(Util.FIXEDSYS, this.getAssets());
			LinearLayout linearProdutos = (LinearLayout) dialogComprovante.findViewById(R.id.comprovanteImpresso_linearLayout_produtosEstoque);
			LinearLayout linearProdutos2 = (LinearLayout) dialogComprovante.findViewById(R.id.comprovanteImpresso_linearLayout_pdEstoque);
			for (Produto produto : listaProdutos) {
				// The id is a string parsed as an int, and its sign decides the section.
				if(Integer.parseInt(produto.getId()) > 0){ 
					if (!texto) {
						linearProdutos2.setVisibility(View.VISIBLE);
						linearProdutos.setVisibility(View.VISIBLE);
						mTituloProdutoEstoque.setVisibility(View.VISIBLE);
						texto = true;	
					}
					int quantidade = produto.getQtSelecionada();
					String unidade = produto.getUnidade();
					String nome = produto.getProduto();
					double valor = produto.getValor();
					// Line price is quantity times unit value; 2 units at 3.5 give 7.0 before
					// formatting.
					String precoPago = Utils.currencyFormatToDouble(quantidade * valor);
					String quant = String.valueOf(quantidade); 
					// A one-digit quantity with a one-letter unit gets the unit padded to two
					// characters, so "1" and "g" become "1g " and keep the column aligned.
					if (quant.length() == 1 && unidade.length() == 1) {
						unidade = unidade + " ";
					}
					
					// Up to an espacosUtilizado of 19, both branches below make the name exactly
					// 22 - espacosUtilizado characters wide. Example: quantity "2" (1), unit "un"
					// (2), price of 7 characters gives
					// 1 + 2 + 7 + 4 = 14, leaving 8 for the name. "Arroz" is padded with 3 spaces.
					// "Feijao preto" becomes its first 5 characters plus "...".
					int espacosUtilizado = quant.length() + unidade.length() + precoPago.length() + 4;
					if (!(nome.length() > (22 - espacosUtilizado))) {
						nome = nome.concat(completarString((22 - 
								(nome.length() + espacosUtilizado))));
						//Nome alinhado a esquerda
					}else {
						// With espacosUtilizado above 19, the name is reduced to "..." alone.
						nome = nome.substring(0, Math.max(0, 19 - espacosUtilizado)) + "...";
					}
					// Built from quantity, unit, a space, name, a space and price, which is
					// espacosUtilizado - 2 characters plus the name; with the name sized above,
					// every row is 20 characters wide.
					String produtoString = quant + unidade + " " + nome + " " + precoPago;
					TextView txt = new TextView(this);
					txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					txt.setTypeface(tp);
					txt.setTextColor(Color.BLACK);
					txt.setTextSize(14);
					txt.setText(produtoString);
					linearProdutos.addView(txt);
					
				}		
			}
		}		
	}
	
	/**
	 * Same layout rules as carregarProdutoEstoque, but for products with a negative id, shown in
	 * the loose products section.
	 */
	private void carregarProdutoAvulso(Dialog dialogComprovante, Venda venda) {
		List<Produto> listaProdutos = venda.getProdutos();
		if (listaProdutos == null || listaProdutos.size() == 0) {
			
		} else {
			boolean texto = false;
			Typeface tp = Util.getFont(Util.FIXEDSYS, this.getAssets());
		   LinearLayout linearProdutos = (LinearLayout) dialogComprovante.findViewById(R.id.comprovanteImpresso_linearLayout_produtosAvulso);
		   LinearLayout linearProdutos2 = (LinearLayout) dialogComprovante.findViewById(R.id.comprovanteImpresso_linearLayout_pdAvulso);
			for (Produto produto : listaProdutos) {
				// Only negative ids count here, so stock and loose rows never duplicate each
				// other.
				if(Integer.parseInt(produto.getId()) < 0){ 
					if (!texto) {
						linearProdutos2.setVisibility(View.VISIBLE);
						linearProdutos.setVisibility(View.VISIBLE);
						mTituloProdutoAvulso.setVisibility(View.VISIBLE);
						texto = true;	
					}
					int quantidade = produto.getQtSelecionada();
					String unidade = produto.getUnidade();
					String nome = produto.getProduto();
					double valor = produto.getValor();
					String precoPago = Utils.currencyFormatToDouble(quantidade * valor);
					String quant = String.valueOf(quantidade); 
					if (quant.length() == 1 && unidade.length() == 1) {
						unidade = unidade + " ";
					}
					
					int espacosUtilizado = quant.length() + unidade.length() + precoPago.length() + 4;
			
					// Same 22-column budget as the stock rows: names that fit are padded with
					// spaces, and longer ones are cut so that they end in "...".
					if (!(nome.length() > (22 - espacosUtilizado))) {
						nome = nome.concat(completarString((22 - 
								(nome.length() + espacosUtilizado))));
						//Nome alinhado a esquerda
					}else {
						nome = nome.substring(0, Math.max(0, 19 - espacosUtilizado)) + "...";
					}
					String produtoString = quant + unidade + " " + nome + " " + precoPago;
					TextView txt = new TextView(this);
					txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					txt.setTypeface(tp);
					txt.setTextColor(Color.BLACK);
					txt.setTextSize(14);
					txt.setText(produtoString);
				    linearProdutos.addView(txt);
				}		
			}
		}		
	}
	
	/**
	 * Returns valor spaces, for example 3 gives "   "; zero or a negative count gives an empty
	 * string.
	 */
	private String completarString(final int valor) {
		String espacos = "";
		for (int i = (valor); i > 0; i--) {
			espacos += " ";
		}
		return espacos;
	}
	/**
	 * Prints mReceipt by handing an intent to PrinterService when a printer is saved, otherwise it
	 * opens the printer selection screen; if Bluetooth is off, it first asks the user to turn it
	 * on.
	 */
	private void print() {
		// Ignored while a print is running, so repeated taps do not queue more jobs.
		if (!mIsPrinting) {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter.isEnabled()) {
				Intent intent = new Intent();
				intent.putExtra("extra_venda", mReceipt);
				// The saved address and name must both be present; if only the key exists but
				// either value is null, an alert is shown instead.
				if (mSharedPreferences.contains(KEY_PRINTER_ADDRESS)) {
					mMacAdress = mSharedPreferences.getString(KEY_PRINTER_ADDRESS, null);
					mDeviceName = mSharedPreferences.getString(KEY_PRINTER_NAME, null);
					if (mMacAdress != null && mDeviceName != null) {
						intent.setClass(this, PrinterService.class);
						intent.putExtra("EXTRA_MAC_ADDRESS", mMacAdress);
						intent.putExtra("ESTRA_DEVICE_NAME", mDeviceName);
						// Marks the job as a reissue for both the service and the selection
						// screen.
						intent.putExtra("reemissao", true);
						// The first print binds the service; later prints reuse it. While the
						// first bind is still pending, mPrinterService is null, so a second call
						// sends nothing.
						if (mSeviceConnection == null) {
							mSeviceConnection = new ServiceConnection() {
								
								@Override
								public void onServiceDisconnected(ComponentName component) {
									if (mPrinterService != null) {
										// When the service goes away, it is asked to stop itself.
										mPrinterService.stopSelf();
									}
								}
								
								@Override
								public void onServiceConnected(ComponentName component, IBinder binder) {
									mPrinterService = ((PrinterService.PrinterBinder) binder).getService();
									mPrinterService.setContext(ComprovantesLastTransactionsActivity.this);
									mPrinterService.setOnPrintListener(ComprovantesLastTransactionsActivity.this);
									// The binding only delivers the service object, so the job is
									// passed in by calling onStartCommand directly with the intent
									// captured from the first print.
									mPrinterService.onStartCommand(intent, 0, 0);
								}
								
							};
							bindService(intent, mSeviceConnection, BIND_AUTO_CREATE);
						} else {
							if (mPrinterService != null) {
								mPrinterService.onStartCommand(intent, 0, 0);
							}
						}
						
					} else {
						UtilToast.showAlert(this, R.string.text_problem_config_printer);
					}
				} else {
					intent.putExtra("reemissao", true);
					intent.setClass(this, PrinterActivity.class);
					startActivity(intent);
				}
			} else {
				// The system prompt's answer comes back in onActivityResult under
				// REQUEST_ENABLE_BT.
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a positive answer to this activity's own enable prompt resumes printing; any other
		// result is ignored.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
			// Bluetooth successfully enabled!
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// enable() is called even after the prompt; if it returns false, nothing further
			// happens.
			boolean isEnabling = bluetoothAdapter.enable();
			if (isEnabling) {
				// While the adapter is still turning on, printing is retried once after 1000 ms;
				// when it is already on, printing runs at once, and in any other state it does
				// not.
				if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							print();
						}
					}, 1000);
				} else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
					print();
				} 
			}
		} 
	} 
	@Override
	public void onConnectivityChanged(boolean status) {
		// Only loss of connection is handled: it closes a pending progress dialog and warns.
		// Regaining the connection does nothing.
		if (!status) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			UtilToast.showAlert(this, R.string.text_errorConnection);	
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The list's current adapter, which the search watcher replaces with the matching sales.
		mReceipt = (Venda) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] alertArray = new String[]{UtilString.getText(this, R.string.text_visualize), 
				UtilString.getText(this, R.string.text_print), 
				UtilString.getText(this, R.string.text_SMS),
				UtilString.getText(this, R.string.text_Email)};
		builder.setItems(alertArray, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ClickType type = null;
				// Option positions follow alertArray: 0 view, 1 print, 2 SMS, 3 email.
				switch (which) {
				case 0:
					type = ClickType.DETAIL;
					break;
				case 1:
					type = ClickType.PRINT;
					break;
				case 2:
					type = ClickType.SMS;
					break;
				case 3:
					type = ClickType.MAIL;
					break;
				default:
					break;
				}
				doReceiptRequest(type);
			}
		});
		
		Dialog dialog = builder.create();
		dialog.show();
		// Returning true marks the child click as handled.
		return true;
	}

	@Override
	public void onPrint() {
		// Shows the printing dialog and sets the flag that makes print() ignore new requests until
		// the job finishes or fails.
		mPrintingDialog = ProcessingDialog.show(this, R.string.text_printing);
		mIsPrinting = true;
	}

	@Override
	public void onPrintFinished(PrinterService.PrinterStatus status) {
		if (mPrintingDialog != null && mPrintingDialog.isShowing()) {
			mPrintingDialog.dismiss();
		}
		// Clears the flag whatever the status, so the next print() is accepted.
		mIsPrinting = false;
	}

	@Override
	public void onPrintError() {
		if (mPrintingDialog != null && mPrintingDialog.isShowing()) {
			mPrintingDialog.dismiss();
		}
		// Clears the flag before the alert so the user can retry at once.
		mIsPrinting = false;
		UtilToast.showAlert(this, R.string.text_error_print);
	}

	@Override
	public void onRequestFinished(List<Venda> data) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Groups the returned sales into a map and takes its key list; the adapter and the search
		// watcher both get this same map.
		mReceipts = UtilReceipt.getHashMap(data);
		mKeys = UtilReceipt.getKeys(mReceipts);
		// The watcher filters the grouped sales by the typed authorization text and updates the
		// list view's adapter, which onChildClick reads from.
		mEditTextAuthorization.addTextChangedListener(new ReceiptSearchWatcher(this, 
				mReceipts, mCancellationListView));
		mExpandableComprovantesAdapter = new ExpandableComprovantesAdapter(mReceipts, this);
		mCancellationListView.setAdapter(mExpandableComprovantesAdapter);
		// Expands every group so all sales are visible without tapping headers.
		for (int i = 0; i < mExpandableComprovantesAdapter.getGroupCount(); i++) {
			mCancellationListView.expandGroup(i);
		}
	}

	@Override
	public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error error) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Closes the progress dialog, then shows the server's error message; the list keeps its
		// empty map.
		UtilToast.showAlert(this, error.getMessage());
	}
}
