package br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.normal;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import br.com.pellelio.api.models.classes.Bandeira;
import br.com.pellelio.api.models.classes.CartaoCredito;
import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Cliente;
import br.com.pellelio.api.models.classes.Comprovante;
import br.com.pellelio.api.models.classes.ComprovanteStatus;
import br.com.pellelio.api.models.classes.ComprovanteTipo;
import br.com.pellelio.api.models.classes.Documento;
import br.com.pellelio.api.models.classes.DocumentoTipo;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Localidade;
import br.com.pellelio.api.models.classes.Maquineta;
import br.com.pellelio.api.models.classes.Operadora;
import br.com.pellelio.api.models.classes.ParcelamentoResponsavel;
import br.com.pellelio.api.models.classes.Pendencia;
import br.com.pellelio.api.models.classes.Perimetro;
import br.com.pellelio.api.models.classes.Plano;
import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.classes.Recarga;
import br.com.pellelio.api.models.classes.SharedPreferencesMaquineta;
import br.com.pellelio.api.models.classes.Taxas;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.classes.VendaComportamental;
import br.com.pellelio.api.models.http.exceptions.ErrorFactory;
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
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.estoque.CarrinhoEstoqueProdutosActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.ConfirmationActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.SuccessPaymentActivity;
import br.com.pellelio.flexpag.models.adapters.ExpandableCarrinhoProdutosEstoquePayCard;
import br.com.pellelio.flexpag.models.adapters.TableAdapter;
import br.com.pellelio.flexpag.models.dao.DAO;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.geolocation.Geolocation;
import br.com.pellelio.flexpag.models.receivers.ConnectivityReceiver;
import br.com.pellelio.flexpag.models.receivers.HeadsetReceiver;
import br.com.pellelio.flexpag.models.singletons.CardReader;
import br.com.pellelio.flexpag.models.singletons.Connectivity;
import br.com.pellelio.flexpag.models.threads.GeocodeThread;
import br.com.pellelio.flexpag.models.views.CheckboxPadding;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.models.watchers.CardWatcher;
import br.com.pellelio.flexpag.models.watchers.CnpjWatcher;
import br.com.pellelio.flexpag.models.watchers.CpfWatcher;
import br.com.pellelio.flexpag.models.watchers.CurrencyWatcher;
import br.com.pellelio.flexpag.models.watchers.CurrencyWatcherMoneyEstoque;
import br.com.pellelio.flexpag.models.watchers.CurrencyWatcherMoneyProdutoAvulso;
import br.com.pellelio.flexpag.models.watchers.CurrencyWatcherSimulator;
import br.com.pellelio.flexpag.models.watchers.DateWatcher;
import br.com.pellelio.flexpag.models.watchers.EnumVendaDinheiro;
import br.com.pellelio.flexpag.models.watchers.Notifier;
import br.com.pellelio.flexpag.models.watchers.PhoneContactsWatcher;
import br.com.pellelio.flexpag.models.watchers.UpperCaseWatcher;
import br.com.pellelio.flexpag.utils.Util;
import br.com.pellelio.flexpag.utils.UtilCard;
import br.com.pellelio.flexpag.utils.UtilPlots;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;
import br.com.pellelio.flexpag.utils.integrator.IntentIntegrator;
import br.com.pellelio.flexpag.utils.integrator.IntentResult;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import static br.com.pellelio.api.models.utils.Utils.currencyFormatToDouble;
import static br.com.pellelio.api.models.utils.Utils.numberParseToDouble;

public class PaycardActivity extends Activity implements View.OnClickListener, HeadsetReceiver.OnHeadsetPlugged,
                                                         HeadsetReceiver.OnCardReaderListener, OnRequestListener<Venda>,
                                                         AdapterView.OnItemClickListener,
                                                         ConnectivityReceiver.OnConnectivityListener,
                                                         GeocodeThread.OnGeocoderListener,
                                                         AdapterView.OnItemSelectedListener,
                                                         CompoundButton.OnCheckedChangeListener
{
	/**
	 * onActivityResult switches on this code.
	 */
	private static final int CONTACT_PICKER_RESULT = 1001;

	private static final int TIME_OUT_NEAR = 20;

	/**
	 * Preference file opened in onCreate and opened again in onResume; mode 0 is the private mode.
	 */
	private static final String SHARED_PREFERENCES_NAME = "MySharedPreferences";

	private static final String KEY_ULTIMA_SINCRONIZACAO = "sharedPreferences_ultimaSincronizacao";
	/**
	 * When true, the amount field gets a CurrencyWatcherSimulator and the fee footer is added
	 * under the price table; otherwise the plain CurrencyWatcher is used.
	 */
	private static final String KEY_SIMULATOR = "sharedPreferences_simulator";
	/**
	 * onCreate writes false under this key and commits it on every start, so each run begins with
	 * the flag off.
	 */
	private static final String KEY_SIMULATOR_TICKET_MAXIMO = "sharedPrefenrences_simulator_ticket_maximo";
	/**
	 * Turns on the buyer-profile section of page 3 and makes new sales VendaComportamental
	 * instances.
	 */
	private static final String KEY_COMPORTAMENTAL = "vendaComportamental";
	/**
	 * Read with a default of true; it decides how table positions map to installment counts in
	 * getPlot, getPosition and calculatePlotAndTotal.
	 */
	private static final String KEY_PARCELAS_DECRESCENTE = "parcelaDecrescente";
	/**
	 * request() reads this as an installment limit: when it is not 1 and the chosen installment
	 * count is at or below it, the sale is switched to store-paid interest.
	 */
	private static final String KEY_JUROS_LOJA = "sharedPreferences_juros_loja";
	/**
	 * Holds CLIENT or STORE and is handed to the price watchers when they are built; it defaults
	 * to CLIENT.
	 */
	private static final String KEY_CHECK_CLIENT_STORE = "sharedPreferences_store_client";
	/**
	 * Stored as APRAZOSIM or APRAZONAO; only APRAZOSIM, outside fee and membership payments, shows
	 * the suggested-value button.
	 */
	private static final String KEY_APRAZO = "sharedPreferences_aprazo";
	private static final String KEY_PARCELAR_APARTIR = "sharedPreferences_parcelar_apartir";
	private static final String KEY_SMS_AUTOMATIC = "sharedPreferences_send_sms";

	/**
	 * Sex codes that request() writes into a VendaComportamental; a sale with the sex field turned
	 * off gets 0 instead.
	 */
	private static final int MASCULINO = 1;
	private static final int FEMININO = 2;

	/**
	 * Values stored under KEY_APRAZO; the default when nothing is stored is APRAZONAO.
	 */
	private static final int APRAZOSIM = 0;
	private static final int APRAZONAO = 1;
	/**
	 * Values of checked_store_client; request() maps CLIENT to ParcelamentoResponsavel.CLIENTE and
	 * anything else to LOJISTA.
	 */
	private static final int CLIENT = 0;
	private static final int STORE = 1;

	/**
	 * Shared CardReader fetched in paginate(1) or onPlugged; it is registered while the wizard is
	 * on page 1 or later and unregistered in onPause, paginate and onDestroy.
	 */
	private CardReader mCardReader;
	/**
	 * Either a CurrencyWatcher or a CurrencyWatcherSimulator on mEditTextValue; many methods
	 * branch on its runtime type, and getPayment and tratamentoPagamentoMMN swap it for a new one.
	 */
	private TextWatcher mTextWatcher;

	private ImageView mImageViewHeadset;
	private ImageView mImageViewCodBar;
	private ImageView mImageViewBandeiraEdit;
	private ImageView mImageViewBandeiraConfirm;

	/**
	 * Page indicator dots; clearBalls paints all of them white and paginate then marks the current
	 * page.
	 */
	private ImageView mImageViewBall0, mImageViewBall1, mImageViewBall2, mImageViewBall3;

	private EditText mEditTextTitularCard;
	private AutoCompleteTextView mEditTextDescription;
	private EditText mEditTextCardNumber;
	private EditText mEditTextCVV;
	private EditText mEditTextGoodThru;
	private EditText mEditTextValue;
	private EditText mEditTextPhone;
	/**
	 * Cart discount field; whenever the cart total changes its text is formatted again, which
	 * fires its watcher.
	 */
	private EditText mValorDescontoPaycard1;

	/**
	 * Both fields are created by showDialogCPF each time the dialog opens; they stay null until
	 * then, which paginate(2) checks before clearing them.
	 */
	private EditText mEditTextDailogCNPJ;
	private EditText mEditTextDialogCPF;

	private TextView mTextViewGoodThru;
	private TextView mTextViewCardNumber;
	private TextView mTextViewPlots;
	private TextView mTextViewValue;
	private TextView mTextViewTransaction;
	private TextView mTextViewJurosTaxaNominal;
	private TextView mTextViewJurosValorTotal;

	private TextView mTextViewValorDaCompra;
	/**
	 * Cart total after discount; canContinue(0) and tratamentoPagamentoVendaPorEstoque read the
	 * amount from this text.
	 */
	private TextView mTextViewValorTotal;
	private EditText mEditTextPedido;

	private Button mButtonAddProdutos;
	private Button mButtonNext;
	private Button mButtonPrevious;
	private Button mButtonContacts;
	private Button mButtonContactsAdd;

	private ViewFlipper mViewFlipper;

	private ListView mListViewPrice;

	private CardWatcher mCardWatcher;

	/**
	 * Handler created on the UI thread; onSwipe and onManual post their view updates to it so they
	 * run on that thread.
	 */
	private Handler mHandler;

	private FlexUser mSeller;

	/**
	 * Sale being built. It is created lazily on page 1 or by onSwipe, filled page by page by
	 * fillInformations and cpfMethod, set to null when paginate enters page 1, and replaced by the
	 * server's sale in onRequestFinished.
	 */
	private Venda mVenda;

	private ProcessingDialog mProcessingDialog;

	/**
	 * Taken from the isSimulator extra; the last step then calls requestSimulator instead of
	 * request.
	 */
	private boolean mIsSimulator = false;
	private boolean mIsVendaCartao;
	private boolean mIsSimulatorTicketMaximo;

	/**
	 * Each flag stays true until the user first touches its spinner; while true, item 0 shows a
	 * prompt instead of its value and the selection listeners ignore changes.
	 */
	protected boolean mIsFirstTimeFaixaEtaria = true;
	protected boolean mIsFirstTimeCabelo = true;
	protected boolean mIsFirstTimeEtnia = true;
	protected boolean mIsFirstTimePerfil = true;

	private ConexaoReceiver mConexaoReceiver;
	private Connectivity mConnectivity;

	private View mFooterView;
	private TextView mTextViewAdm;
	private TextView mTextViewJuros;
	private TextView mTextViewTotalReceber;
	private TextView mTextViewFator;
	private HeadsetReceiver mHeadsetReceiver;

	private TableAdapter mTableAdapter;

	private LinearLayout mLynearlayoutSexo;
	private LinearLayout mLynearlayoutFaixaEtaria;
	private LinearLayout mLynearlayoutCabelo;
	private LinearLayout mLynearlayoutEtnia;
	private LinearLayout mLynearlayoutPerfil;

	private RadioButton mRadioButtonComportamentalMasc;
	private RadioButton mRadioButtonComportamentalFem;

	private Spinner mSpinnerFaixaEtaria;
	private Spinner mSpinnerCabelo;
	private Spinner mSpinnerEtnia;
	private Spinner mSpinnerPerfil;

	private SharedPreferences mSharedPreferences;

	private boolean mIsComportamental;
	private boolean mComportamentalSexo;
	private boolean mComportamentalFaixaEtaria;
	private boolean mComportamentalCabelo;
	private boolean mComportamentalEtnia;
	private boolean mComportamentalPerfil;
	private boolean mIsDecrescente;

	/**
	 * Current wizard page, 0 to 3; every move changes the ViewFlipper and this counter together so
	 * the two stay equal.
	 */
	private int mPage = 0;
	/**
	 * Chosen installment count, set by getPlot and calculatePlotAndTotal; 0 means no row has been
	 * chosen yet.
	 */
	private int mDefinedPlot = 0;

	/**
	 * Per-installment and total amounts of the chosen row, parsed from the table cells or computed
	 * in calculatePlotAndTotal.
	 */
	private double mDefinedPricePlot = 0;
	private double mDefinedTotalPrice = 0;

	/**
	 * Who pays installment interest, CLIENT or STORE; recharges and fee payments force CLIENT, and
	 * request() may switch it to STORE.
	 */
	private int checked_store_client;

	/**
	 * Stock-management setting; together with simulator or card-sale mode it turns on the cart
	 * page 0.
	 */
	private boolean mGerenciamentoEstoque;
	/**
	 * Set when an extra_cartaoCredito bundle prefilled the sale; the success screen is then opened
	 * for result 9000 and its result is handed back to the caller.
	 */
	private boolean mIsPaymentByIntent;
	private boolean mIsRecargaPayment;
	private boolean mIsMensalidade;
	private boolean mIsMMN;
	private boolean mIsPedidoAtivo;

	/**
	 * Amount for a monthly-fee or membership payment; tratamentoPagamentoMMN locks the form to it
	 * only when it is above zero.
	 */
	private double mValorPagamentoMmnOrMensalidade = 0D;

	private String mTipoTransacao;

	private Recarga mRecarga;

	/**
	 * Display labels and the codes sent to the server share the same index, so position 1 shows
	 * the second label and sends "20-59".
	 */
	private String[] mFaixasEtarias = new String[] { "de 12 \u00e0 19 anos", "de 20 \u00e0 59 anos",
		"Acima dos 60 anos" };
	private String[] mFaixasEtariasSend = new String[] { "12-19", "20-59", "60+" };
	private String[] mCabelo = new String[] { "Preto", "Branco", "Ruivo", "Loiro", "Castanho" };
	private String[] mEtnia = new String[] { "Parda", "Branca", "Negra", "Amarela", "Indigena" };
	private String[] mPerfil = new String[] { "Magro", "Acima do peso", "Atl\u00e9tico" };

	private String mFaixaEtaria = null;
	private String mCabeloSelecionado = null;
	private String mEtniaSelecionado = null;
	private String mPerfilSelecionado = null;

	private String mCpf;

	/**
	 * Copied from the launch bundle and put into the sale by request() when it is non-empty.
	 */
	private String mCompesa;

	/**
	 * Set when a request fails with error id -1 or -2; after that a returning connection no longer
	 * triggers a payment-status query.
	 */
	private boolean mConnectionLost = false;

	/**
	 * Mirrors the CNPJ checkbox of the CPF dialog; when true cpfMethod requires a valid CPF and a
	 * valid CNPJ.
	 */
	private boolean mIsCnpj = false;

	private Bitmap mBitmap = null;
	private ImageView mImageViewPhoto;

	private String mDescricaoMmnOrMensalidade = "";

	/**
	 * Products with a selected quantity above zero, rebuilt from mProdutos each time the cart list
	 * is drawn again.
	 */
	List<Produto> mProdutosRequest = new ArrayList<Produto>();
	/**
	 * Cart keyed by product id; stock products use positive ids and loose products negative ones,
	 * and each value carries its selected quantity.
	 */
	private HashMap<Integer, Produto> mProdutos = new HashMap<Integer, Produto>();
	private ExpandableListView mExpandableSelectEstoquePaycard;

	/**
	 * Cart total returned by the stock cart screen under request code 9850.
	 */
	private double mValorFinalCarrinhoProdutos = 0;
	/**
	 * String DAO of past descriptions; it feeds the description autocomplete and gets the new
	 * description on the last page.
	 */
	private DAO<String> mDao;
	protected Dialog mDialog;
	/**
	 * Code-reading mode chosen in doWatsReadsCodBar: 0 for the reader dialog, 1 for the camera, 2
	 * for a loose product.
	 */
	protected int mTipoLeitura;
	/**
	 * Address text delivered by the geocoder thread; request() copies it into the sale's
	 * Localidade.
	 */
	private String mAddress;

	private String mCpforCnpjCarteira = null;

	private Geolocation mGeolocation;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_paycard);

		// Location updates are requested in onResume and stopped in onDestroy; the geocoder thread
		// reports an address back through onGeocoderFinished.
		mGeolocation = Geolocation.getInstance();
		GeocodeThread geocoderThread = new GeocodeThread(this);
		geocoderThread.setOnGeocoderListener(this);
		geocoderThread.start();

		// Connectivity is observed between onResume and onPause; mConexaoReceiver shows the
		// lost-connection alert when its broadcast arrives.
		mConnectivity = Connectivity.getInstance();
		mConexaoReceiver = new ConexaoReceiver();

		mViewFlipper = this.getView(R.id.paycard_viewFlipper_card);

		mButtonPrevious = this.getView(R.id.paycard_button_back);

		mButtonNext = this.getView(R.id.paycard_button_continue);

		mTextViewValorDaCompra = this.getView(R.id.includePaycard1_textView_textoValor);
		mValorDescontoPaycard1 = this.getView(R.id.includePaycard1_editText_textoDesconto);
		// The discount field formats typed text as currency through a watcher tied to the
		// cart-total views.
		CurrencyWatcherMoneyEstoque currencyWatcherMoneyDescontoEstoque = new CurrencyWatcherMoneyEstoque(this,
			mValorDescontoPaycard1, EnumVendaDinheiro.VALOR_DESCONTO);
		mValorDescontoPaycard1.addTextChangedListener(currencyWatcherMoneyDescontoEstoque);

		mTextViewValorTotal = this.getView(R.id.includePaycard1_textView_textoValorTotal);
		// The purchase and total views start at zero before any product is added.
		Notifier.newInstance(mTextViewValorDaCompra, mTextViewValorTotal, null, null, null).notify(0D, 0D, 0D);

		this.mImageViewCodBar = (ImageView) this.findViewById(R.id.includePaycard1_button_imageView_codbar);
		this.mImageViewCodBar.setOnClickListener(this);

		TextView textViewSimulatorCVVsucess = this.getView(R.id.paycard2_textView_simulatorCVVsucess);

		this.mImageViewBandeiraEdit = this.getView(R.id.paycard2_imageView_bandeira);

		this.mEditTextDescription = this.getView(R.id.paycard4_autoCompleteTextView_description);
		this.mEditTextDescription.addTextChangedListener(new UpperCaseWatcher(this.mEditTextDescription));

		this.mEditTextCVV = this.getView(R.id.paycard2_editText_CVV);

		this.mEditTextCardNumber = this.getView(R.id.paycard2_editText_cardNumber);

		// CardWatcher gets the brand icon and the CVV field so a typed number can update them; it
		// also keeps the digits that getCardNumber returns later.
		this.mCardWatcher = new CardWatcher(this.mImageViewBandeiraEdit, this.mEditTextCVV, this.mEditTextCardNumber);
		this.mEditTextCardNumber.addTextChangedListener(this.mCardWatcher);
		// CVV takes digits only and is masked like a password.
		this.mEditTextCVV.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.mEditTextCVV.setTransformationMethod(PasswordTransformationMethod.getInstance());

		this.mEditTextGoodThru = this.getView(R.id.paycard2_editText_valid);
		this.mEditTextGoodThru.addTextChangedListener(new DateWatcher(this.mEditTextGoodThru));

		this.mEditTextValue = this.getView(R.id.paycard3_editText_value);

		this.mEditTextTitularCard = this.getView(R.id.paycard2_autoCompleteTextView_titularCard);

		this.mButtonContacts = (Button) this.findViewById(R.id.paycard4_button_contacts);
		this.mButtonContacts.setOnClickListener(this);

		this.mButtonContactsAdd = (Button) this.findViewById(R.id.paycard4_button_contacts_add);
		this.mButtonContactsAdd.setOnClickListener(this);

		this.mEditTextPhone = this.getView(R.id.paycard4_editText_phone);
		this.mEditTextPhone.addTextChangedListener(new PhoneContactsWatcher(this.mEditTextPhone, this.mButtonContacts,
			this.mButtonContactsAdd));
		this.mButtonAddProdutos = (Button) this.findViewById(R.id.includePaycard1_button_adicionarProduto);
		LinearLayout linearLayoutAddProduto = (LinearLayout) this
			.findViewById(R.id.includePaycard1_linear_adicionarProduto);
		linearLayoutAddProduto.setOnClickListener(this);


		// Header row of the installment table; because it is a header, ListView positions are one
		// above adapter indexes, which onItemClick corrects by subtracting 1.
		View convertView = this.getLayoutInflater().inflate(R.layout.adapter_tableview, null);
		LinearLayout hLinearLayoutHorizontal = (LinearLayout) convertView.findViewById(R.id.adapterTable_linearLayout);

		TextView hTextViewPlot = (TextView) convertView.findViewById(R.id.tableview_textView_plot);
		TextView hTextViewPricePlot = (TextView) convertView.findViewById(R.id.tableview_textView_pricePlot);
		TextView hTextViewTotalPrice = (TextView) convertView.findViewById(R.id.tableview_textView_totalPrice);

		hTextViewPlot.setText(R.string.text_PLOTS);
		hTextViewPricePlot.setText(R.string.text_plot_table);
		hTextViewTotalPrice.setText(R.string.text_total_table);
		hTextViewPlot.setTextColor(Color.WHITE);
		hTextViewPricePlot.setTextColor(Color.WHITE);
		hTextViewTotalPrice.setTextColor(Color.WHITE);

		hLinearLayoutHorizontal.setBackgroundColor(Color.parseColor("#FF8133"));

		this.mTableAdapter = new TableAdapter(this);

		this.mListViewPrice = this.getView(R.id.paycard3_listView_Table);
		this.mListViewPrice.setCacheColorHint(Color.TRANSPARENT);
		this.mListViewPrice.setBackgroundColor(Color.TRANSPARENT);
		this.mListViewPrice.setOnItemClickListener(this);
		// The table stays hidden until the amount watcher fills it.
		this.mListViewPrice.setVisibility(View.GONE);
		this.mListViewPrice.addHeaderView(convertView);
		this.mListViewPrice.setAdapter(this.mTableAdapter);

		this.mSharedPreferences = this.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		// The order-number field is shown only when the terminal setting enables it; request()
		// then copies its text into the sale.
		this.mIsPedidoAtivo = SharedPreferencesMaquineta.getInstance(this).getIsNumeroPedido();
		this.mEditTextPedido = (EditText) this.findViewById(R.id.paycard4_editText_pedido);
		this.mEditTextPedido.setVisibility(this.mIsPedidoAtivo ? View.VISIBLE : View.GONE);

		this.mIsSimulatorTicketMaximo = false;
		SharedPreferences.Editor editor = this.mSharedPreferences.edit();
		editor.putBoolean(PaycardActivity.KEY_SIMULATOR_TICKET_MAXIMO, this.mIsSimulatorTicketMaximo);
		editor.commit();

		// Who pays interest is read from preferences and defaults to CLIENT.
		this.checked_store_client = this.mSharedPreferences.getInt(PaycardActivity.KEY_CHECK_CLIENT_STORE, CLIENT);
		this.mGerenciamentoEstoque = this.mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_GERENCIAMENTO_ESTOQUE, false);

		// The fee footer (administration, interest, transaction, amount to receive, factor) is
		// always inflated but is added to the table only in simulator-tax mode.
		this.mFooterView = this.getLayoutInflater().inflate(R.layout.footer_simulator, null);
		this.mTextViewAdm = (TextView) this.mFooterView.findViewById(R.id.simulator_textView_admTax);
		this.mTextViewJuros = (TextView) this.mFooterView.findViewById(R.id.simulator_textView_jurosTax);
		this.mTextViewTransaction = (TextView) this.mFooterView.findViewById(R.id.simulator_textView_transactionTax);
		this.mTextViewTotalReceber = (TextView) this.mFooterView.findViewById(R.id.simulator_textView_totalReceive);
		this.mTextViewFator = (TextView) this.mFooterView.findViewById(R.id.simulator_textView_fator);

		// Watcher choice: with KEY_SIMULATOR the simulator watcher fills both table and footer;
		// otherwise CurrencyWatcher fills only the table, so the rest of the class must handle
		// both types.
		boolean simulatorTaxes = this.mSharedPreferences.getBoolean(KEY_SIMULATOR, false);
		this.mIsComportamental = this.mSharedPreferences.getBoolean(KEY_COMPORTAMENTAL, false);
		this.mIsDecrescente = this.mSharedPreferences.getBoolean(KEY_PARCELAS_DECRESCENTE, true);
		if (simulatorTaxes)
		{
			this.mTextWatcher = new CurrencyWatcherSimulator(this.mEditTextValue, this.mTableAdapter,
				this.mListViewPrice, this.checked_store_client, this.mTextViewAdm, this.mTextViewJuros,
				this.mTextViewTotalReceber, this.mTextViewFator, 1, this.mSharedPreferences, false);

			this.mListViewPrice.addFooterView(this.mFooterView);
		}
		else
			this.mTextWatcher = new CurrencyWatcher(this.mEditTextValue, this.mTableAdapter, this.mListViewPrice,
				this.checked_store_client, this.mSharedPreferences);

		// Buyer-profile section, shown only when KEY_COMPORTAMENTAL is set; each field's
		// visibility comes from its own preference, which defaults to true.
		LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.paycard4_linearLayout_comportamental);

		if (this.mIsComportamental)
		{
			linearLayout.setVisibility(View.VISIBLE);
			this.mLynearlayoutSexo = (LinearLayout) this
				.findViewById(R.id.paycard4_linearLayout_comportamental_sexo);
			this.mLynearlayoutFaixaEtaria = (LinearLayout) this
				.findViewById(R.id.paycard4_linearLayout_comportamental_faixa_etaria);
			this.mLynearlayoutCabelo = (LinearLayout) this
				.findViewById(R.id.paycard4_linearLayout_comportamental_cabelo);
			this.mLynearlayoutEtnia = (LinearLayout) this
				.findViewById(R.id.paycard4_linearLayout_comportamental_etnia);
			this.mLynearlayoutPerfil = (LinearLayout) this
				.findViewById(R.id.paycard4_linearLayout_comportamental_perfil);

			this.mComportamentalSexo = this.mSharedPreferences.getBoolean("vendaComportamentalSexo", true);
			this.mComportamentalFaixaEtaria = this.mSharedPreferences.getBoolean(
				"vendaComportamentalFaixaEtaria", true);
			this.mComportamentalCabelo = this.mSharedPreferences
				.getBoolean("vendaComportamentalCabelo", true);
			this.mComportamentalEtnia = this.mSharedPreferences.getBoolean("vendaComportamentalEtnia",
				true);
			this.mComportamentalPerfil = this.mSharedPreferences.getBoolean("vendaComportamentalPerfil",
				true);

			this.mRadioButtonComportamentalMasc = (RadioButton) this
				.findViewById(R.id.paycard4_radioButton_comportamenalMasculino);
			this.mRadioButtonComportamentalFem = (RadioButton) this
				.findViewById(R.id.paycard4_radioButton_comportamenalFeminino);
			this.mRadioButtonComportamentalMasc.setOnCheckedChangeListener(this);
			this.mRadioButtonComportamentalFem.setOnCheckedChangeListener(this);
			this.mRadioButtonComportamentalMasc.setButtonDrawable(R.drawable.radio_button);
			this.mRadioButtonComportamentalFem.setButtonDrawable(R.drawable.radio_button);

			this.mSpinnerFaixaEtaria = (Spinner) this.findViewById(R.id.paycard4_spinner_comportamentalFaixaEtaria);
			// The age spinner uses the activity's own onItemSelected, which maps positions to
			// mFaixasEtariasSend.
			this.mSpinnerFaixaEtaria.setOnItemSelectedListener(this);
			// Each profile spinner adapter draws its closed view with the dropdown layout and,
			// while the first-time flag is set, replaces item 0's text with a prompt.
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, this.mFaixasEtarias)
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					// getDropDownView is used so the closed spinner looks the same as the list
					// items.
					View view = super.getDropDownView(position, convertView, parent);
					TextView textView = (TextView) view.findViewById(android.R.id.text1);
					if (PaycardActivity.this.mIsFirstTimeFaixaEtaria && position == 0)
						textView.setText(UtilString.getText(PaycardActivity.this,
							R.string.text_vendaDinheiro_selecionarFaixaEtaria));
					return view;
				}
			};
			adapter.setDropDownViewResource(R.layout.spinner_textview);
			// On the first ACTION_UP the flag is cleared, item 0 is stored as the default choice
			// and the adapter is redrawn so the real text replaces the prompt; returning false
			// lets the spinner still open its list.
			this.mSpinnerFaixaEtaria.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_UP
						&& PaycardActivity.this.mIsFirstTimeFaixaEtaria)
					{
						PaycardActivity.this.mIsFirstTimeFaixaEtaria = false;
						// Item 0 becomes the value in case the user closes the list without
						// picking another item.
						PaycardActivity.this.mFaixaEtaria = PaycardActivity.this.mFaixasEtariasSend[0];
						adapter.notifyDataSetChanged();
					}
					return false;
				}
			});
			this.mSpinnerFaixaEtaria.setAdapter(adapter);

			this.mSpinnerCabelo = (Spinner) this.findViewById(R.id.paycard4_spinner_comportamentalCabelo);
			// Same prompt-until-touched adapter as the age spinner, for hair colour.
			final ArrayAdapter<String> adapterCabelo = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, this.mCabelo)
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					View view = super.getDropDownView(position, convertView, parent);
					TextView textView = (TextView) view.findViewById(android.R.id.text1);
					if (PaycardActivity.this.mIsFirstTimeCabelo && position == 0)
						textView.setText(UtilString.getText(PaycardActivity.this,
							R.string.text_vendaDinheiro_selecionarCabelo));
					return view;
				}
			};
			adapterCabelo.setDropDownViewResource(R.layout.spinner_textview);
			this.mSpinnerCabelo.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_UP
						&& PaycardActivity.this.mIsFirstTimeCabelo)
					{
						PaycardActivity.this.mIsFirstTimeCabelo = false;
						PaycardActivity.this.mCabeloSelecionado = PaycardActivity.this.mCabelo[0];
						adapterCabelo.notifyDataSetChanged();
					}
					return false;
				}
			});
			// Later picks are stored only once the first touch has cleared the flag, so the
			// automatic initial selection never counts.
			this.mSpinnerCabelo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					if (!PaycardActivity.this.mIsFirstTimeCabelo)
						PaycardActivity.this.mCabeloSelecionado = PaycardActivity.this.mCabelo[position];
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
				}

			});
			this.mSpinnerCabelo.setAdapter(adapterCabelo);

			this.mSpinnerEtnia = (Spinner) this.findViewById(R.id.paycard4_spinner_comportamentalEtnia);
			// Same prompt-until-touched setup for the ethnicity spinner.
			final ArrayAdapter<String> adapterEtnia = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, this.mEtnia)
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					View view = super.getDropDownView(position, convertView, parent);
					TextView textView = (TextView) view.findViewById(android.R.id.text1);
					if (PaycardActivity.this.mIsFirstTimeEtnia && position == 0)
						textView.setText(UtilString.getText(PaycardActivity.this,
							R.string.text_vendaDinheiro_selecionarEtnia));
					return view;
				}
			};
			adapterEtnia.setDropDownViewResource(R.layout.spinner_textview);
			this.mSpinnerEtnia.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_UP && PaycardActivity.this.mIsFirstTimeEtnia)
					{
						PaycardActivity.this.mIsFirstTimeEtnia = false;
						PaycardActivity.this.mEtniaSelecionado = PaycardActivity.this.mEtnia[0];
						adapterEtnia.notifyDataSetChanged();
					}
					return false;
				}
			});
			this.mSpinnerEtnia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					if (!PaycardActivity.this.mIsFirstTimeEtnia)
						PaycardActivity.this.mEtniaSelecionado = PaycardActivity.this.mEtnia[position];
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
				}

			});
			this.mSpinnerEtnia.setAdapter(adapterEtnia);

			this.mSpinnerPerfil = (Spinner) this.findViewById(R.id.paycard4_spinner_comportamentalPerfil);
			// Same prompt-until-touched setup for the body-profile spinner.
			final ArrayAdapter<String> adapterPerfil = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, this.mPerfil)
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					View view = super.getDropDownView(position, convertView, parent);
					TextView textView = (TextView) view.findViewById(android.R.id.text1);
					if (PaycardActivity.this.mIsFirstTimePerfil && position == 0)
						textView.setText(UtilString.getText(PaycardActivity.this,
							R.string.text_vendaDinheiro_selecionarPerfil));
					return view;
				}
			};
			adapterPerfil.setDropDownViewResource(R.layout.spinner_textview);
			this.mSpinnerPerfil.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_UP
						&& PaycardActivity.this.mIsFirstTimePerfil)
					{
						PaycardActivity.this.mIsFirstTimePerfil = false;
						PaycardActivity.this.mPerfilSelecionado = PaycardActivity.this.mPerfil[0];
						adapterPerfil.notifyDataSetChanged();
					}
					return false;
				}
			});
			this.mSpinnerPerfil.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					if (!PaycardActivity.this.mIsFirstTimePerfil)
						PaycardActivity.this.mPerfilSelecionado = PaycardActivity.this.mPerfil[position];
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
				}

			});
			this.mSpinnerPerfil.setAdapter(adapterPerfil);

			// Fields turned off in the settings are hidden; the isValidComportamental checks treat
			// a turned-off field as valid.
			if (this.mComportamentalSexo)
				this.mLynearlayoutSexo.setVisibility(View.VISIBLE);
			else
				this.mLynearlayoutSexo.setVisibility(View.GONE);
			if (this.mComportamentalFaixaEtaria)
				this.mLynearlayoutFaixaEtaria.setVisibility(View.VISIBLE);
			else
				this.mLynearlayoutFaixaEtaria.setVisibility(View.GONE);
			if (this.mComportamentalCabelo)
				this.mLynearlayoutCabelo.setVisibility(View.VISIBLE);
			else
				this.mLynearlayoutCabelo.setVisibility(View.GONE);
			if (this.mComportamentalEtnia)
				this.mLynearlayoutEtnia.setVisibility(View.VISIBLE);
			else
				this.mLynearlayoutEtnia.setVisibility(View.GONE);
			if (this.mComportamentalPerfil)
				this.mLynearlayoutPerfil.setVisibility(View.VISIBLE);
			else
				this.mLynearlayoutPerfil.setVisibility(View.GONE);
		}
		else
			linearLayout.setVisibility(View.GONE);

		// Shows the per-transaction fee in the footer.
		this.mTextViewTransaction.setText(UtilPlots.getCurrency(UtilPlots.TAXA_POR_TRANSACAO));
		// Previous descriptions feed the autocomplete; no adapter is attached when the list is
		// null or empty.
		mDao = (DAO<String>) DAOFactory.getInstance(this).getFactory(DAOFactory.DAO_DESC);
		List<String> listaDesccricao = mDao.getAllFrom(null);
		if (listaDesccricao != null && listaDesccricao.size() > 0)
		{
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
				listaDesccricao);
			this.mEditTextDescription.setAdapter(adapter);
		}

		// getPayment and tratamentoPagamentoMMN, which run below, detach this watcher and attach
		// their replacement.
		this.mEditTextValue.addTextChangedListener(this.mTextWatcher);

		this.mTextViewValue = this.getView(R.id.paycard4_textView_value);

		this.mTextViewPlots = this.getView(R.id.paycard4_textView_plots);

		this.mTextViewCardNumber = this.getView(R.id.paycard4_textView_card);

		this.mTextViewGoodThru = this.getView(R.id.paycard4_textView_valid);

		this.mTextViewJurosTaxaNominal = this.getView(R.id.paycard4_textView_taxaNominal);

		this.mTextViewJurosValorTotal = this.getView(R.id.paycard4_textView_valorTotalJuros);

		this.mImageViewBall0 = this.getView(R.id.paycard_imageView_ball0);
		this.mImageViewBall1 = this.getView(R.id.paycard_imageView_ball1);
		this.mImageViewBall2 = this.getView(R.id.paycard_imageView_ball2);
		this.mImageViewBall3 = this.getView(R.id.paycard_imageView_ball3);

		this.mImageViewHeadset = this.getView(R.id.paycard2_imageView_headset);

		this.mImageViewBandeiraConfirm = this.getView(R.id.paycard4_imageView_bandeira);


		this.mButtonPrevious.setOnClickListener(this);
		this.mButtonNext.setOnClickListener(this);

		// The keyboard's next action goes from card number to expiry to CVV.
		this.mEditTextCardNumber.setNextFocusDownId(R.id.paycard2_editText_valid);
		this.mEditTextGoodThru.setNextFocusDownId(R.id.paycard2_editText_CVV);

		this.mHandler = new Handler();
		this.mSeller = FlexUser.getInstance();

		// Launch extras: getPayment handles card or recharge prefills first, then isSimulator, or
		// failing that tipoTransacao, picks the mode; a bundle with isSimulator never reads
		// tipoTransacao.
		Bundle bundle = this.getIntent().getExtras();

		if (bundle != null)
		{
			this.getPayment(bundle);

			if (bundle.containsKey("isSimulator"))
				this.mIsSimulator = bundle.getBoolean("isSimulator");
			else if (bundle.containsKey("tipoTransacao"))
			{
				this.mTipoTransacao = bundle.getString("tipoTransacao");
				if (this.mTipoTransacao != null)
				{
					if (this.mTipoTransacao.equals("mensalidade"))
					{
						this.mIsMensalidade = true;
						if (bundle.containsKey("valorMensalidade"))
						{
							try
							{
								// The monthly fee arrives negated and is turned positive, then
								// passed through the currency format and parsed back. On a parse
								// failure the amount becomes 0, so tratamentoPagamentoMMN leaves
								// the form unlocked.
								this.mValorPagamentoMmnOrMensalidade = ((-1) * bundle
									.getDouble("valorMensalidade"));
								this.mValorPagamentoMmnOrMensalidade = numberParseToDouble(currencyFormatToDouble(this.mValorPagamentoMmnOrMensalidade));
							}
							catch (ParseException e1)
							{
								e1.printStackTrace();
								this.mValorPagamentoMmnOrMensalidade = 0D;
							}
						}
						this.mDescricaoMmnOrMensalidade = UtilString.getText(this,
							R.string.text_paycard_quitacaoDebitos);
						this.tratamentoPagamentoMMN();
					}
					else if (this.mTipoTransacao.equals("mmn"))
					{
						// Membership payments take their amount from mmnValor as given; without
						// that key the amount stays 0 and the form is not locked.
						this.mIsMMN = true;
						this.mDescricaoMmnOrMensalidade = UtilString.getText(this,
							R.string.text_paycard_adesaoAssociado);
						if (bundle.containsKey("mmnValor"))
							this.mValorPagamentoMmnOrMensalidade = bundle.getDouble("mmnValor");
						this.tratamentoPagamentoMMN();
					}
					else if (this.mTipoTransacao.equals("vendaCartao"))
						this.mIsVendaCartao = true;
				}
			}

			if (this.mIsSimulator)
				textViewSimulatorCVVsucess.setVisibility(View.VISIBLE);
		}

		// Shows the monthly-fee amount in bold inside a localized sentence built from two string
		// resources.
		if (this.mIsMensalidade)
		{
			String valor = "<b>" + currencyFormatToDouble(this.mValorPagamentoMmnOrMensalidade) + "</b>";
			
			Spanned texto = Html.fromHtml(UtilString.getText(this, R.string.text_paycard_mensalidade1)
				.concat(valor).concat(UtilString.getText(this, R.string.text_paycard_mensalidade2)));
			
			UtilToast.showAlert(this,texto);
		}

		Button buttonSugerido = (Button) this.getView(R.id.paycard3_button_sugerido);

		int flagAPrazo = this.mSharedPreferences.getInt(PaycardActivity.KEY_APRAZO, APRAZONAO);

		// The suggested-value button appears only with KEY_APRAZO set to APRAZOSIM and outside fee
		// and membership payments.
		if (flagAPrazo == APRAZOSIM && !this.mIsMensalidade && !this.mIsMMN)
			buttonSugerido.setVisibility(View.VISIBLE);
		else
			buttonSugerido.setVisibility(View.GONE);

		// Suggested value: calculatePlotAndTotal fixes the installment, the watcher gives a value
		// for that count (the footer factor in simulator mode), and the value goes into the amount
		// field, which fires the watcher again; the same row is then selected again. A value of
		// zero leaves everything unchanged.
		buttonSugerido.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				try
				{
					String value = PaycardActivity.this.mEditTextValue.getText().toString();
					double doubleValue = numberParseToDouble(value);

					if (PaycardActivity.this.mTableAdapter != null
						&& !PaycardActivity.this.mTableAdapter.isEmpty())
					{
						PaycardActivity.this.calculatePlotAndTotal(doubleValue);

						double valor;
						if (PaycardActivity.this.mTextWatcher instanceof CurrencyWatcherSimulator)
						{
							valor = numberParseToDouble(PaycardActivity.this.mTextViewFator.getText()
								.toString());
						}
						else
						{
							valor = ((CurrencyWatcher) PaycardActivity.this.mTextWatcher).getTaxesValues(
								doubleValue, PaycardActivity.this.mDefinedPlot);
						}
						if (valor != 0D)
						{
							// The pattern always writes two decimals using the default locale's
							// separator; in a dot locale 99.5 becomes 99.50 and 0.5 becomes .50.
							DecimalFormat decimalFormat = new DecimalFormat("##.00");
							String valorFormat = decimalFormat.format(valor);

							PaycardActivity.this.mEditTextValue.setText(valorFormat);
							// getPosition turns the installment count back into a 1-based row;
							// subtracting 1 gives the adapter index.
							PaycardActivity.this.mTableAdapter.setSelected(PaycardActivity.this.getPosition(
								PaycardActivity.this.mTableAdapter, PaycardActivity.this.mDefinedPlot) - 1);
							PaycardActivity.this.mTableAdapter.notifyDataSetChanged();

							// In simulator mode the watcher is also told the installment count and
							// asked to refresh the footer for the selected row's value.
							if (PaycardActivity.this.mTextWatcher instanceof CurrencyWatcherSimulator)
							{
								double val = PaycardActivity.this.mTableAdapter
									.getItem(PaycardActivity.this.mTableAdapter.getSelected());
								PaycardActivity.this.getPlot(PaycardActivity.this.mTableAdapter,
									PaycardActivity.this.mTableAdapter.getSelected() + 1);
								((CurrencyWatcherSimulator) PaycardActivity.this.mTextWatcher)
									.setParcela(PaycardActivity.this.mDefinedPlot);

								((CurrencyWatcherSimulator) PaycardActivity.this.mTextWatcher)
									.getTaxesValues(val, PaycardActivity.this.mDefinedPlot);
							}
						}
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
		});

		// With stock management in simulator or card-sale mode the wizard starts on the cart page
		// 0; otherwise it moves straight to page 1 and hides the first dot.
		if (this.mGerenciamentoEstoque && (this.mIsSimulator || this.mIsVendaCartao))
		{
			// When the cart adapter reports an addition, its product map replaces mProdutos.
			OnProdutoAdicionadoListener listener = new OnProdutoAdicionadoListener()
			{
				@Override
				public void onAdicionado(HashMap<Integer, Produto> mProdutosCarrinho)
				{
					PaycardActivity.this.mProdutos = mProdutosCarrinho;
				}
			};
			this.getExpandableCarrinhoEstoqueProdutos(listener);
		}
		else
		{
			this.mViewFlipper.showNext();
			this.mImageViewBall0.setVisibility(View.GONE);
			this.mImageViewBall1.setImageResource(R.drawable.load_bola_laranja);
			this.mPage = 1;

			// If no wired headset is detected at start, onPlugged(false) switches the reader icon
			// to disconnected.
			AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			boolean plugged = audio.isWiredHeadsetOn();
			if (!plugged)
				this.onPlugged(false);
		}
	}

	/**
	 * Draws the cart list again: copies products with a selected quantity above zero from
	 * mProdutos into mProdutosRequest, gives them to a new adapter and expands the groups. It is
	 * called with a null listener after each cart change.
	 */
	private void getExpandableCarrinhoEstoqueProdutos(OnProdutoAdicionadoListener listener)
	{
		if (this.mProdutos != null)
		{
			this.mProdutosRequest.clear();

			// The list follows HashMap iteration order, not the order in which products were
			// added.
			Set<Integer> chaves = this.mProdutos.keySet();

			for (Integer chave : chaves)
			{
				if (chave != null)
				{
					Produto p = this.mProdutos.get(chave);
					if (p.getQtSelecionada() > 0)
					{
						this.mProdutosRequest.add(p);
					}
				}
			}
		}

		final ExpandableCarrinhoProdutosEstoquePayCard estoqueAdapter = new ExpandableCarrinhoProdutosEstoquePayCard(
			this.mProdutosRequest, this, listener);
		this.mExpandableSelectEstoquePaycard = (ExpandableListView) this
			.findViewById(R.id.includePaycard1_expandableListView_produtos);

		this.mExpandableSelectEstoquePaycard.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
										long id)
			{
				final Produto produto = estoqueAdapter.getChild(groupPosition, childPosition);

				// Products from stock have positive ids; loose products use negative ids
				if (Integer.parseInt(produto.getId()) > 0)
				{

					// Stock products offer change quantity (0) or remove (1); loose products, in
					// the branch below, offer only remove.
					String[] alertArray = { "Alterar Quantidade", "Remover" };
					AlertDialog.Builder builder = new AlertDialog.Builder(PaycardActivity.this);
					builder.setItems(alertArray, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case 0:
									PaycardActivity.this.doInsertProdutoForBarCode(produto);
									break;

								case 1:
									this.removeProdutoToCarrinho(produto);
									break;
							}
						}

						protected void removeProdutoToCarrinho(final Produto produto)
						{
							final View.OnClickListener listenerNegative = new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									UtilToast.dismissAlert();

								}
							};

							final View.OnClickListener listenerPositive = new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// Removal deletes the key, then atualizaHashProdutos with
									// increment false adds the product back with quantity 0,
									// recomputes the total without it and removes it again, so the
									// totals drop by its value.
									int key = Integer.parseInt(produto.getId());
									if (PaycardActivity.this.mProdutos.containsKey(key))
									{
										PaycardActivity.this.mProdutos.remove(key);
										PaycardActivity.this.atualizaHashProdutos(produto, 0, false);
										PaycardActivity.this.getExpandableCarrinhoEstoqueProdutos(null);
									}
									UtilToast.dismissAlert();

								}
							};

							UtilToast.showAlert(PaycardActivity.this, R.string.text_attention,
								"Deseja remover este produto?",
								R.string.text_yes, listenerPositive, R.string.text_no, listenerNegative);
						}

					});
					Dialog dialog = builder.create();
					dialog.show();
				}
				else
				{
					String[] alertArray = { "Remover" };
					AlertDialog.Builder builder = new AlertDialog.Builder(PaycardActivity.this);
					builder.setItems(alertArray, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case 0:
									this.removeProdutoToCarrinho(produto);
									break;

								case 1:
									break;
							}
						}

						protected void removeProdutoToCarrinho(final Produto produto)
						{
							final View.OnClickListener listenerNegative = new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									UtilToast.dismissAlert();

								}
							};

							final View.OnClickListener listenerPositive = new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									int key = Integer.parseInt(produto.getId());
									if (PaycardActivity.this.mProdutos.containsKey(key))
									{
										PaycardActivity.this.mProdutos.remove(key);
										PaycardActivity.this.atualizaHashProdutos(produto, 0, false);
										PaycardActivity.this.getExpandableCarrinhoEstoqueProdutos(null);
									}
									UtilToast.dismissAlert();

								}
							};

							UtilToast.showAlert(PaycardActivity.this, R.string.text_attention,
								"Deseja remover este produto?",
								R.string.text_yes, listenerPositive, R.string.text_no, listenerNegative);
						}

					});
					Dialog dialog = builder.create();
					dialog.show();
				}
				// Returning true marks the child click as handled.
				return true;
			}
		});

		this.mExpandableSelectEstoquePaycard.setAdapter(estoqueAdapter);

		// Expands as many groups as there are cart products so their details are visible.
		for (int i = 0; i < this.mProdutosRequest.size(); i++)
		{
			this.mExpandableSelectEstoquePaycard.expandGroup(i);
		}
	}

	/**
	 * Returns every stored product, or null if the DAO call throws; callers check for null and for
	 * size.
	 */
	private List<Produto> getProdutosFromDAO()
	{
		List<Produto> list = null;
		try
		{
			DAO<Produto> dao = (DAO<Produto>) DAOFactory.getInstance(this).getFactory(DAOFactory.DAO_PRODUTOS);
			list = dao.getAllFrom("produtos");
		}
		catch (Exception e)
		{
		}

		return list;
	}

	/**
	 * Looks up one product by code; single quotes are doubled so the value stays a literal inside
	 * the where clause. It returns null if the lookup throws, otherwise whatever getFrom returns.
	 */
	private Produto getProdutoFromDAO(String cod)
	{
		Produto produto = null;
		try
		{
			DAO<Produto> dao = (DAO<Produto>) DAOFactory.getInstance(this).getFactory(DAOFactory.DAO_PRODUTOS);
			produto = dao.getFrom("codigo".concat("='" + cod.replace("'", "''") + "'"), null);
		}
		catch (Exception e)
		{
		}
		return produto;
	}

	/**
	 * Reads launch extras. An extra_cartaoCredito sub-bundle prefills description, card, expiry,
	 * CVV, amount, document, installments, phone and the compesa value; an extra_recarga Recarga
	 * instead fixes a recharge amount, phone and description. Only one of the two branches runs.
	 */
	private void getPayment(Bundle bundle)
	{
		Bundle bundleAuxiliar = null;

		if (bundle.containsKey("extra_cartaoCredito"))
		{
			this.mIsPaymentByIntent = true;
			bundleAuxiliar = bundle.getBundle("extra_cartaoCredito");
		}
		else if (bundle.containsKey("extra_recarga"))
		{
			this.mIsRecargaPayment = true;
			this.mRecarga = (Recarga) bundle.getSerializable("extra_recarga");
			// The watcher took the old value when it was built, so it is rebuilt with CLIENT for
			// recharges.
			this.checked_store_client = CLIENT;
			this.mEditTextValue.removeTextChangedListener(this.mTextWatcher);

			boolean simulatorTaxes = this.mSharedPreferences.getBoolean(KEY_SIMULATOR, false);
			if (simulatorTaxes)
			{
				this.mTextWatcher = new CurrencyWatcherSimulator(this.mEditTextValue, this.mTableAdapter,
					this.mListViewPrice, this.checked_store_client, this.mTextViewAdm, this.mTextViewJuros,
					this.mTextViewTotalReceber, this.mTextViewFator, 1, this.mSharedPreferences, false);
				this.mListViewPrice.addFooterView(this.mFooterView);
			}
			else
				this.mTextWatcher = new CurrencyWatcher(this.mEditTextValue, this.mTableAdapter, this.mListViewPrice,
					this.checked_store_client, this.mSharedPreferences);

			this.mEditTextValue.addTextChangedListener(this.mTextWatcher);

			// The amount includes the recharge fee. String.valueOf gives a single decimal for
			// round tens of cents, so a zero is appended: 20.5 becomes 20.50 and 20.0 becomes
			// 20.00, while 20.55 is left alone.
			String valorTotal = String.valueOf(this.mRecarga.getValor() + UtilPlots.TAXA_RECARGA);
			int index = valorTotal.indexOf(".");
			if (index > 0 && index == (valorTotal.length() - 2))
				valorTotal += "0";

			this.mEditTextValue.setText(valorTotal);
			this.mEditTextValue.setEnabled(false);

			Celular celular = this.mRecarga.getCelular();
			String phone = celular.getDDD() + celular.getTelefone();

			this.mEditTextPhone.setText(phone);
			String phoneFromEdit = this.mEditTextPhone.getText().toString();

			Operadora operadora = this.mRecarga.getOperadoraSelecionada();
			String operadoraNome = operadora.getOperadoraTipo().name();
			this.mEditTextDescription.setText(UtilString.getText(this, R.string.text_paycard_recarga).concat(" ")
				.concat(operadoraNome).concat(" - ").concat(phoneFromEdit));

			// The CVV field is limited to 5 characters for recharges.
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(5);
			this.mEditTextCVV.setFilters(filterArray);
		}

		if (bundleAuxiliar != null)
		{
			if (bundleAuxiliar.containsKey("extra_descricao"))
			{
				String description = bundleAuxiliar.getString("extra_descricao");
				this.mEditTextDescription.setText(description);
				// A null key listener makes the prefilled description read-only.
				this.mEditTextDescription.setKeyListener(null);
			}

			if (bundleAuxiliar.containsKey("extra_numeroCartao"))
			{
				String numeroCartao = bundleAuxiliar.getString("extra_numeroCartao");
				this.mEditTextCardNumber.setText(numeroCartao);
			}

			if (bundleAuxiliar.containsKey("extra_mesValidade")
				&& bundleAuxiliar.containsKey("extra_anoValidade"))
			{
				String mesValidade = bundleAuxiliar.getString("extra_mesValidade");
				String anoValidade = bundleAuxiliar.getString("extra_anoValidade");
				// Month and year are each cut to their first two characters before being joined
				// with a slash.
				if (mesValidade.length() > 2)
					mesValidade = mesValidade.substring(0, 2);
				if (anoValidade.length() > 2)
					anoValidade = anoValidade.substring(0, 2);
				String validade = mesValidade.concat("/").concat(anoValidade);

				this.mEditTextGoodThru.setText(validade);
			}

			if (bundleAuxiliar.containsKey("extra_cvv"))
			{
				String cvv = bundleAuxiliar.getString("extra_cvv");
				this.mEditTextCVV.setText(cvv);
			}

			if (bundleAuxiliar.containsKey("extra_valor"))
			{
				String valorTotal = bundleAuxiliar.getString("extra_valor");
				int index = valorTotal.indexOf(".");
				if (index > 0 && index == (valorTotal.length() - 2))
					valorTotal += "0";

				this.mEditTextValue.setText(valorTotal);
				this.mEditTextValue.setKeyListener(null);
			}

			// A CPF extra wins; a CNPJ extra goes into the same mCpf field and is later put into
			// the CPF box of the dialog.
			if (bundleAuxiliar.containsKey("extra_cpfPortador"))
				this.mCpf = bundleAuxiliar.getString("extra_cpfPortador");
			else if (bundleAuxiliar.containsKey("extra_cnpjPortador"))
				this.mCpf = bundleAuxiliar.getString("extra_cnpjPortador");

			if (bundleAuxiliar.containsKey("extra_parcelas"))
			{
				int parcelas = bundleAuxiliar.getInt("extra_parcelas");
				// The installment count is 1-based while the adapter selection is 0-based.
				this.mTableAdapter.setSelected(parcelas - 1);
			}

			if (bundleAuxiliar.containsKey("extra_dddPortador")
				&& bundleAuxiliar.containsKey("extra_numeroPortador"))
			{
				String dddPortador = bundleAuxiliar.getString("extra_dddPortador");
				String numeroPortador = bundleAuxiliar.getString("extra_numeroPortador");
				this.mEditTextPhone.setText(dddPortador.concat(numeroPortador));
			}

			// Kept so request() can copy it into the sale.
			if (bundleAuxiliar.containsKey("extra_compesa"))
				this.mCompesa = bundleAuxiliar.getString("extra_compesa");
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		this.mConnectivity.addObserver(this);
		this.mGeolocation.requestUpdates();

		// This mirrors onPause: the card reader, registered on page 1 and kept on the later pages,
		// is registered again on resume.
		if (this.mCardReader != null && this.mPage >= 1)
			this.mCardReader.register();

		if (this.mConexaoReceiver != null)
			this.registerReceiver(this.mConexaoReceiver, new IntentFilter(
				ConexaoReceiver.ACTION_CONEXAO));

		// The headset receiver is created once and reused on later resumes.
		if (this.mHeadsetReceiver == null)
			this.mHeadsetReceiver = new HeadsetReceiver(this);

		this.mSharedPreferences = this.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);

		// The system headset-plug broadcast reaches this activity through onPlugged.
		this.registerReceiver(this.mHeadsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Undoes what onResume registered, so the two must stay paired; unregistering a receiver
		// that was never registered throws IllegalArgumentException.
		this.mConnectivity.removeObserver(this);

		if (this.mHeadsetReceiver != null)
			this.unregisterReceiver(this.mHeadsetReceiver);

		if (this.mConexaoReceiver != null)
			this.unregisterReceiver(this.mConexaoReceiver);

		if (this.mCardReader != null && this.mPage >= 1)
			this.mCardReader.unregister();
	}

	private boolean isEstabelicimentoFlexWalletValido(String idEstabelecimento)
	{
		return this.mSeller != null
			&& this.mSeller.getEstabelecimento() != null
			&& idEstabelecimento != null
			&& !idEstabelecimento.equals("")
			&& idEstabelecimento.equals(this.mSeller.getEstabelecimento().getNumero().trim());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Stops location updates and detaches the reader listener so the shared CardReader no
		// longer calls back into this finished activity.
		this.mGeolocation.removeUpdates();

		if (this.mCardReader != null)
		{
			this.mCardReader.unregister();
			this.mCardReader.setOnCardReaderListener(null);
		}
	}

	/**
	 * The unchecked cast lets callers assign the result to any View subtype; a wrong type fails
	 * with ClassCastException at the assignment.
	 */
	@SuppressWarnings("unchecked")
	private <T> T getView(int id)
	{
		return (T) this.findViewById(id);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.paycard_button_back:
				// Back resets the Continue label, which cpfMethod may have changed to the confirm
				// text.
				this.mButtonNext.setText(UtilString.getText(this, R.string.text_continue));
				if (!this.isFirstChild())
				{
					// On page 1, back closes the activity unless the cart page 0 exists, which
					// needs stock management in simulator or card-sale mode.
					if (this.mPage == 1)
					{
						if (!this.mIsSimulator && !this.mIsVendaCartao)
							this.finish();
						else
						{
							if (this.mGerenciamentoEstoque)
							{
								this.mViewFlipper.showPrevious();
								this.paginate(--this.mPage);
							}
							else
								this.finish();
						}
					}
					else
					{
						this.mViewFlipper.showPrevious();
						this.paginate(--this.mPage);
					}
				}
				else
					this.finish();
				break;

			case R.id.paycard_button_continue:

				if (!this.isLastChild())
				{
					try
					{
						if (this.canContinue(this.mPage))
						{
							// Page 2 never advances here; cpfMethod moves to page 3 once the CPF
							// dialog succeeds.
							if (this.mViewFlipper.indexOfChild(this.mViewFlipper.getCurrentView()) != 2)
							{
								this.mViewFlipper.showNext();
								this.paginate(++this.mPage);
							}
						}
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// Last page: a non-empty description is saved for the autocomplete before
					// connectivity is checked, so it is kept even when offline. canContinue(3)
					// then validates and sends the sale; its return value is not needed here.
					String descricao = this.mEditTextDescription.getText().toString();
					if (!descricao.equals(""))
					{
						this.mDao.insertInto(descricao);
						List<String> listaDesccricao = this.mDao.getAllFrom(null);
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
							android.R.layout.simple_dropdown_item_1line, listaDesccricao);
						this.mEditTextDescription.setAdapter(adapter);
					}

					if (this.mConnectivity.isConnected()
						|| Connectivity.hasConectivity(PaycardActivity.this))
					{
						try
						{
							this.canContinue(this.mPage);
						}
						catch (ParseException e)
						{
							e.printStackTrace();
						}
					}
					else
						UtilToast.showAlert(PaycardActivity.this, R.string.text_errorConnection);
				}
				break;

			case R.id.includePaycard1_button_imageView_codbar:
				this.doWatsReadsCodBar();
				break;

			case R.id.includePaycard1_linear_adicionarProduto:

				// Opens the stock cart screen with the current cart only when products are stored;
				// its result comes back under request code 9850.
				if (this.getProdutosFromDAO() != null && this.getProdutosFromDAO().size() > 0)
				{
					Intent it = new Intent(this, CarrinhoEstoqueProdutosActivity.class);
					it.putExtra("produtos", this.mProdutos);
					this.startActivityForResult(it, 9850);
				}
				else
					UtilToast
						.showAlert(
							this,
							"Voc\u00ea n\u00e3o possui produtos cadastrados, favor cadastrar ou desabilitar op\u00e7\u00e3o de venda de produtos no menu de \"Configura\u00e7\u00f5es de vendas\".");
				break;

			case R.id.paycard4_button_contacts:
				this.doLaunchContactPicker();
				break;

			case R.id.paycard4_button_contacts_add:
				this.addContact();
				break;
		}
	}

	private void addContact()
	{
		// Opens the contacts insert screen with the typed phone filled in.
		Intent addContactIntent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
		addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE,
			this.mEditTextPhone.getText().toString());
		this.startActivity(addContactIntent);
	}

	/**
	 * Starts a camera scan; the result comes back to onActivityResult under
	 * IntentIntegrator.REQUEST_CODE.
	 */
	private void getCodeBar()
	{
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.initiateScan();
	}

	/**
	 * Lets the user pick a contact; onActivityResult reads its first phone number.
	 */
	public void doLaunchContactPicker()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("vnd.android.cursor.item/contact");
		this.startActivityForResult(intent, CONTACT_PICKER_RESULT);
	}

	/**
	 * Updates the dots and runs the entry work of the page just shown. Entering page 1 drops the
	 * sale and all card fields and restarts the reader, so coming back to page 1 always means
	 * entering the card again.
	 */
	private void paginate(int paginator)
	{
		this.clearBalls();

		if (paginator == 0)
			this.mImageViewBall0.setImageResource(R.drawable.load_bola_laranja);
		else if (paginator == 1)
		{
			this.mImageViewBall1.setImageResource(R.drawable.load_bola_laranja);

			if (!this.mImageViewHeadset.isShown())
				this.mImageViewHeadset.setVisibility(View.GONE);

			this.mVenda = null;

			// The previous registration is dropped before the singleton is fetched again and
			// registered, which keeps register and unregister balanced.
			if (this.mCardReader != null)
				this.mCardReader.unregister();

			this.mEditTextTitularCard.setText("");
			this.mEditTextCardNumber.setText("");
			this.mEditTextCVV.setText("");
			this.mEditTextGoodThru.setText("");
			// The description is kept when an intent, a recharge, a fee or a membership payment
			// fixed it.
			if (!this.mIsPaymentByIntent && !this.mIsRecargaPayment && !this.mIsMensalidade && !this.mIsMMN)
				this.mEditTextDescription.setText("");

			this.mCardReader = CardReader.getInstance(this);
			this.mCardReader.setContext(this);
			this.mCardReader.setOnCardReaderListener(this);
			this.mCardReader.register();
			// A reader without a profile is only registered; with a profile it waits for a swipe,
			// or configures itself first when not yet configured.
			if (this.mCardReader.hasPerfil())
			{
				if (this.mCardReader.isConfigured())
					this.mCardReader.swipe();
				else
					this.mCardReader.configure();
			}
		}
		else if (paginator == 2)
		{
			this.mImageViewBall2.setImageResource(R.drawable.load_bola_laranja);
			// Page 2 copies the cart total into the amount field when the cart page was used, and
			// clears any earlier CPF dialog input.
			this.tratamentoPagamentoVendaPorEstoque();
			if (this.mImageViewHeadset.isShown())
				this.mImageViewHeadset.setVisibility(View.GONE);

			if (this.mEditTextDialogCPF != null && this.mEditTextDailogCNPJ != null)
			{
				this.mEditTextDialogCPF.setText("");
				this.mEditTextDailogCNPJ.setText("");
			}
		}
		else if (paginator == 3)
		{
			this.mImageViewBall3.setImageResource(R.drawable.load_bola_laranja);

			if (this.mImageViewHeadset.isShown())
				this.mImageViewHeadset.setVisibility(View.GONE);
		}
	}

	/**
	 * True as soon as one cart product has a selected quantity above zero; an empty cart gives
	 * false.
	 */
	private boolean isProdutosSelecionados()
	{
		Set<Integer> chaves = this.mProdutos.keySet();
		boolean retorno = false;
		for (Integer chave : chaves)
		{
			if (chave == null)
				continue;

			Produto p = this.mProdutos.get(chave);

			if (p.getQtSelecionada() > 0)
				retorno = true;
			else
				retorno = false;

			if (retorno == true)
				break;
		}
		return retorno;
	}

	/**
	 * True when the cart total text parses to zero or less; text that cannot be parsed gives
	 * false.
	 */
	private boolean isValorTotalVendaProdutosNegativo()
	{
		boolean negativo = false;
		try
		{
			String value = this.mTextViewValorTotal.getText().toString();
			double doubleValue = numberParseToDouble(value);
			if (doubleValue <= 0)
			{
				negativo = true;
			}
		}
		catch (ParseException e)
		{
		}
		return negativo;
	}

	/**
	 * Validates the given page and, when it passes, stores its data through fillInformations;
	 * returns whether the flipper may advance. A failed check shows an alert and returns false.
	 * Page 2 also opens the CPF step and page 3 also sends the sale.
	 */
	private boolean canContinue(int page)
		throws ParseException
	{
		boolean canContinue = false;

		switch (page)
		{
			case 0
			:
				if (this.isProdutosSelecionados())
				{
					if (!this.isValorTotalVendaProdutosNegativo())
					{
						double doubleValue = 0D;
						String value = this.mTextViewValorTotal.getText().toString();
						try
						{
							doubleValue = numberParseToDouble(value);
						}
						catch (ParseException e)
						{
							e.printStackTrace();
						}

						Plano plano = this.mSeller.getPlano();
						// Without a plan the limits fall back to a minimum of 5 and a maximum of
						// 10.
						double ticketMaximo = (plano != null) ? plano.getTicketMaximo() : 10D;
						double ticketMinimo = (plano != null) ? plano.getTicketMinimo() : 5D;

						if (doubleValue >= ticketMinimo)
						{
							if (doubleValue <= ticketMaximo)
							{
								// A typed card sale is blocked when the seller has no typed-sale
								// permission.
								if (this.mVenda != null && this.mVenda.isDigitada()
									&& !FlexUser.getInstance().isPossuiVendaDigitada())
								{
									UtilToast
										.showAlert(
											this,
											"Voc\ufffd n\ufffdo pode realizar vendas digitadas. Por favor, insira seu leitor de cart\ufffdes ou entre em contato com o suporte!");
								}
								else
								{
									canContinue = this.fillInformations(page);
								}

							}
							else
								UtilToast.showAlert(this, "O valor total da sua venda esta acima do ticket m\u00e1ximo!");
						}
						else
							UtilToast.showAlert(this, R.string.text_buy_bellow_minimum);
					}
					else
						UtilToast.showAlert(this, "Valor a pagar inv\u00e1lido!");
				}
				else
					UtilToast.showAlert(this, "Adicione pelo ou menos um produto na lista.");
				break;
			// Leaving page 1 clears the amount unless a launch mode fixed it.
			case 1
			:
				if (!this.mIsPaymentByIntent && !this.mIsRecargaPayment
					&& !this.mIsMensalidade && !this.mIsMMN)
					this.mEditTextValue.setText("");

				String nameCard = this.mEditTextTitularCard.getText().toString();
				// The card number comes from CardWatcher, not from the raw field text.
				String cardNumber = this.mCardWatcher.getCardNumber();
				String cvv = this.mEditTextCVV.getText().toString();
				String goodThru = this.mEditTextGoodThru.getText().toString();

				final Bandeira flag = UtilCard.getFlagID(cardNumber);
				// mVenda may already exist from onSwipe; its isDigitada value then chooses which
				// invalid-card alert is shown.
				if (this.mVenda == null)
				{
					if (this.mIsComportamental)
						this.mVenda = new VendaComportamental();
					else
						this.mVenda = new Venda();
				}

				// Checks run in order: number, holder name, expiry, CVV for the brand, then
				// whether the brand is known and active; only the first failure is reported.
				if (cardNumber == null || cardNumber.equals("") || !UtilCard.isValidCreditCard(cardNumber))
					UtilToast.showAlert(this, this.getString(R.string.text_errorCard));
				else
				{
					if (nameCard.equals(""))
						UtilToast.showAlert(this, R.string.text_not_titularCard);
					else
					{
						if (goodThru.equals("") || !UtilCard.isValidGoodThru(goodThru))
							UtilToast.showAlert(this, R.string.text_errorValid);
						else
						{
							if (cvv.equals("") || !UtilCard.isValidCVV(cvv, flag))
								UtilToast.showAlert(this, R.string.text_errorCVV);
							else
							{
								if (flag == Bandeira.UNKNOWN || !UtilCard.isBandeiraActive(flag))
									 showAlertInvalidCard(this.mVenda.isDigitada());
								else
									canContinue = this.fillInformations(page);
							}
						}
					}
				}
				break;
			case 2:
				String value = this.mEditTextValue.getText().toString();
				try
				{
					if (!value.equals(""))
					{
						double doubleValue = numberParseToDouble(value);

						Plano plano = this.mSeller.getPlano();
						double ticketMaximo = (plano != null) ? plano.getTicketMaximo() : 10D;
						double ticketMinimo = (plano != null) ? plano.getTicketMinimo() : 5D;

						// Needs the minimum reached and a non-empty table; a maximum of zero also
						// rejects any amount at or above the minimum. With limits 5 and 10: 12
						// gets the above-maximum alert, 4 the below-minimum alert, and 8 goes on.
						if (doubleValue >= ticketMinimo && this.mTableAdapter != null
							&& !this.mTableAdapter.isEmpty())
						{
							if (doubleValue > ticketMaximo || (ticketMaximo == 0D && doubleValue >= ticketMinimo))
							{
								String stringTicketMaximo = currencyFormatToDouble(ticketMaximo);
								UtilToast.showAlert(
									this,
									UtilString
										.getText(this, R.string.text_paycard_compraValorMaxParteUm)
										.concat(" ").concat(stringTicketMaximo).concat(" ")
										.concat(UtilString.getText(this, R.string.text_paycard_compraValorMaxParteDois)));
								canContinue = false;
							}
							else
							{
								// The selected index plus one is the 1-based position that getPlot
								// expects.
								this.getPlot(this.mTableAdapter, this.mTableAdapter.getSelected() + 1);
								this.calculatePlotAndTotal(doubleValue);
								canContinue = this.fillInformations(page);
								// Opens the CPF step; onClick does not advance from page 2, so
								// cpfMethod moves the wizard on.
								this.showDialogCPF();
							}
						}
						else
						{
							UtilToast.showAlert(this, R.string.text_buy_bellow_minimum);
							canContinue = false;
						}
					}
					else
					{
						UtilToast.showAlert(this, R.string.text_enter_value_charge);
						canContinue = false;
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				break;
			case 3:
				String telefone = this.mEditTextPhone.getText().toString();

				boolean isTelefone = Util.validateTel(telefone);

				if (telefone == null || telefone.equals("") || !isTelefone)
				{
					UtilToast.showAlert(this, R.string.text_phone_incorrect);
					canContinue = false;
				}
				else
				{
					// Phone validity is checked again together with fillInformations(3), which
					// stores the description.
					if (telefone != null && !telefone.equals("") && Util.validateTel(telefone)
						&& this.fillInformations(page))
						canContinue = true;
					else
						canContinue = false;

					if (canContinue)
					{
						// With the buyer profile on, every visible profile field must be filled
						// before sending; simulator and real sales share the same checks.
						if (this.mIsSimulator)
						{
							if (this.mIsComportamental)
							{
								if (this.isValidComportamentalSexo()
									&& this.isValidComportamentalFaixaEtaria()
									&& this.isValidComportamentalCabelo()
									&& this.isValidComportamentalEtnia()
									&& this.isValidComportamentalPerfil())
									this.requestSimulator();
								else
									UtilToast.showAlert(this,
										R.string.text_vendaDinheiro_selecioneFaixaEtariaESexo);
							}
							else
								this.requestSimulator();
						}
						else
						{
							if (this.mIsComportamental)
							{
								if (this.isValidComportamentalSexo()
									&& this.isValidComportamentalFaixaEtaria()
									&& this.isValidComportamentalCabelo()
									&& this.isValidComportamentalEtnia()
									&& this.isValidComportamentalPerfil())
									this.request();
								else
									UtilToast.showAlert(this,
										R.string.text_vendaDinheiro_selecioneFaixaEtariaESexo);
							}
							else
								this.request();
						}
					}
				}
				break;

			default:
				// Only pages 0 to 3 exist.
				throw new RuntimeException(
					"****** ERROR CANNOT CONTINUE - PaycardActivity.java - LINE 318 ******");
		}
		return canContinue;
	}

	private boolean isValidComportamentalSexo()
	{
		// Valid when the sex field is turned off or either radio button is checked.
		return !this.mComportamentalSexo
			|| this.mRadioButtonComportamentalFem.isChecked()
			|| this.mRadioButtonComportamentalMasc.isChecked();
	}

	private boolean isValidComportamentalFaixaEtaria()
	{
		// Valid when the field is turned off, or when the spinner was touched and a value stored;
		// && binds tighter than ||.
		return !this.mComportamentalFaixaEtaria
			|| !this.mIsFirstTimeFaixaEtaria && this.mFaixaEtaria != null;
	}

	private boolean isValidComportamentalCabelo()
	{
		return !this.mComportamentalCabelo
			|| !this.mIsFirstTimeCabelo && this.mCabeloSelecionado != null;
	}

	private boolean isValidComportamentalEtnia()
	{
		return !this.mComportamentalEtnia
			|| !this.mIsFirstTimeEtnia && this.mEtniaSelecionado != null;

	}

	private boolean isValidComportamentalPerfil()
	{
		return !this.mComportamentalPerfil || !this.mIsFirstTimePerfil && this.mPerfilSelecionado != null;
	}

	/**
	 * Sets mDefinedPlot, mDefinedTotalPrice and mDefinedPricePlot. Descending tables read them
	 * from the selected row; ascending tables with no choice or one installment become a single
	 * payment of the typed amount; ascending with two or more installments keeps what onItemClick
	 * stored. Example: ascending, no row clicked, amount 100 gives 1x 100 with total 100.
	 */
	private void calculatePlotAndTotal(double doubleValue)
		throws ParseException
	{
		if (this.mDefinedPlot != 0
			&& this.mDefinedPlot != 1 || this.mIsDecrescente)
		{
			if (this.mIsDecrescente)
			{
				// The adapter maps the selection to an installment count, and the totals are
				// parsed back from the table's formatted text.
				this.mDefinedPlot = this.mTableAdapter.getIndex(this.mTableAdapter.getSelected() - 1);
				this.mDefinedTotalPrice = numberParseToDouble(this.mTableAdapter
					.getPlotTotalValue(this.mTableAdapter.getItem(this.mTableAdapter.getSelected())));
				this.mDefinedPricePlot = numberParseToDouble(this.mTableAdapter.getPlotValue(
					this.mDefinedTotalPrice, this.mDefinedPlot));
			}
		}
		else
		{
			this.mDefinedPlot = 1;
			this.mDefinedTotalPrice = doubleValue;
			this.mDefinedPricePlot = doubleValue;
		}
	}

	/**
	 * Applies the same GPS perimeter check as request(), then shows a processing dialog and, after
	 * 3 seconds, finishes with a simulated result instead of calling the server.
	 */
	private void requestSimulator()
	{
		Localidade localidade = this.mGeolocation.getLocalidade();
		Maquineta maquineta = this.mSeller.getMaquineta();
		Perimetro perimetro = maquineta.getPerimetro();

		// The check applies when the terminal has the perimeter or back-office flag: GPS must be
		// on, a position must be known, and it must lie within raioPerimetro metres of the centre.
		if (perimetro != null && (perimetro.isPerimetro() || perimetro.isBackOfice()))
		{
			LocationManager manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if (!statusOfGPS)
			{
				UtilToast.showAlert(this, R.string.text_paycard_ativeGps);
				return;
			}

			if (localidade == null)
			{
				UtilToast.showAlert(this, R.string.text_paycard_impossivelLocalizar);
				return;
			}

			Location location1 = new Location(LocationManager.GPS_PROVIDER);
			location1.setLatitude(localidade.getLatitude());
			location1.setLongitude(localidade.getLongitude());

			Double latitude = perimetro.getLatitude();
			Double longitude = perimetro.getLongitude();

			Location location2 = new Location(LocationManager.GPS_PROVIDER);
			location2.setLatitude(latitude);
			location2.setLongitude(longitude);

			// distanceTo returns metres, so a centre 1000 m away with a radius of 500 is rejected.
			float distance = location1.distanceTo(location2);
			int raio = perimetro.getRaioPerimetro();

			if (distance > raio)
			{
				UtilToast.showAlert(this, R.string.text_paycard_foraPerimetro);
				return;
			}
		}

		this.mProcessingDialog = ProcessingDialog.show(this, R.string.text_processing_payment, false);

		this.mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (PaycardActivity.this.mProcessingDialog != null && PaycardActivity.this.mProcessingDialog.isShowing())
					PaycardActivity.this.mProcessingDialog.dismiss();

				PaycardActivity.this.requestFinishedSimulator();
			}
		}, 3000);
	}

	/**
	 * Builds a simulated outcome: a not-authorized error on the confirmation screen, or an
	 * approved receipt with a masked card, the cart and the current location on the success
	 * screen. The activity finishes in both cases.
	 */
	private void requestFinishedSimulator()
	{
		Calendar calendar;
		String numTelefone;
		String phone;
		Intent intentConfirmation = new Intent();
		String cvv = this.mEditTextCVV.getText().toString();

		// In simulator mode only these test CVVs produce an approved sale
		if (!cvv.equals("555") && !cvv.equals("123") && !cvv.equals("5555"))
		{
			br.com.pellelio.api.models.http.exceptions.Error error = ErrorFactory.getInstance().get(
				RequestType.PAYMENT);
			error.setMessage(UtilString.getText(this, R.string.text_paycard_vendaNaoAutorizada));

			intentConfirmation.putExtra("extra_error", error);
			intentConfirmation.setClass(this, ConfirmationActivity.class);
		}
		else
		{
			calendar = Calendar.getInstance();

			String codigoAutorizacao = "12312313";
			String data = new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
			String hora = new SimpleDateFormat("HH:mm").format(calendar.getTime());

			Cliente cliente = this.mVenda.getCliente();

			CartaoCredito cartao = new CartaoCredito();
			// Only a masked copy of the card leaves the activity, and the CVV is not copied.
			cartao.setNumero(this.getMaskaredCard(cliente.getCartaoCredito().getNumero()));
			cartao.setBandeira(cliente.getCartaoCredito().getBandeira());
			cartao.setAnoValidade(cliente.getCartaoCredito().getAnoValidade());
			cartao.setMesValidade(cliente.getCartaoCredito().getMesValidade());
			cartao.setTitular(cliente.getCartaoCredito().getTitular());
			cliente.setCartaoCredito(cartao);

			Comprovante comprovante = new Comprovante();
			comprovante.setAprovado(true);
			comprovante.setCodigoAutorizacao(codigoAutorizacao);
			comprovante.setData(Utils.getCalendar(data, hora));
			comprovante.setStatus(ComprovanteStatus.DISPONIVEL);
			comprovante.setTipo(ComprovanteTipo.CARTAO_CREDITO);
			comprovante.setCliente(cliente);

			Localidade localidade = this.mGeolocation.getLocalidade();

			this.mVenda.setProdutos(getListProdutosToVenda());
			this.mVenda.setLocalidade(localidade);
			this.mVenda.setComprovante(comprovante);
			this.mVenda.setRequestId(System.currentTimeMillis());

			numTelefone = this.mEditTextPhone.getText().toString();

			// Strips dashes, parentheses and spaces, so (11) 98765-4321 becomes 11987654321.
			if (numTelefone != null && !numTelefone.equals(""))
				numTelefone = numTelefone.replaceAll("[-]", "").replaceAll("[\\(]", "").replaceAll("[\\)]", "")
					.replaceAll(" ", "");

			phone = numTelefone;


			intentConfirmation.putExtra("extra_venda", this.mVenda);
			intentConfirmation.putExtra("CELULAR_CLIENTE", phone);
			intentConfirmation.setClass(this, SuccessPaymentActivity.class);
		}
		intentConfirmation.putExtra("payment", true);
		intentConfirmation.putExtra("simulator", true);
		this.startActivity(intentConfirmation);
		this.finish();
	}

	/**
	 * Cart products with a selected quantity above zero, the same filter as the cart list.
	 */
	private List<Produto> getListProdutosToVenda()
	{
		Produto p = null;
		List<Produto> produtos = new ArrayList<Produto>();
		Set<Integer> chaves = this.mProdutos.keySet();
		for (Integer chave : chaves)
		{
			if (chave != null)
			{
				p = new Produto();
				if (this.mProdutos.get(chave).getQtSelecionada() > 0)
				{
					p = this.mProdutos.get(chave);
					produtos.add(p);
				}
			}
		}
		return produtos;
	}


	/**
	 * Completes mVenda and sends it. It needs connectivity, passes the GPS perimeter check when
	 * one is configured, adds phone, products, location, fees, profile and order number, then
	 * sends a RECHARGE or PAYMENT request that reports back to this activity.
	 */
	private void request()
	{
		if (this.mConnectivity.isConnected())
		{
			Localidade localidade = this.mGeolocation.getLocalidade();
			Maquineta maquineta = this.mSeller.getMaquineta();
			Perimetro perimetro = maquineta.getPerimetro();

			if (perimetro != null && (perimetro.isPerimetro() || perimetro.isBackOfice()))
			{
				LocationManager manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
				boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

				if (!statusOfGPS)
				{
					UtilToast.showAlert(this, R.string.text_paycard_ativeGps);
					return;
				}

				if (localidade == null)
				{
					UtilToast.showAlert(this, R.string.text_paycard_impossivelLocalizar);
					return;
				}

				Location location1 = new Location(LocationManager.GPS_PROVIDER);
				location1.setLatitude(localidade.getLatitude());
				location1.setLongitude(localidade.getLongitude());

				Double latitude = perimetro.getLatitude();
				Double longitude = perimetro.getLongitude();

				Location location2 = new Location(LocationManager.GPS_PROVIDER);
				location2.setLatitude(latitude);
				location2.setLongitude(longitude);

				float distance = location1.distanceTo(location2);
				int raio = perimetro.getRaioPerimetro();

				if (distance > raio)
				{
					UtilToast.showAlert(this, R.string.text_paycard_foraPerimetro);
					return;
				}
			}
			else
			{
				// Without a perimeter, a missing position is replaced by an empty Localidade so
				// the address can still be set on it.
				if (localidade == null)
					localidade = new Localidade();
			}

			// The dialog is shown before sending; the request callbacks and the lost-connection
			// receiver dismiss it, and onConnectivityChanged acts only while it is showing.
			this.mProcessingDialog = ProcessingDialog.show(this, R.string.text_processing_payment, false);

			localidade.setEndereco(this.mAddress);


			String phoneNumber = this.mEditTextPhone.getText().toString();
			Celular celularCliente = null;

			if (!phoneNumber.equals(""))
			{
				// Spaces, dashes and parentheses are removed and the first matching pattern splits
				// the number. Example: (11) 98765-4321 becomes 11987654321, matches the 11-digit
				// pattern and gives area code 11 and number 987654321. If nothing matches, the
				// client's phone is set to null.
				List<Pattern> patterns = new ArrayList<Pattern>();
				patterns.add(Pattern.compile("[1-9]{1}[0-9]{9}"));
				patterns.add(Pattern.compile("[1-9]{1}[0-9]{10}"));
				patterns.add(Pattern.compile("[1-9]{1}[0-9]{5}-[0-9]{4}"));
				patterns.add(Pattern.compile("[1-9]{1}[0-9]{6}-[0-9]{4}"));
				patterns.add(Pattern.compile("([1-9]{1}[0-9]{1})[0-9]{4}-[0-9]{4}"));
				patterns.add(Pattern.compile("([1-9]{1}[0-9]{1})[0-9]{5}-[0-9]{4}"));
				patterns.add(Pattern.compile("[6-9]{1}[0-9]{7}"));
				patterns.add(Pattern.compile("[6-9]{1}[0-9]{8}"));
				patterns.add(Pattern.compile("[6-9]{1}[0-9]{3}-[0-9]{4}"));
				patterns.add(Pattern.compile("[6-9]{1}[0-9]{4}-[0-9]{4}"));

				for (Pattern pattern : patterns)
				{
					phoneNumber = phoneNumber.replaceAll("[()\\- ]", "");
					if (pattern.matcher(phoneNumber).matches())
					{
						// The first two digits are the area code (DDD)
						String ddd = phoneNumber.substring(0, 2).trim();
						phoneNumber = phoneNumber.substring(2);
						if (ddd != null && phoneNumber != null)
						{
							celularCliente = new Celular();
							celularCliente.setDDD(ddd);
							celularCliente.setTelefone(phoneNumber);
							break;
						}
					}
				}
			}

			Cliente cliente = this.mVenda.getCliente();
			cliente.setCelular(celularCliente);

			Long requestId = System.currentTimeMillis();
			this.mVenda.setProdutos(getListProdutosToVenda());
			this.mVenda.setLocalidade(localidade);
			this.mVenda.setRequestId(requestId);

			if (!this.mIsMensalidade && !this.mIsMMN)
			{
				// Example: a value of 3 makes sales of 1 to 3 installments store-paid, while 4 or
				// more keep the earlier setting; the default of 1 never switches. Fee and
				// membership payments skip this.
				int p = this.mSharedPreferences.getInt(KEY_JUROS_LOJA, 1);
				if (p != 1 && this.mDefinedPlot <= p)
					this.checked_store_client = STORE;
			}

			// Fee values come from static UtilPlots fields; TAXA_PARCELADO was last set by getPlot
			// for the chosen installment count.
			Taxas taxasCobradas = new Taxas();
			taxasCobradas.setAdministrativa(UtilPlots.TAXA_ADMINISTRATIVA);
			taxasCobradas.setParcelado(UtilPlots.TAXA_PARCELADO);
			taxasCobradas.setPorTransacao(UtilPlots.TAXA_POR_TRANSACAO);
			taxasCobradas
				.setParcelamentoResposavel(this.checked_store_client == CLIENT ? ParcelamentoResponsavel.CLIENTE
					: ParcelamentoResponsavel.LOJISTA);

			this.mVenda.setTaxa(taxasCobradas);
			if (this.mIsComportamental && this.mVenda instanceof VendaComportamental)
			{
				VendaComportamental vendaComportamental = (VendaComportamental) this.mVenda;
				// Profile fields that are turned off are sent as 0 or empty text.
				int sexo = this.mRadioButtonComportamentalMasc.isChecked() ? MASCULINO : FEMININO;
				if (this.mComportamentalSexo)
					vendaComportamental.setSexo(sexo);
				else
					vendaComportamental.setSexo(0);
				if (this.mComportamentalFaixaEtaria)
					vendaComportamental.setFaixaEtaria(this.mFaixaEtaria);
				else
					vendaComportamental.setFaixaEtaria("");
				if (this.mComportamentalCabelo)
					vendaComportamental.setCor_cabelo(this.mCabeloSelecionado);
				else
					vendaComportamental.setCor_cabelo("");
				if (this.mComportamentalEtnia)
					vendaComportamental.setEtnia(this.mEtniaSelecionado);
				else
					vendaComportamental.setEtnia("");
				if (this.mComportamentalPerfil)
					vendaComportamental.setPerfil_cliente(this.mPerfilSelecionado);
				else
					vendaComportamental.setPerfil_cliente("");
			}
			if (this.mIsPedidoAtivo)
			{
				String pedido = this.mEditTextPedido.getText().toString();
				this.mVenda.setPedido(pedido);
			}

			RequestFactory requestFactory = RequestFactory.getInstance(this);
			Request<Venda, Venda> request;

			// A recharge attaches the Recarga to the sale and uses the RECHARGE request type;
			// everything else goes through PAYMENT.
			if (this.mIsRecargaPayment)
			{
				this.mVenda.setRecarga(this.mRecarga);
				request = requestFactory.get(RequestType.RECHARGE);
				request.setOnRequestListener(this);
				request.doRequest(this.mVenda);
			}
			else
			{
				// Fee and membership payments send their tipoTransacao string so the server can
				// tell them apart from ordinary sales.
				if (this.mIsMensalidade || this.mIsMMN)
					this.mVenda.setTipoTransacao(this.mTipoTransacao);
				
				if (mCompesa != null && !mCompesa.isEmpty())
					mVenda.setCompesa(mCompesa);
				
				request = requestFactory.get(RequestType.PAYMENT);
				request.setOnRequestListener(this);
				request.doRequest(this.mVenda);
			}

		}
		else
		{
			UtilToast.showAlert(this, R.string.text_errorConnection);
		}
	}

	/**
	 * Copies a validated page into mVenda and returns whether it worked; only canContinue calls
	 * it, after its own checks.
	 */
	private boolean fillInformations(int page)
		throws ParseException
	{
		boolean filled = false;
		String valorDigitado = this.mEditTextValue.getText().toString();
		switch (page)
		{
			case 0:
				filled = true;

				break;

			case 1:
				String cardNumber = this.mCardWatcher.getCardNumber();
				String cvv = this.mEditTextCVV.getText().toString();
				String goodThru = this.mEditTextGoodThru.getText().toString();
				// The expiry text is split on the slash: index 0 is the month and index 1 the
				// year; canContinue has already checked the format.
				String[] anoMes = goodThru.split("/");
				String titular = this.mEditTextTitularCard.getText().toString();

				Cliente cliente = this.mVenda.getCliente();
				CartaoCredito cartao = null;

				// The client and card from a swipe are reused when present, so the form values
				// overwrite the swiped fields.
				if (cliente == null)
				{
					cliente = new Cliente();
					cartao = new CartaoCredito();
				}
				else
				{
					cartao = cliente.getCartaoCredito();
					if (cartao == null)
					{
						cartao = new CartaoCredito();
					}
				}

				Bandeira bandeira = UtilCard.getFlagID(cardNumber);

				cartao.setBandeira(bandeira);
				cartao.setNumero(cardNumber);
				cartao.setCodigoSeguranca(cvv);
				cartao.setMesValidade(anoMes[0]);
				cartao.setAnoValidade(anoMes[1]);
				cartao.setTitular(titular);

				String str = this.mEditTextValue.getText().toString();
				double valor = 0D;
				try
				{
					valor = numberParseToDouble(str);
				}
				catch (ParseException e)
				{
				}

				// If the amount holds the currency symbol, a comma or a dot, those characters and
				// leading zeros are removed to get a digits-only string: 0,50 becomes 50 and
				// 1.234,56 becomes 123456.
				boolean flagMascara = false;
				if (str.toString().indexOf(UtilString.getText(this, R.string.simbol_cifrao)) > -1
					|| str.toString().indexOf(",") > -1
					|| str.toString().indexOf(".") > -1)
					flagMascara = true;

				if (flagMascara)
				{
					str = str.replaceAll("[." + ","
						+ UtilString.getText(PaycardActivity.this, R.string.simbol_cifrao) + "]", "");

					while (str.startsWith("0"))
					{
						str = str.substring(1);
					}
				}

				// Both watcher types get the card brand and build the table again from the digit
				// string and the parsed value.
				if (this.mTextWatcher instanceof CurrencyWatcher)
				{
					CurrencyWatcher currencyWatcher = (CurrencyWatcher) this.mTextWatcher;
					currencyWatcher.setBandeira(bandeira);
					currencyWatcher.updateTable(str, valor);
				}
				else if (this.mTextWatcher instanceof CurrencyWatcherSimulator)
				{
					CurrencyWatcherSimulator currencyWatcherSimulator = (CurrencyWatcherSimulator) this.mTextWatcher;
					currencyWatcherSimulator.setBandeira(bandeira);
					currencyWatcherSimulator.updateTable(str, valor);
				}

				cliente.setCartaoCredito(cartao);
				this.mVenda.setCliente(cliente);

				filled = true;
				break;

			case 2:
				// The typed amount is stored as the net value; the chosen row's total becomes the
				// gross value, and with one installment the net used below equals that total,
				// giving a 0% rate.
				Double valorLiquidoTotal = numberParseToDouble(valorDigitado);

				Double valorTotal = null;
				this.mVenda.setValorTotalLiquido(valorLiquidoTotal);

				try
				{
					valorTotal = this.mDefinedTotalPrice;
					valorLiquidoTotal = (this.mDefinedPlot == 1) ? valorTotal
						: numberParseToDouble(this.mEditTextValue.getText().toString());

					this.mVenda.setValorTotal(valorTotal);
					this.mVenda.setParcelas(this.mDefinedPlot);
					filled = true;
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}

				String cardNumber2 = this.mCardWatcher.getCardNumber();
				// The confirmation page fails when the card number or the expiry is empty.
				if (cardNumber2 == null || cardNumber2.isEmpty())
					filled = false;
				else
				{
					String goodThru2 = this.mEditTextGoodThru.getText().toString();

					if (goodThru2.isEmpty())
						filled = false;
					else
					{
						Bandeira bandeira2 = UtilCard.getFlagID(cardNumber2);
						int resource = UtilCard.getFlagBitmap(bandeira2);

						this.mImageViewBandeiraConfirm.setImageResource(resource);
						// Shows only the last five characters of the card number.
						this.mTextViewCardNumber.setText(cardNumber2.substring(cardNumber2.length() - 5));
						this.mTextViewValue.setText(UtilPlots.getCurrency(this.mDefinedTotalPrice));
						this.mTextViewPlots.setText(String.valueOf(this.mVenda.getParcelas()).concat("x ")
							.concat(UtilPlots.getCurrency(this.mDefinedPricePlot)));

						// Nominal monthly rate: (total / net)^(1 / installments) - 1
						double razao = valorTotal / valorLiquidoTotal;

						int parcelas = this.mVenda.getParcelas();
						double expoente = 1D / parcelas;

						double raiz = Math.pow(razao, expoente);

						// The rate and interest lines are shown only when the client pays the
						// interest; otherwise they stay invisible but keep their space.
						if (this.checked_store_client == CLIENT)
						{
							this.mTextViewJurosTaxaNominal.setVisibility(View.VISIBLE);
							this.mTextViewJurosValorTotal.setVisibility(View.VISIBLE);

							// Example: total 110, net 100, 2 installments gives the square root of
							// 1.1, about 1.0488, so the rate shows 4.88% and the interest 10.00.
							double taxaJurosNominal = (raiz - 1) * 100;
							double valorTotalJuros = valorTotal - valorLiquidoTotal;

							this.mTextViewJurosTaxaNominal.setText(UtilString.getText(this,
								R.string.text_taxa_nominal_point).concat(" ")
								.concat(String.format("%.2f", taxaJurosNominal)).concat("%"));

							this.mTextViewJurosValorTotal.setText(UtilString.getText(this,
								R.string.text_value_total_juros_point).concat(" ")
								.concat(currencyFormatToDouble(valorTotalJuros)));
						}
						else
						{
							this.mTextViewJurosTaxaNominal.setVisibility(View.INVISIBLE);
							this.mTextViewJurosValorTotal.setVisibility(View.INVISIBLE);
						}

						this.mTextViewGoodThru.setText(goodThru2);
					}
				}
				break;
			case 3:
				String descricao = this.mEditTextDescription.getText().toString().trim();

				// An empty description is replaced by the default text.
				if (descricao.equals(""))
					descricao = UtilString.getText(this, R.string.text_NOT_DESCRIPTION);

				this.mVenda.setDescricao(descricao);
				filled = true;
				break;

			default:
				throw new RuntimeException(
					"***** FILL INFORMATIONS ERROR - PaycardActivity.class - LINE 197 *****");
		}
		return filled;
	}

	private void clearBalls()
	{
		// Every dot is painted white before paginate marks the current one.
		this.mImageViewBall0.setImageResource(R.drawable.load_bola_branca);
		this.mImageViewBall1.setImageResource(R.drawable.load_bola_branca);
		this.mImageViewBall2.setImageResource(R.drawable.load_bola_branca);
		this.mImageViewBall3.setImageResource(R.drawable.load_bola_branca);
	}

	private boolean isFirstChild()
	{
		// Compares the flipper's visible child index with the first and last index to detect the
		// ends of the wizard.
		return this.mViewFlipper.indexOfChild(this.mViewFlipper.getCurrentView()) == 0;
	}

	private boolean isLastChild()
	{
		return this.mViewFlipper.indexOfChild(this.mViewFlipper.getCurrentView()) == this.mViewFlipper.getChildCount() - 1;
	}

	/**
	 * Keeps the first and last four characters: 4111111111111111 becomes 4111********1111; the
	 * number needs at least four characters.
	 */
	private String getMaskaredCard(String number)
	{
		return number.substring(0, 4).concat("********")
			.concat(number.substring(number.length() - 4));
	}


	/**
	 * Headset jack events. Plugging in while on page 1 fetches and starts the reader the same way
	 * paginate(1) does; unplugging clears the singleton and unregisters the reader.
	 */
	@Override
	public void onPlugged(boolean isPlugged)
	{
		if (isPlugged)
		{
			this.mImageViewHeadset.setImageResource(R.drawable.ic_conectado);

			if (this.mPage == 1)
			{
				this.mCardReader = CardReader.getInstance(this);
				this.mCardReader.setContext(this);
				this.mCardReader.setOnCardReaderListener(this);
				this.mCardReader.register();
				if (this.mCardReader.hasPerfil())
				{
					if (this.mCardReader.isConfigured())
						this.mCardReader.swipe();
					else
						this.mCardReader.configure();
				}

			}
		}
		else
		{
			this.mImageViewHeadset.setImageResource(R.drawable.ic_desconectado);
			if (this.mCardReader != null)
			{
				CardReader.clear();
				this.mCardReader.unregister();
			}
		}
	}


	/**
	 * Swipe callback run on the UI thread. An unknown brand offers a new reading; otherwise the
	 * card goes into mVenda as a non-typed sale, number and expiry are filled and locked, and
	 * focus moves to the CVV, which is always typed.
	 */
	@Override
	public void onSwipe(final CartaoCredito cartao)
	{
		if (mHandler != null)
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Bandeira bandeira = cartao.getBandeira();
					String cardNumber = cartao.getNumero();
					String monthGoodThru = cartao.getMesValidade();
					String yearGoodThru = cartao.getAnoValidade();
					String nameCard = cartao.getTitular();

					// Only the plain CurrencyWatcher gets the brand here; the simulator watcher
					// gets it later in fillInformations.
					if (mTextWatcher instanceof CurrencyWatcher)
					{
						CurrencyWatcher currencyWatcher = (CurrencyWatcher) mTextWatcher;
						currencyWatcher.setBandeira(bandeira);
					}


					if (bandeira == Bandeira.UNKNOWN)
						showAlertInvalidCard(false);

					else
					{
						if (mVenda == null)
						{
							if (mIsComportamental)
								mVenda = new VendaComportamental();
							else
								mVenda = new Venda();
						}

						Cliente cliente = mVenda.getCliente();

						if (cliente == null)
							cliente = new Cliente();

						cliente.setCartaoCredito(cartao);
						mVenda.setCliente(cliente);
						mVenda.setDigitada(false);

						// The field is cleared first, so a null number leaves it empty.
						mEditTextCardNumber.setText("");

						if (cardNumber != null)
							mEditTextCardNumber.setText(cardNumber);

						if (monthGoodThru != null && yearGoodThru != null)
						{
							String validade = monthGoodThru.concat("/").concat(yearGoodThru);
							mEditTextGoodThru.setText(validade);
						}

						// A missing holder or N/D unlocks the name field and asks the user to type
						// the name; otherwise the name is filled and locked.
						if (nameCard == null || nameCard.isEmpty() || nameCard.equals("N/D"))
						{
							cartao.setTitular(null);
							mEditTextTitularCard.setEnabled(true);
							Toast.makeText(PaycardActivity.this,
									"Digite o nome do portador impresso no cart\u00e3o de cr\u00e9dito!",
									Toast.LENGTH_LONG).show();
						} else
						{
							mEditTextTitularCard.setText(nameCard);
							mEditTextTitularCard.setEnabled(false);
						}

						mEditTextCardNumber.setEnabled(false);
						mEditTextGoodThru.setEnabled(false);
						mEditTextCVV.requestFocus();
					}

				}
			});

		}

	}

	/**
	 * For a typed card the alert offers only OK; for a swiped card it offers a new reading, which
	 * restarts the reader the same way paginate does.
	 */
	private void showAlertInvalidCard(boolean isDigitada)
	{

		if (isDigitada)
		{
			View.OnClickListener listenerNegative = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					UtilToast.dismissAlert();
				}
			};

			UtilToast.showAlert(this, R.string.text_attention,
				R.string.text_card_invalid_new_reading,
				R.string.text_ok, listenerNegative);
		}
		else
		{
			View.OnClickListener listenerPositive = new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					UtilToast.dismissAlert();

					if (PaycardActivity.this.mCardReader.hasPerfil())
					{
						if (PaycardActivity.this.mCardReader.isConfigured())
							PaycardActivity.this.mCardReader.swipe();
						else
							PaycardActivity.this.mCardReader.configure();
					}
				}
			};
			View.OnClickListener listenerNegative = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					UtilToast.dismissAlert();
				}
			};

			UtilToast.showAlert(this, R.string.text_attention,
				R.string.text_card_invalid_new_reading,
				R.string.text_new_reading, listenerPositive, R.string.text_no, listenerNegative);
		}
	}

	/**
	 * Receives the delayed broadcast set up by onConnectivityChanged: it dismisses the processing
	 * dialog and shows the lost-connection message with the request id, and confirming sets
	 * RESULT_CLOSE and finishes.
	 */
	private class ConexaoReceiver
		extends BroadcastReceiver
	{
		public static final String ACTION_CONEXAO = "br.com.pellelio.flexpag.ConexaoAction";

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null && intent.getAction().equals(ACTION_CONEXAO))
			{
				try
				{
					if (PaycardActivity.this.mProcessingDialog != null
						&& PaycardActivity.this.mProcessingDialog.isShowing())
						PaycardActivity.this.mProcessingDialog.dismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				View.OnClickListener listener = new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						PaycardActivity.this.setResult(Util.RESULT_CLOSE);
						PaycardActivity.this.finish();
					}
				};
				UtilToast.showAlert(
					context,
					R.string.text_paycard_flexpag,
					UtilString.getText(PaycardActivity.this, R.string.text_paycard_conexaoPerdida)
						+ PaycardActivity.this.mVenda.getRequestId().longValue(), R.string.text_yes,
					listener);
			}
		}
	}

	/**
	 * Acts only while a payment is processing. Losing the connection schedules ACTION_CONEXAO 15
	 * seconds later; regaining it cancels that alarm and, unless a request already failed with a
	 * connection error, asks for the payment status by request id and authorization code.
	 */
	@Override
	public void onConnectivityChanged(final boolean isConnected)
	{
		if (this.mProcessingDialog != null && this.mProcessingDialog.isShowing())
		{
			AlarmManager manager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent();
			intent.setAction(ConexaoReceiver.ACTION_CONEXAO);

			// The same action and request code 0 make this PendingIntent equal to the one already
			// scheduled, so cancel removes the pending alarm.
			PendingIntent pit = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

			if (!isConnected)
			{
				// Report the lost connection if it is not back within 15 seconds
				if (this.mProcessingDialog != null && this.mProcessingDialog.isShowing())
				{
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.SECOND, 15);
					manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pit);
				}
			}
			else
			{
				manager.cancel(pit);
				if (!this.mConnectionLost)
				{
					PaymentStatusRequest requestStatus = (PaymentStatusRequest) RequestFactory
						.getInstance(this).get(RequestType.PAYMENT_STATUS);
					requestStatus.setOnRequestListener(this);

					if (this.mVenda != null)
					{
						if (this.mVenda.getRequestId() != null)
							requestStatus.setRequestId(String.valueOf(this.mVenda.getRequestId().longValue()));
						if (this.mVenda.getComprovante() != null
							&& this.mVenda.getComprovante().getCodigoAutorizacao() != null)
							requestStatus.setAuthorizationCode(this.mVenda.getComprovante()
								.getCodigoAutorizacao());
					}
					// The status answer reaches onRequestFinished or onRequestError like a normal
					// payment.
					requestStatus.doRequest(null);
				}
			}
		}
	}

	@Override
	public void onGeocoderFinished(String address)
	{
		this.mAddress = address;
	}

	/**
	 * Turns a 1-based table position into an installment count and stores that count's installment
	 * fee in the static UtilPlots.TAXA_PARCELADO. Descending example with 12 rows: position 1
	 * gives 12 installments and position 12 gives 1.
	 */
	private void getPlot(TableAdapter adapter, int position)
	{
		if (this.mIsDecrescente)
		{
			int count = adapter.getCount();
			this.mDefinedPlot = (count + 1) - position;
		}
		else
			this.mDefinedPlot = position;

		if (this.mTextWatcher instanceof CurrencyWatcher)
		{
			UtilPlots.TAXA_PARCELADO = ((CurrencyWatcher) this.mTextWatcher)
				.getTaxaParcelado(this.mDefinedPlot);
		}
		else if (this.mTextWatcher instanceof CurrencyWatcherSimulator)
		{
			UtilPlots.TAXA_PARCELADO = ((CurrencyWatcherSimulator) this.mTextWatcher)
				.getTaxaParcelado(this.mDefinedPlot);
		}
	}

	/**
	 * Reverse of getPlot. In descending order it ignores the argument and maps mDefinedPlot back
	 * to its row, so 12 rows and 3 installments give row 10; in ascending order the count itself
	 * is the row.
	 */
	private int getPosition(TableAdapter adapter, int parcela)
	{
		if (this.mIsDecrescente)
		{
			int count = adapter.getCount();
			parcela = (count + 1) - this.mDefinedPlot;
		}
		return parcela;
	}

	/**
	 * Position 0 is the header row, so the table index is position minus 1; in simulator mode the
	 * footer row at the last position is also ignored. The row's cell texts give the
	 * per-installment and total values, and the watcher's suggested value is stored as the tag of
	 * the suggested-value button.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
	{
		this.getPlot(this.mTableAdapter, position);

		if (this.mTextWatcher instanceof CurrencyWatcherSimulator)
		{
			if (position != 0)
			{
				if (position != adapter.getAdapter().getCount() - 1)
				{
					TableAdapter tableAdapter = ((TableAdapter) ((HeaderViewListAdapter) adapter.getAdapter())
						.getWrappedAdapter());
					tableAdapter.setSelected(position - 1);
					tableAdapter.notifyDataSetChanged();

					TextView textViewPlotPrice = (TextView) view
						.findViewById(R.id.tableview_textView_pricePlot);
					TextView textViewTotalPrice = (TextView) view
						.findViewById(R.id.tableview_textView_totalPrice);
					((CurrencyWatcherSimulator) this.mTextWatcher).setParcela(this.mDefinedPlot);
					try
					{
						this.mDefinedPricePlot = numberParseToDouble(textViewPlotPrice
							.getText().toString());
						this.mDefinedTotalPrice = numberParseToDouble(textViewTotalPrice
							.getText().toString());

						double value = numberParseToDouble(this.mEditTextValue.getText().toString());
						((CurrencyWatcherSimulator) this.mTextWatcher).getTaxesValues(value,
							this.mDefinedPlot);

						double valor = numberParseToDouble(this.mTextViewFator.getText().toString());

						Button buttonSugerido = (Button) this.getView(R.id.paycard3_button_sugerido);
						buttonSugerido.setTag(valor);
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		else
		{
			if (position != 0)
			{
				TableAdapter tableAdapter = ((TableAdapter) ((HeaderViewListAdapter) adapter
					.getAdapter()).getWrappedAdapter());
				tableAdapter.setSelected(position - 1);
				tableAdapter.notifyDataSetChanged();

				TextView textViewPlotPrice = (TextView) view
					.findViewById(R.id.tableview_textView_pricePlot);
				TextView textViewTotalPrice = (TextView) view
					.findViewById(R.id.tableview_textView_totalPrice);
				try
				{
					this.mDefinedPricePlot = numberParseToDouble(textViewPlotPrice.getText()
						.toString());
					this.mDefinedTotalPrice = numberParseToDouble(textViewTotalPrice.getText()
						.toString());

					double value = ((CurrencyWatcher) this.mTextWatcher).getTaxesValues(
						this.mDefinedTotalPrice, this.mDefinedPlot);

					Button buttonSugerido = (Button) this.getView(R.id.paycard3_button_sugerido);
					buttonSugerido.setTag(value);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Follows the same navigation rules as the on-screen Back button.
	 */
	@Override
	public void onBackPressed()
	{
		if (!this.isFirstChild())
		{
			if (this.mPage == 1)
			{
				if (!this.mIsSimulator && !this.mIsVendaCartao)
					super.onBackPressed();
				else
				{
					if (this.mGerenciamentoEstoque)
					{
						this.mViewFlipper.showPrevious();
						this.paginate(--this.mPage);
					}
					else
						super.onBackPressed();
				}
			}
			else
			{
				this.mViewFlipper.showPrevious();
				this.paginate(--this.mPage);
			}
		}
		else
			super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		this.getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Each menu item opens its screen; the event is still passed on to the superclass.
		Intent intent = new Intent();
		switch (item.getItemId())
		{
			case R.id.support:
				intent.setClass(this, SupportActivity.class);
				this.startActivity(intent);
				break;

			case R.id.about:
				intent.setClass(this, AboutActivity.class);
				this.startActivity(intent);
				break;

			case R.id.faq:
				intent.setClass(this, FaqActivity.class);
				this.startActivity(intent);
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * RESULT_CLOSE from any child screen closes this wizard as well. OK results are handled for
	 * the contact picker, the camera scan and the stock cart (9850); request 9000 hands the
	 * success screen's result back to the caller; other results carrying a data bitmap show it as
	 * a photo.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Util.RESULT_CLOSE)
			this.finish();
		else
		{
			if (resultCode == Activity.RESULT_OK)
			{
				switch (requestCode)
				{
					case CONTACT_PICKER_RESULT:
						this.mEditTextPhone.setText("");
						String phone = "";
						Uri result = null;
						Cursor cursor = null;
						try
						{
							result = data.getData();
							// The contact id is the last path segment of the picked URI; only the
							// first phone row is used, with spaces, dashes, parentheses and plus
							// signs removed.
							String id = result.getLastPathSegment();
							cursor = this.getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								"contact_id=?", new String[] { id }, null);

							if (cursor.getCount() > 0)
							{
								int phoneIdx = cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
								if (cursor.moveToFirst())
									phone = cursor.getString(phoneIdx).replaceAll("[ \\-\\(\\)+]", "");

								this.mButtonContacts.setVisibility(View.VISIBLE);
								this.mButtonContactsAdd.setVisibility(View.GONE);
							}
							else
								UtilToast.showAlert(this, R.string.text_paycard_contatoNaoPossuiNumeroRegistrado);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							// The finally block writes the phone even after an error, leaving the
							// field empty when nothing was read.
							if (cursor != null)
								cursor.close();
							this.mEditTextPhone.setText(phone);
						}
						break;
					case IntentIntegrator.REQUEST_CODE:
						IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode,
							resultCode, data);
						if (scanResult != null)
						{
							this.capturaProdutoForCamera(scanResult);
						}
						break;
					// The cart map returned by the cart screen replaces mProdutos, the list is
					// drawn again and the returned total shown; the discount text is formatted
					// again, or set to zero when it cannot be parsed.
					case 9850:
						@SuppressWarnings("unchecked")
						HashMap<Integer, Produto> mHashProdutos = (HashMap<Integer, Produto>) data
							.getSerializableExtra("produtos");
						this.mValorFinalCarrinhoProdutos = (Double) data
							.getSerializableExtra("valorVenda");
						this.mProdutos.clear();
						this.mProdutos = mHashProdutos;

						this.getExpandableCarrinhoEstoqueProdutos(null);

						try
						{
							this.mTextViewValorTotal.setText(currencyFormatToDouble(this.mValorFinalCarrinhoProdutos));
							this.mTextViewValorDaCompra
								.setText(currencyFormatToDouble(this.mValorFinalCarrinhoProdutos));
							this.mValorDescontoPaycard1.setText(currencyFormatToDouble(numberParseToDouble(this.mValorDescontoPaycard1
								.getText().toString())));
						}
						catch (ParseException e)
						{
							this.mValorDescontoPaycard1.setText(currencyFormatToDouble(0D));
						}

						break;

					default:
						break;
				}
			}
			else
				Log.w("FlexPag", "Warning: activity result not ok");

			// 9000: SuccessPaymentActivity started for a payment received by intent
			if (requestCode == 9000)
			{
				this.setResult(resultCode, data);
				finish();
			}
			else if (data != null)
			{
				Bundle bundle = data.getExtras();
				if (bundle != null && bundle.containsKey("data"))
				{
					this.mBitmap = (Bitmap) bundle.get("data");
					ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
					this.mBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOS);

					if (this.mImageViewPhoto != null)
					{
						int height = this.mImageViewPhoto.getHeight();
						int width = this.mImageViewPhoto.getWidth();
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
						this.mImageViewPhoto.setImageBitmap(this.mBitmap);
						this.mImageViewPhoto.setLayoutParams(params);
					}
				}
			}
		}
	}

	/**
	 * After each scan, found or not, the camera scanner is started again for the next item.
	 */
	private void capturaProdutoForCamera(IntentResult result)
	{
		Produto p = this.getProdutoFromDAO(result.getContents());
		if (p != null)
		{
			this.produtoIsValido(p);
		}
		else
			Toast.makeText(this, R.string.text_payCard_produtoNaoCadastrado, Toast.LENGTH_SHORT).show();
		this.getCodeBar();
	}

	/**
	 * Adds one unit when the stock quantity and the price are both positive; a quantity that
	 * cannot be parsed counts as 0 and is reported as out of stock.
	 */
	public void produtoIsValido(Produto p)
	{
		int quantidade = 0;
		double valor = 0D;
		try
		{
			quantidade = Integer.parseInt(p.getQuantidade());
			valor = p.getValor();
		}
		catch (Exception e)
		{
		}
		if (quantidade <= 0)
			Toast.makeText(this, "O produto esta sem estoque !", Toast.LENGTH_SHORT).show();
		else if (valor <= 0D)
			Toast.makeText(this, "O produto esta com valor de venda incorreto", Toast.LENGTH_SHORT).show();
		else
			this.includeProduto(p, 1);
	}

	/**
	 * Looks up the trimmed code, then opens the reader dialog again for the next item.
	 */
	private void capturaProdutoForLeitor(String result)
	{
		Produto p = this.getProdutoFromDAO(result.trim());
		if (p != null)
			this.produtoIsValido(p);
		else
			Toast.makeText(this, R.string.text_payCard_produtoNaoCadastrado, Toast.LENGTH_SHORT).show();
		this.doReadsCodBarToLeitor();
	}

	/**
	 * Quantity editor for a cart product: the + and - buttons keep the value between 0 and the
	 * stock quantity. OK with a positive value removes the old entry and adds the product again
	 * through includeProduto, which checks stock again; OK with 0 leaves the cart unchanged.
	 */
	protected void doInsertProdutoForBarCode(final Produto produto)
	{
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_editar_produto_carrinho, null);

		TextView textViewProduto = (TextView) view
			.findViewById(R.id.editarProdutoCarrinho_textView_txtProduto);
		TextView textViewDesc = (TextView) view
			.findViewById(R.id.editarProdutoCarrinho_textView_txtDescricao);
		TextView textViewFab = (TextView) view
			.findViewById(R.id.editarProdutoCarrinho_textView_txtFabricante);
		TextView textViewCod = (TextView) view
			.findViewById(R.id.editarProdutoCarrinho_textView_txtCodigo);
		TextView textViewQtd = (TextView) view
			.findViewById(R.id.editarProdutoCarrinho_textView_txtQuantidade);
		TextView textViewEstMin = (TextView) view
			.findViewById(R.id.editarProdutoCarrinho_textView_txtEstoqueMinimo);
		TextView textViewValor = (TextView) view
			.findViewById(R.id.editarProdutoCarrinho_textView_txtValor);

		textViewProduto.setText(produto.getProduto());
		textViewDesc.setText(produto.getDescricao());
		textViewFab.setText(produto.getFabricante());
		textViewCod.setText(produto.getCodigo());
		textViewQtd.setText(produto.getQuantidade());
		textViewEstMin.setText(produto.getEstoqueMinimo());
		textViewValor.setText(currencyFormatToDouble(produto.getValor()));
		final EditText editText = (EditText) view.findViewById(R.id.editTextQntProduto);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);

		editText.setText(String.valueOf(produto.getQtSelecionada()));
		editText.setFocusable(true);
		editText.setClickable(true);
		editText.setEnabled(true);

		Button btnAdd = (Button) view.findViewById(R.id.imageButton1);
		Button btnDel = (Button) view.findViewById(R.id.imageButton2);
		btnAdd.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int valorCrescente = 0;
				try
				{
					valorCrescente = Integer.parseInt(editText.getText().toString());
				}
				catch (NumberFormatException e)
				{
				}
				if (valorCrescente < Integer.parseInt(produto.getQuantidade()))
					editText.setText(String.valueOf(valorCrescente + 1));
			}

		});
		btnDel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int valorDecrescente = 0;
				try
				{
					valorDecrescente = Integer.parseInt(editText.getText().toString());
				}
				catch (NumberFormatException e)
				{
				}
				if (valorDecrescente > 0)
					editText.setText(String.valueOf(valorDecrescente - 1));
			}
		});
		Button buttonExibir = (Button) view.findViewById(R.id.editarProdutoCarrinho_button_exibir);
		buttonExibir.setVisibility(View.INVISIBLE);

		Button btnPositive = (Button) view.findViewById(R.id.editarProdutoCarrinho_button_ok);
		Button btnNegative = (Button) view.findViewById(R.id.editarProdutoCarrinho_button_cancelar);

		btnPositive.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PaycardActivity.this.mDialog.dismiss();

				int quantidade = 0;
				try
				{
					quantidade = Integer.parseInt(editText.getText().toString());
				}
				catch (NumberFormatException e)
				{
				}
				if (quantidade > 0)
				{
					int key = Integer.parseInt(produto.getId());
					if (PaycardActivity.this.mProdutos.containsKey(key))
						PaycardActivity.this.mProdutos.remove(key);

					PaycardActivity.this.includeProduto(produto, quantidade);
				}
			}
		});
		btnNegative.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PaycardActivity.this.mDialog.dismiss();
			}
		});
		// mDialog is shared by all product dialogs, so the newest dialog replaces the reference
		// the buttons dismiss.
		this.mDialog = new Dialog(this, R.style.MyStyleDialog);
		this.mDialog.setContentView(view);
		this.mDialog.show();
	}

	/**
	 * Adds the quantity only when isQuantidadeValida allows it, then draws the cart again;
	 * otherwise a toast reports the quantity as not allowed.
	 */
	protected void includeProduto(Produto produto, int quantidade)
	{
		if (this.isQuantidadeValida(produto, quantidade))
		{
			this.atualizaHashProdutos(produto, quantidade, true);
			this.getExpandableCarrinhoEstoqueProdutos(null);
			UtilToast.dismissAlert();
		}
		else
			Toast.makeText(this, R.string.text_payCard_quantidadeNaoPermitida, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Asks how to add a product: a barcode reader typing into a field, a camera scan, or a loose
	 * product without stock.
	 */
	protected void doWatsReadsCodBar()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_wats_reads_cod_bar, null);

		Button buttonLeitor = (Button) view.findViewById(R.id.watsReadsCodBar_button_Leitor);
		Button buttonCamera = (Button) view.findViewById(R.id.watsReadsCodBar_button_Camera);
		Button buttonAvulso = (Button) view.findViewById(R.id.watsReadsCodBar_button_Avulso);

		buttonLeitor.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PaycardActivity.this.mDialog.dismiss();
				PaycardActivity.this.mTipoLeitura = 0;
				PaycardActivity.this.doReadsCodBarToLeitor();
			}
		});
		buttonCamera.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PaycardActivity.this.mDialog.dismiss();
				PaycardActivity.this.mTipoLeitura = 1;
				PaycardActivity.this.getCodeBar();
			}
		});
		buttonAvulso.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PaycardActivity.this.mDialog.dismiss();
				PaycardActivity.this.mTipoLeitura = 2;
				PaycardActivity.this.getProdutoAvulso();
			}
		});
		this.mDialog = new Dialog(this, R.style.MyStyleDialog);
		this.mDialog.setContentView(view);
		this.mDialog.show();
	}

	/**
	 * Dialog for a loose product; the two watchers keep the total in step when either the unit
	 * price or the quantity changes.
	 */
	protected void getProdutoAvulso()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_incluir_produto_avulso, null);

		Button buttonCencelar = (Button) view.findViewById(R.id.incluiProdutoAvulso_button_back);
		Button buttonIncluir = (Button) view.findViewById(R.id.incluiProdutoAvulso_button_send);

		final EditText editTextNomeProduto = (EditText) view
			.findViewById(R.id.incluiProdutoAvulso_editText_nomeProduto);
		final EditText editTextValorUnitario = (EditText) view
			.findViewById(R.id.incluiProdutoAvulso_editText_ValorUnitario);
		final EditText editTextQuantidade = (EditText) view
			.findViewById(R.id.incluiProdutoAvulso_editText_quantidade);
		final TextView editTextValor = (TextView) view
			.findViewById(R.id.incluiProdutoAvulso_textView_Total);

		CurrencyWatcherMoneyProdutoAvulso watcherUnitario = new CurrencyWatcherMoneyProdutoAvulso(this,
			editTextValorUnitario, editTextQuantidade, editTextValor, false);
		editTextValorUnitario.addTextChangedListener(watcherUnitario);

		CurrencyWatcherMoneyProdutoAvulso watcherQuantidade = new CurrencyWatcherMoneyProdutoAvulso(this,
			editTextValorUnitario, editTextQuantidade, editTextValor, true);
		editTextQuantidade.addTextChangedListener(watcherQuantidade);

		buttonCencelar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PaycardActivity.this.mDialog.dismiss();
			}
		});

		buttonIncluir.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String produto = editTextNomeProduto.getText().toString();
				String quantidade = editTextQuantidade.getText().toString();
				String valor = editTextValorUnitario.getText().toString();
				String valorTotal = editTextValor.getText().toString();

				// Include needs all four texts non-empty; it builds a Produto with the next
				// negative id and opens the dialog again for another item.
				if (!produto.equals("") && !quantidade.equals("") && !valor.equals("")
					&& !valorTotal.equals(""))
				{
					PaycardActivity.this.mDialog.dismiss();
					Produto p = new Produto();
					p.setId(PaycardActivity.this.nextIndexProdutoAvulso());
					p.setProduto(produto);
					p.setQtSelecionada(Integer.parseInt(quantidade));
					p.setCodigo("");
					p.setDescricao("Produto Avulso sem estoque");
					p.setEstoqueMinimo("0");
					p.setFabricante("");
					p.setFoto("");
					p.setUnidade("XX");
					p.setValidade(new SimpleDateFormat("dd/MM/yy")
						.format(Calendar.getInstance().getTime()));

					p.setValorCompra(0D);
					// Stock quantity 0 is fine here because includeProdutoAvulso adds loose
					// products without the stock check.
					p.setQuantidade("0");
					try
					{
						p.setValor(numberParseToDouble(valor));
					}
					catch (ParseException e)
					{
						p.setValor(0D);
					}
					PaycardActivity.this.includeProdutoAvulso(p, Integer.parseInt(quantidade));
				}
				else
					Toast.makeText(PaycardActivity.this, "Digite os dados corretamente",
						Toast.LENGTH_LONG).show();
			}
		});
		this.mDialog = new Dialog(this, R.style.MyStyleDialog);
		this.mDialog.setContentView(view);
		this.mDialog.show();
	}

	/**
	 * The first loose product gets -1 and later ones get Util.obterProximoIdAvulso of the current
	 * keys; negative ids mark loose items in the cart dialogs.
	 */
	private String nextIndexProdutoAvulso()
	{
		Set<Integer> chaves = this.mProdutos.keySet();
		if (chaves == null || chaves.size() <= 0)
			return new String("-1");
		else
			return String.valueOf(Util.obterProximoIdAvulso(chaves));
	}

	private void includeProdutoAvulso(Produto produto, int quantidade)
	{
		this.atualizaHashProdutos(produto, quantidade, true);
		this.getExpandableCarrinhoEstoqueProdutos(null);
		this.getProdutoAvulso();
	}

	/**
	 * Dialog whose field receives the reader's input; an Enter key-down closes it and looks up the
	 * code, and returning false lets the field handle the key as usual.
	 */
	protected void doReadsCodBarToLeitor()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_reads_cod_bar_to_leitor, null);

		Button buttonCencelar = (Button) view.findViewById(R.id.readsCodBar_button);
		final EditText editTextCodBar = (EditText) view
			.findViewById(R.id.readsCodBar_editText_cod_bar);
		editTextCodBar.requestFocus();
		editTextCodBar.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{

				if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				{
					try
					{
						PaycardActivity.this.mDialog.dismiss();

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					PaycardActivity.this.capturaProdutoForLeitor(String.valueOf(editTextCodBar.getText()));
				}

				return false;
			}
		});
		buttonCencelar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PaycardActivity.this.mDialog.dismiss();
			}
		});
		this.mDialog = new Dialog(this, R.style.MyStyleDialog);
		this.mDialog.setContentView(view);
		this.mDialog.show();
	}

	/**
	 * Rejects a quantity of zero or less, more than the product's stock, or, when the product is
	 * already in the cart, a new total over the stored stock. Example: stock 5 with 3 in the cart
	 * lets 2 more through and rejects 3.
	 */
	private boolean isQuantidadeValida(Produto p, int quantidade)
	{
		boolean resultado = true;
		boolean pre = true;
		if (this.mProdutos.containsKey(Integer.parseInt(p.id)))
		{
			if (this.mProdutos.get(Integer.parseInt(p.id)).getQtSelecionada() + quantidade <= Integer
				.parseInt(this.mProdutos.get(Integer.parseInt(p.id)).getQuantidade()))
				pre = true;
			else
				pre = false;
		}
		if ((quantidade <= 0) || (quantidade > Integer.parseInt(p.getQuantidade()) || pre == false))
			resultado = false;

		return resultado;
	}

	/**
	 * Adds the quantity to the product's entry or creates it, sums price times selected quantity
	 * over all entries, and shows the sum in the purchase and total views; with increment false
	 * the product's share is taken off and its entry removed. Example: A at 10.00 x2 and B at 5.00
	 * x1 give 25.00.
	 */
	private void atualizaHashProdutos(Produto p, int quantidade, boolean increment)
	{
		int qtNova = 0;
		if (this.mProdutos.containsKey(Integer.parseInt(p.id)))
		{
			qtNova = this.mProdutos.get(Integer.parseInt(p.id)).getQtSelecionada() + quantidade;
			this.mProdutos.remove(Integer.parseInt(p.id));
			p.setQtSelecionada(qtNova);
			this.mProdutos.put(Integer.parseInt(p.id), p);
		}
		else
		{
			p.setQtSelecionada(quantidade);
			this.mProdutos.put(Integer.parseInt(p.id), p);
		}

		double valorTotalCauculado = 0;

		Set<Integer> chaves = this.mProdutos.keySet();
		for (Integer chave : chaves)
		{
			if (chave != null)
			{
				valorTotalCauculado += this.mProdutos.get(chave).getValor()
					* this.mProdutos.get(chave).getQtSelecionada();
			}
		}

		if (!increment)
		{
			valorTotalCauculado -= p.getValor() * p.getQtSelecionada();
			this.mProdutos.remove(Integer.parseInt(p.id));
		}

		this.mTextViewValorDaCompra.setText(currencyFormatToDouble(valorTotalCauculado));
		try
		{
			this.mTextViewValorTotal.setText(currencyFormatToDouble(valorTotalCauculado));
			// Setting the discount text again fires its watcher; when it cannot be parsed the
			// discount is set to zero.
			this.mValorDescontoPaycard1.setText(currencyFormatToDouble(numberParseToDouble(this.mValorDescontoPaycard1
				.getText().toString())));
		}
		catch (ParseException e)
		{
			this.mTextViewValorTotal.setText(currencyFormatToDouble(valorTotalCauculado));
			this.mValorDescontoPaycard1.setText(currencyFormatToDouble(0D));
		}
	}

	/**
	 * Callback from the cart adapter with the updated product map.
	 */
	public interface OnProdutoAdicionadoListener
	{
		public void onAdicionado(HashMap<Integer, Produto> mProdutos);
	}


	/**
	 * The server's sale replaces mVenda and is stored as a receipt. An approved fee or membership
	 * payment updates the seller's debt record. The success screen then opens: for intent payments
	 * as request 9000 so the result returns to the caller, otherwise in place of this activity.
	 */
	@Override
	public void onRequestFinished(Venda data)
	{
		if (this.mProcessingDialog != null && this.mProcessingDialog.isShowing())
			this.mProcessingDialog.dismiss();

		this.mVenda = data;
		DAO<Venda> daoVenda = (DAO<Venda>) DAOFactory.getInstance(this).getFactory(DAOFactory.DAO_RECEIPT);
		daoVenda.insertInto(this.mVenda);

		Pendencia pendencia = this.mSeller.getPendencia();
		if (pendencia != null)
		{
			Comprovante comprovante = data.getComprovante();
			if (comprovante != null && comprovante.isAprovado())
			{
				if (this.mIsMensalidade)
					pendencia.setSaldoNegativo(0D);
				else if (this.mIsMMN)
					pendencia.setMMNQuitado(true);

				// The debt record is removed only when the negative balance is zero and the
				// membership is paid.
				if (pendencia.getSaldoNegativo() == 0D && pendencia.isMMNQuitado())
					this.mSeller.setPendencia(null);
			}
		}

		String phone = this.mEditTextPhone.getText().toString().replaceAll("[-]", "").replaceAll("[\\(]", "")
			.replaceAll("[\\)]", "").replaceAll(" ", "");
		Intent intent = new Intent(this, SuccessPaymentActivity.class);
		intent.putExtra("extra_venda", data);
		intent.putExtra("CELULAR_CLIENTE", phone);

		if (this.mIsPaymentByIntent)
		{
			intent.putExtra("extra_cartaoCredito", true);
			this.startActivityForResult(intent, 9000);
		}
		else
		{
			this.startActivity(intent);
			this.finish();

			// For card sales with stock management the product list is fetched after finish(); the
			// products are inserted or updated on a background thread holding the DAOFactory class
			// lock, and errors are ignored.
			if (this.mIsVendaCartao && this.mGerenciamentoEstoque)
			{
				RequestFactory requestFactory = RequestFactory.getInstance(this);
				Request<Produto, List<Produto>> requestProdutos = requestFactory
					.get(RequestType.PRODUTO_LIST);
				requestProdutos.setOnRequestListener(new OnRequestListener<List<Produto>>()
				{
					@Override
					public void onRequestFinished(final List<Produto> data)
					{
						new Thread()
						{
							@SuppressWarnings("unchecked")
							@Override
							public void run()
							{
								DAO<Produto> dao = (DAO<Produto>) DAOFactory.getInstance(
									PaycardActivity.this).getFactory(DAOFactory.DAO_PRODUTOS);

								synchronized (DAOFactory.class)
								{
									for (Produto p : data)
									{
										if (dao.existAt(p))
											dao.updateAt(p);
										else
											dao.insertInto(p);
									}
								}
							}
						}.start();

					}

					@Override
					public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e)
					{
					}
				});
				requestProdutos.doRequest(null);
			}
		}
	}

	/**
	 * The current sale is stored as a receipt even on failure. Error ids -1 and -2 set
	 * mConnectionLost and show the lost-connection message with the request id, closing with
	 * RESULT_CLOSE; any other error opens the confirmation screen with the error.
	 */
	@Override
	public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e)
	{
		try
		{
			if (this.mProcessingDialog != null && this.mProcessingDialog.isShowing())
				this.mProcessingDialog.dismiss();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		DAO<Venda> daoVenda = (DAO<Venda>) DAOFactory.getInstance(this).getFactory(DAOFactory.DAO_RECEIPT);
		daoVenda.insertInto(this.mVenda);

		switch (e.getErrorId())
		{
			case -1:
			case -2:
				this.mConnectionLost = true;
				View.OnClickListener listener = new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						UtilToast.dismissAlert();
						PaycardActivity.this.setResult(Util.RESULT_CLOSE);
						PaycardActivity.this.finish();
					}
				};
				UtilToast.showAlert(this, R.string.text_attention, UtilString.getText(this, R.string.text_paycard_conexaoPerdida)
			        + this.mVenda.getRequestId().longValue(),R.string.text_ok, listener);
				break;
			default:
				Intent intent = new Intent(this, ConfirmationActivity.class);
				intent.putExtra("extra_error", e);
				this.startActivity(intent);
				this.finish();
				break;
		}
	}



	/**
	 * The reader reports manual entry: on the UI thread the card number and expiry are cleared and
	 * unlocked, and the reader is unregistered.
	 */
	@Override
	public void onManual()
	{
		if (this.mHandler != null)
		{
			this.mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					PaycardActivity.this.mEditTextCardNumber.setText("");
					PaycardActivity.this.mEditTextGoodThru.setText("");

					PaycardActivity.this.mEditTextCardNumber.setEnabled(true);
					PaycardActivity.this.mEditTextGoodThru.setEnabled(true);

					CardReader.getInstance(PaycardActivity.this).unregister();

				}
			});

		}

	}

	/**
	 * Age spinner callback; it is ignored until the first touch so the spinner's automatic initial
	 * selection does not count as a choice.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
	{
		if (!this.mIsFirstTimeFaixaEtaria)
			this.mFaixaEtaria = this.mFaixasEtariasSend[position];
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter)
	{
	}

	/**
	 * Swaps the custom radio images so only the checked option shows the on image; unchecked
	 * events are ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (buttonView.getId() == R.id.paycard4_radioButton_comportamenalMasculino && isChecked)
		{
			this.mRadioButtonComportamentalMasc.setChecked(true);
			this.mRadioButtonComportamentalMasc.setButtonDrawable(R.drawable.radio_button_on);
			this.mRadioButtonComportamentalFem.setButtonDrawable(R.drawable.radio_button);
		}
		else if (buttonView.getId() == R.id.paycard4_radioButton_comportamenalFeminino && isChecked)
		{
			this.mRadioButtonComportamentalFem.setChecked(true);
			this.mRadioButtonComportamentalMasc.setButtonDrawable(R.drawable.radio_button);
			this.mRadioButtonComportamentalFem.setButtonDrawable(R.drawable.radio_button_on);
		}
	}

	/**
	 * For a positive fee or membership amount: forces client-paid interest, swaps in a
	 * CurrencyWatcher in fee mode without the simulator footer, and locks amount, description and
	 * phone, using the terminal's first registered phone. An amount of zero or less leaves the
	 * form editable.
	 */
	private void tratamentoPagamentoMMN()
	{
		if (this.mValorPagamentoMmnOrMensalidade > 0
			&& this.mDescricaoMmnOrMensalidade != null)
		{
			this.checked_store_client = CLIENT;
			this.mEditTextValue.removeTextChangedListener(this.mTextWatcher);

			this.mListViewPrice.removeFooterView(this.mFooterView);
			this.mTextWatcher = new CurrencyWatcher(this.mEditTextValue, this.mTableAdapter,
				this.mListViewPrice, this.checked_store_client, this.mSharedPreferences);

			((CurrencyWatcher) this.mTextWatcher).setMensalidadeMMN(true);
			this.mEditTextValue.addTextChangedListener(this.mTextWatcher);

			// Same one-decimal padding as for recharges, so 150.5 becomes 150.50.
			String valorTotal = String.valueOf(this.mValorPagamentoMmnOrMensalidade);
			int index = valorTotal.indexOf(".");
			if (index > 0 && index == (valorTotal.length() - 2))
				valorTotal += "0";

			this.mEditTextValue.setText(valorTotal);
			this.mEditTextValue.setEnabled(false);

			this.mEditTextDescription.setText(this.mDescricaoMmnOrMensalidade);
			this.mEditTextDescription.setEnabled(false);

			Maquineta maquineta = this.mSeller.getMaquineta();

			Celular celular = maquineta.getCelulares().get(0);
			String ddd = celular.getDDD();
			String numero = celular.getTelefone();
			String telefone = ddd + numero;

			this.mEditTextPhone.setText(telefone);
			this.mEditTextPhone.setEnabled(false);
		}
	}

	/**
	 * Copies the cart total text into the amount field and locks it, only when the cart page was
	 * in use; a zero is appended only when a dot sits one place from the end.
	 */
	private void tratamentoPagamentoVendaPorEstoque()
	{
		if (this.mTextViewValorTotal.getText() != null && this.mGerenciamentoEstoque)
		{
			if (this.mIsVendaCartao || this.mIsSimulator)
			{
				String valorTotal = String.valueOf(this.mTextViewValorTotal.getText());
				int index = valorTotal.indexOf(".");
				if (index > 0 && index == (valorTotal.length() - 2))
					valorTotal += "0";
				this.mEditTextValue.setText(valorTotal);
				this.mEditTextValue.setEnabled(false);
			}
		}
	}

	/**
	 * Builds the buyer-document dialog with a CPF field and a CNPJ field shown by a checkbox. OK
	 * runs cpfMethod, which moves to page 3 when the input is valid, then clears and closes the
	 * dialog in any case; Cancel only clears and closes, staying on page 2.
	 */
	private void showDialogCPF()
	{
		final Dialog dialogView = new Dialog(this, R.style.MyStyleDialog);
		dialogView.setContentView(R.layout.dialog_cpf);
		this.mIsCnpj = false;

		Button buttonDialogOk = (Button) dialogView.findViewById(R.id.cpf_button_confirm);
		Button buttonDialogCancel = (Button) dialogView.findViewById(R.id.cpf_button_back);

		this.mEditTextDailogCNPJ = (EditText) dialogView.findViewById(R.id.cpf_editText_CNPJ);
		this.mEditTextDialogCPF = (EditText) dialogView.findViewById(R.id.cpf_editText_CPF);

		this.mEditTextDialogCPF.addTextChangedListener(new CpfWatcher(this.mEditTextDialogCPF));
		this.mEditTextDailogCNPJ.addTextChangedListener(new CnpjWatcher(this.mEditTextDailogCNPJ));

		final CheckboxPadding checkbox = (CheckboxPadding) dialogView
			.findViewById(R.id.cpf_checkBox_CNPJ);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					checkbox.setButtonDrawable(R.drawable.checkbox_login_on);
					PaycardActivity.this.mEditTextDailogCNPJ.setVisibility(View.VISIBLE);
					PaycardActivity.this.mEditTextDailogCNPJ.setText("");
					PaycardActivity.this.mIsCnpj = true;
				}
				else
				{
					checkbox.setButtonDrawable(R.drawable.checkbox_login);
					PaycardActivity.this.mEditTextDailogCNPJ.setVisibility(View.GONE);
					PaycardActivity.this.mEditTextDailogCNPJ.setText("");
					PaycardActivity.this.mIsCnpj = false;
				}
			}
		});
		// Fills the CPF box from the launch bundle, which may also hold a CNPJ passed as
		// extra_cnpjPortador.
		if (this.mCpf != null)
			this.mEditTextDialogCPF.setText(this.mCpf);

		buttonDialogOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PaycardActivity.this.cpfMethod();
				PaycardActivity.this.mEditTextDialogCPF.setText("");
				PaycardActivity.this.mEditTextDailogCNPJ.setText("");

				if (dialogView != null && dialogView.isShowing())
					dialogView.dismiss();
			}
		});

		buttonDialogCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PaycardActivity.this.mEditTextDialogCPF.setText("");
				PaycardActivity.this.mEditTextDailogCNPJ.setText("");

				if (dialogView != null && dialogView.isShowing())
					dialogView.dismiss();
			}
		});

		// With an 11-character stored document the CPF is filled and cpfMethod runs 250 ms later
		// without the dialog; a 14-character one fills the CNPJ field, also without showing the
		// dialog; otherwise the dialog opens.
		if (this.mCpforCnpjCarteira != null && this.mCpforCnpjCarteira.length() == 11)
		{
			this.mEditTextDialogCPF.setText(this.mCpforCnpjCarteira);

			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					PaycardActivity.this.cpfMethod();
				}
			}, 250);
		}
		else if (this.mCpforCnpjCarteira != null && this.mCpforCnpjCarteira.length() == 14)
		{
			this.mEditTextDailogCNPJ.setText(this.mCpforCnpjCarteira);
		}
		else
			dialogView.show();
	}
	
	/**
	 * Checks the dialog's documents and attaches them to the sale's client. With the CNPJ box
	 * checked both CPF and CNPJ must be valid and are stored CNPJ first; otherwise only the CPF is
	 * needed. On success the Continue label becomes the confirm text and the wizard moves to page
	 * 3; on failure a toast asks for correct input.
	 */
	public void cpfMethod()
	{

		String cpf = this.mEditTextDialogCPF.getText().toString();
		String cnpj = this.mEditTextDailogCNPJ.getText().toString();

		if (this.mIsCnpj)
		{
			if (Util.isValidCPF(cpf) && Util.isValidCNPJ(cnpj))
			{
				if (this.mImageViewHeadset.isShown())
					this.mImageViewHeadset.setVisibility(View.GONE);

				this.mButtonNext.setText(UtilString.getText(this, R.string.text_conffirm));

				Documento documento = new Documento();
				documento.setNumero(cnpj);
				documento.setTipo(DocumentoTipo.CNPJ);

				Documento documento1 = new Documento();
				documento1.setNumero(cpf);
				documento1.setTipo(DocumentoTipo.CPF);

				List<Documento> documentos = new ArrayList<Documento>();
				documentos.add(documento);
				documentos.add(documento1);

				Cliente cliente = this.mVenda.getCliente();
				cliente.setDocumentos(documentos);

				this.mEditTextDialogCPF.setText("");
				this.mEditTextDailogCNPJ.setText("");

				this.mViewFlipper.showNext();
				this.paginate(++this.mPage);
			}
			else
				UtilToast.showToast(getBaseContext(),
					R.string.Preenchar_os_campos_corretamente);

		}
		else
		{
			if (Util.isValidCPF(cpf))
			{
				if (this.mImageViewHeadset.isShown())
					this.mImageViewHeadset.setVisibility(View.GONE);

				this.mButtonNext.setText(UtilString.getText(this, R.string.text_conffirm));
				Documento documento = new Documento();
				documento.setNumero(cpf);
				documento.setTipo(DocumentoTipo.CPF);

				List<Documento> documentos = new ArrayList<Documento>();
				documentos.add(documento);

				Cliente cliente = this.mVenda.getCliente();
				cliente.setDocumentos(documentos);

				this.mViewFlipper.showNext();
				this.paginate(++this.mPage);
			}
			else
				UtilToast.showToast(getBaseContext(),
					R.string.Preenchar_os_campos_corretamente);
		}

	}
}
