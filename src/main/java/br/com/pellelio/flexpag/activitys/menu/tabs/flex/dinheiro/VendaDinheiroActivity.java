/*
 * A cash sale is taken in three steps held in a ViewFlipper: entering products, entering payment
 * (discount, amount received and optional customer profile), and a confirmation list, with the
 * back and continue buttons moving mPage between 0, 1 and 2. Page 0 has two forms chosen by a
 * stored stock-management flag: products typed by hand into mArrayProduto, or a cart of stock
 * products keyed by id in mProdutos, filled by barcode reader, camera scan, a loose-product dialog
 * or a separate cart activity. Leaving page 1 fills a Venda, or a VendaComportamental carrying the
 * profile answers, from amounts parsed back out of the formatted text views. Page 2 sends it as a
 * PAYMENT_MONEY request; on success a sound plays, the confirmation activity opens and, in stock
 * mode, the local product table is refreshed from the server. The page-1 totals are written
 * through the Notifier and the text watchers rather than computed in this class, and a geocode
 * thread supplies an address fallback.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.dinheiro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import br.com.pellelio.api.models.classes.Cliente;
import br.com.pellelio.api.models.classes.Dinheiro;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Localidade;
import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.classes.VendaComportamental;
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
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.normal.PaycardActivity;
import br.com.pellelio.flexpag.models.adapters.AdapterProductMoney;
import br.com.pellelio.flexpag.models.adapters.ExpandableCarrinhoProdutosEstoquePayCard;
import br.com.pellelio.flexpag.models.classes.ProductMoney;
import br.com.pellelio.flexpag.models.dao.DAO;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.geolocation.Geolocation;
import br.com.pellelio.flexpag.models.threads.GeocodeThread;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.models.watchers.CurrencyWatcherMoney;
import br.com.pellelio.flexpag.models.watchers.CurrencyWatcherMoneyProdutoAvulso;
import br.com.pellelio.flexpag.models.watchers.EnumVendaDinheiro;
import br.com.pellelio.flexpag.models.watchers.Notifier;
import br.com.pellelio.flexpag.models.watchers.RecebidoWatcher;
import br.com.pellelio.flexpag.utils.Util;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;
import br.com.pellelio.flexpag.utils.integrator.IntentIntegrator;
import br.com.pellelio.flexpag.utils.integrator.IntentResult;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The activity is its own listener for clicks, the payment request, the geocoder, the sex radio
 * buttons and the age-range spinner; the hair, ethnicity and profile spinners use anonymous
 * listeners instead.
 */
public class VendaDinheiroActivity extends Activity implements View.OnClickListener, OnRequestListener<Venda>, GeocodeThread.OnGeocoderListener,
        CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Preference key that turns on the customer-profile section of page 1; when it is true,
     * continuing from page 0 creates a VendaComportamental instead of a plain Venda.
     */
    private static final String KEY_COMPORTAMENTAL = "vendaComportamental";

    /**
     * All flags read by this screen live in this one private preferences file.
     */
    private static final String SHARED_PREFERENCES_NAME = "MySharedPreferences";

    /**
     * Preference key for stock-management mode, read once in onCreate; it picks the page-0 layout
     * and decides whether the sale carries a product list.
     */
    private static final String KEY_GERENCIAMENTO_ESTOQUE = "sharedPreferences_gerenciamentoEstoque";

    /**
     * Sex codes stored in mSexo; when the sex field is disabled, 0 is sent instead of either code.
     */
    private static final int MASCULINO = 1;

    private static final int FEMININO = 2;

    // DIALOG

    protected Dialog mDialog;

    /**
     * The three step indicators; clearBalls paints all of them with the plain drawable, and each
     * page change then paints the current step's indicator with the highlighted drawable.
     */
    private ImageView mImageViewBall1;

    private ImageView mImageViewBall2;

    private ImageView mImageViewBall3;

    /**
     * The page-1 totals are filled by the Notifier and the watchers, and their formatted text is
     * parsed back into numbers on continue, so this text is the value the sale uses.
     */
    private TextView mTextViewValorCompra;

    private TextView mTextViewValorComDesconto;

    private TextView mTextViewTroco;

    /**
     * These confirmation fields sit in the footer added under the page-2 product list and are
     * filled once in goToPageThree.
     */
    private TextView mTextViewSubtotalValorConfirmation;

    private TextView mTextViewDescontoConfirmation;

    private TextView mTextViewValorConfirmation;

    private TextView mTextViewRecebidoConfirmation;

    private TextView mTextViewTrocoConfirmation;

    /**
     * This field exists only in typed-product mode; in stock mode it stays null along with the
     * other page-0 typed-entry views.
     */
    private EditText mEditTextQuantidadeProduto;

    private EditText mEditTextValorProduto;

    private EditText mEditTextDescricao;

    private EditText mEditTextValorDesconto;

    private EditText mEditTextRecebido;

    /**
     * Adds the typed description, quantity and price as a product line; see the
     * vendaDinheiro1_button_mais case in onClick.
     */
    private Button mButtonMais;

    private Button mButtonProsseguir;

    private Button mButtonVoltar;

    /**
     * These buttons step the typed quantity up or down by one.
     */
    private Button mButtonImageMais;

    private Button mButtonImageMenos;

    private ListView mListView;

    /**
     * Created anew in goToPageThree on every entry to page 2 so the list reflects the current
     * mArrayProduto.
     */
    private AdapterProductMoney mAdapter;

    private ViewFlipper mViewFlipper;

    /**
     * Address from the geocode thread; it stays null until the thread reports, and is used only
     * when Geolocation has no locality.
     */
    private String mAddress;

    /**
     * Product lines shown on the confirmation page; it stays null until the first product, and in
     * stock mode it is rebuilt from mProdutos every time page 0 is left.
     */
    private ArrayList<ProductMoney> mArrayProduto;

    private double mValorTotal;

    private double mTroco;

    /**
     * Running sum of quantity times unit price for typed products, passed to Notifier.buttonMais;
     * for example 2 × 3.50 then 1 × 1.00 gives 8.00.
     */
    private double mValorDaCompra;

    // COMPORTAMENTAL

    private Venda mVenda;

    /**
     * Copy of the KEY_COMPORTAMENTAL preference; it also tells goToPageThree that mVenda can be
     * cast to VendaComportamental.
     */
    private boolean mIsComportamental;

    /**
     * Rows for each profile field, shown or hidden in onCreate from the matching per-field
     * preference.
     */
    private LinearLayout mLynearlayoutEtnia;

    private LinearLayout mLynearlayoutPerfil;

    private LinearLayout mLynearlayoutCabelo;

    private LinearLayout mLynearlayoutFaixaEtaria;

    private LinearLayout mLynearlayoutSexo;

    private SharedPreferences mSharedPreferences;

    /**
     * Shown while the payment request runs and dismissed by both request callbacks.
     */
    private ProcessingDialog mProgressDialog;

    /**
     * Per-field profile switches that default to true; a disabled field always passes validation
     * and is sent as 0 or an empty string.
     */
    private boolean mComportamentalEtnia;

    private boolean mComportamentalPerfil;

    private boolean mComportamentalCabelo;

    private boolean mComportamentalFaixaEtaria;

    private boolean mComportamentalSexo;

    /**
     * Both radio buttons report to onCheckedChanged, which swaps their custom drawables to show
     * the checked one.
     */
    private RadioButton mRadioButtonComportamentalMasc;

    private RadioButton mRadioButtonComportamentalFem;

    /**
     * Set when leaving page 1: masculine when that button is checked, otherwise FEMININO; the
     * "neither checked" case only passes validation when the sex field is disabled, and then 0 is
     * sent instead.
     */
    private int mSexo;

    /**
     * This spinner uses the activity itself as its selection listener (onItemSelected near the end
     * of the class).
     */
    private Spinner mSpinnerFaixaEtaria;

    private Spinner mSpinnerEtnia;

    private Spinner mSpinnerPerfil;

    private Spinner mSpinnerCabelo;

    /**
     * The stock-mode cart list; in typed mode this and the barcode image stay null.
     */
    private ExpandableListView mExpandableListView;

    private ImageView mImageViewCodigoBarras;

    /**
     * Cart of the stock mode, keyed by product id: positive ids are stock products, ids at or
     * below -1 are loose products. Each value's qtSelecionada is the quantity chosen. The whole
     * map is replaced when the cart adapter or the cart activity hands one back.
     */
    private HashMap<Integer, Produto> mProdutos = new HashMap<Integer, Produto>();

    /**
     * Copy of the KEY_GERENCIAMENTO_ESTOQUE preference, used throughout to choose between the two
     * page-0 flows.
     */
    private boolean mIsGerenciamento;

    /**
     * Filtered view of mProdutos, holding only entries with a quantity above zero; the same list
     * instance is cleared and refilled on each rebuild and handed to each new expandable adapter.
     */
    List<Produto> mProdutosRequest = new ArrayList<Produto>();

    /**
     * Selected profile values; each stays null until its spinner is first touched, and validation
     * requires it to be non-null.
     */
    private String mFaixaEtaria = null;

    private String mCabeloSelecionado = null;

    private String mEtniaSelecionado = null;

    private String mPerfilSelecionado = null;

    /**
     * Sent values for the age range, parallel by index to mFaixasEtarias; for example position 1,
     * shown as "de 20 à 59 anos", sends "20-59".
     */
    private String[] mFaixasEtariasSend = { "12-19", "20-59", "60+" };

    private String[] mFaixasEtarias = { "de 12 à 19 anos", "de 20 à 59 anos", "Acima dos 60 anos" };

    /**
     * Unlike the age range, the hair, ethnicity and profile values are sent exactly as shown.
     */
    private String[] mCabelo = { "Preto", "Branco", "Ruivo", "Loiro", "Castanho" };

    private String[] mEtnia = { "Parda", "Branca", "Negra", "Amarela", "Indigena" };

    private String[] mPerfil = { "Magro", "Acima do peso", "Atlético" };

    // LEITOR
    protected int mTipoLeitura;

    /**
     * While a first-time flag is true, its adapter shows a prompt string at position 0 and
     * selection callbacks for that spinner are ignored; the first ACTION_UP touch clears the flag
     * and preselects index 0.
     */
    protected boolean mIsFirstTimeFaixaEtaria = true;

    protected boolean mIsFirstTimeCabelo = true;

    protected boolean mIsFirstTimeEtnia = true;

    protected boolean mIsFirstTimePerfil = true;

    /**
     * Current step, equal to the displayed ViewFlipper child index: 0 products, 1 payment, 2
     * confirmation.
     */
    private int mPage = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dinheiro);

        // The geocode lookup starts before any layout work and reports back asynchronously through
        // onGeocoderFinished.
        final GeocodeThread geocodeThread = new GeocodeThread(this);
        geocodeThread.setOnGeocoderListener(this);
        geocodeThread.start();

        this.mViewFlipper = (ViewFlipper) this.findViewById(R.id.dinheiro_viewFlipper_view);

        this.mSharedPreferences = this.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);

        // Read once here; changing the preference takes effect only the next time this screen is
        // created.
        this.mIsGerenciamento = this.mSharedPreferences.getBoolean(KEY_GERENCIAMENTO_ESTOQUE, false);

        View viewPadrao;
        // Stock mode reuses the card-payment first page, hiding its details block and wiring the
        // barcode and add-product controls to this activity's onClick.
        if (this.mIsGerenciamento) {
            viewPadrao = this.getLayoutInflater().inflate(R.layout.include_paycard1, this.mViewFlipper, false);

            this.mImageViewCodigoBarras = (ImageView) viewPadrao.findViewById(R.id.includePaycard1_button_imageView_codbar);
            this.mImageViewCodigoBarras.setOnClickListener(this);
            this.mExpandableListView = (ExpandableListView) viewPadrao.findViewById(R.id.includePaycard1_expandableListView_produtos);

            final LinearLayout linearLayoutDetalhes = (LinearLayout) viewPadrao.findViewById(R.id.includePaycard1_linear_todosDetalhes);
            linearLayoutDetalhes.setVisibility(View.GONE);

            final LinearLayout linearLayoutAddProduto = (LinearLayout) viewPadrao.findViewById(R.id.includePaycard1_linear_adicionarProduto);
            linearLayoutAddProduto.setOnClickListener(this);

            // Whenever the cart adapter reports an added product, it hands over its map, which
            // then becomes mProdutos.
            final PaycardActivity.OnProdutoAdicionadoListener listener = new PaycardActivity.OnProdutoAdicionadoListener() {

                @Override
                public void onAdicionado(final HashMap<Integer, Produto> mProdutosCarrinho) {
                    VendaDinheiroActivity.this.mProdutos = mProdutosCarrinho;
                }

            };

            // Builds the initial cart list; mProdutos starts empty here, so the list starts empty
            // too, and this is the only call that passes a non-null listener.
            this.getExpandableCarrinhoEstoqueProdutos(listener);

        } else {
            viewPadrao = this.getLayoutInflater().inflate(R.layout.include_venda_dinheiro1, this.mViewFlipper, false);
            this.mButtonImageMais = (Button) viewPadrao.findViewById(R.id.vendaDinheiro1_button_image1);
            this.mButtonImageMenos = (Button) viewPadrao.findViewById(R.id.vendaDinheiro1_button_image2);

            this.mButtonImageMais.setOnClickListener(this);
            this.mButtonImageMenos.setOnClickListener(this);

            this.mEditTextQuantidadeProduto = (EditText) viewPadrao.findViewById(R.id.vendaDinheiro1_editText_qntProduto);
            this.mEditTextQuantidadeProduto.setOnClickListener(this);
            // The quantity starts at "01", which Integer.parseInt reads as 1.
            this.mEditTextQuantidadeProduto.setText("01");

            this.mEditTextDescricao = (EditText) viewPadrao.findViewById(R.id.vendaDinheiro1_editText_descricao);

            this.mEditTextValorProduto = (EditText) viewPadrao.findViewById(R.id.vendaDinheiro1_editText_valorProduto);
            // The watcher formats the typed price as currency; the add handler later parses that
            // formatted text with Utils.numberParseToDouble.
            final CurrencyWatcherMoney currencyWatcherMoneyProduto = new CurrencyWatcherMoney(this, this.mEditTextValorProduto, EnumVendaDinheiro.VALOR_PRODUTO);
            this.mEditTextValorProduto.addTextChangedListener(currencyWatcherMoneyProduto);

            this.mButtonMais = (Button) viewPadrao.findViewById(R.id.vendaDinheiro1_button_mais);
            this.mButtonMais.setOnClickListener(VendaDinheiroActivity.this);

        }

        // The flipper's child order is page-0 view, payment view (dinheiro3), confirmation view
        // (dinheiro2), matching mPage 0, 1, 2 even though dinheiro2 is inflated second.
        final View viewDinheiro3 = this.getLayoutInflater().inflate(R.layout.include_venda_dinheiro3, this.mViewFlipper, false);

        final View viewDinheiro2 = this.getLayoutInflater().inflate(R.layout.include_venda_dinheiro2, this.mViewFlipper, false);

        this.mViewFlipper.addView(viewPadrao);
        this.mViewFlipper.addView(viewDinheiro3);
        this.mViewFlipper.addView(viewDinheiro2);

        this.mViewFlipper.requestLayout();

        this.mImageViewBall1 = (ImageView) this.findViewById(R.id.dinheiro_imageView_Ball1);
        this.mImageViewBall2 = (ImageView) this.findViewById(R.id.dinheiro_imageView_Ball2);
        this.mImageViewBall3 = (ImageView) this.findViewById(R.id.dinheiro_imageView_Ball3);

        this.mEditTextValorDesconto = (EditText) viewDinheiro3.findViewById(R.id.vendaDinheiro3_editText_valorDesconto);
        // The discount starts as the formatted zero amount, so parsing it in goToPageThree
        // succeeds even if the user never edits it.
        this.mEditTextValorDesconto.setText(Utils.currencyFormatToDouble(0.0));
        this.mEditTextRecebido = (EditText) viewDinheiro3.findViewById(R.id.vendaDinheiro3_editText_valorRecebido);

        this.mListView = (ListView) viewDinheiro2.findViewById(R.id.vendaDinheiro2_listView_products);
        // The footer holds the confirmation totals and is attached before any adapter is set on
        // the list.
        final View viewFooter = this.getLayoutInflater().inflate(R.layout.footer_recharge, this.mListView, false);

        this.mTextViewDescontoConfirmation = (TextView) viewFooter.findViewById(R.id.recharge_textView_desconto);
        this.mTextViewValorConfirmation = (TextView) viewFooter.findViewById(R.id.recharge_textView_valor);
        this.mTextViewSubtotalValorConfirmation = (TextView) viewFooter.findViewById(R.id.recharge_textView_subtotalValor);
        this.mTextViewRecebidoConfirmation = (TextView) viewFooter.findViewById(R.id.recharge_textView_entrada);
        this.mTextViewTrocoConfirmation = (TextView) viewFooter.findViewById(R.id.recharge_textView_confirmation);
        this.mListView.addFooterView(viewFooter);

        this.mTextViewValorCompra = (TextView) viewDinheiro3.findViewById(R.id.vendaDinheiro3_textView_valorCompra);
        this.mTextViewValorComDesconto = (TextView) viewDinheiro3.findViewById(R.id.vendaDinheiro3_textView_valorComDesconto);
        this.mTextViewTroco = (TextView) viewDinheiro3.findViewById(R.id.vendaDinheiro3_textView_troco);

        // The discount and received watchers react to typing on page 1 and update the totals shown
        // there.
        final CurrencyWatcherMoney currencyWatcherMoneyDesconto = new CurrencyWatcherMoney(this, this.mEditTextValorDesconto, EnumVendaDinheiro.VALOR_DESCONTO);
        final RecebidoWatcher recebidoWatcherRecebido = new RecebidoWatcher(this, this.mEditTextRecebido);

        this.mEditTextValorDesconto.addTextChangedListener(currencyWatcherMoneyDesconto);
        this.mEditTextRecebido.addTextChangedListener(recebidoWatcherRecebido);

        this.mButtonVoltar = (Button) this.findViewById(R.id.dinheiro_button_back);
        this.mButtonProsseguir = (Button) this.findViewById(R.id.dinheiro_button_continue);
        this.mButtonVoltar.setOnClickListener(this);
        this.mButtonProsseguir.setOnClickListener(this);

        this.mIsComportamental = this.mSharedPreferences.getBoolean(KEY_COMPORTAMENTAL, false);
        final LinearLayout linearLayout = (LinearLayout) viewDinheiro3.findViewById(R.id.vendaDinheiro3_linearLayout_comportamental);
        if (this.mIsComportamental) {
            linearLayout.setVisibility(View.VISIBLE);

            // These rows are found through the activity's findViewById, which works because
            // viewDinheiro3 was added to the flipper above.
            this.mLynearlayoutSexo = (LinearLayout) this.findViewById(R.id.vendaDinheiro3_linearLayout_comportamental_sexo);
            this.mLynearlayoutFaixaEtaria = (LinearLayout) this.findViewById(R.id.vendaDinheiro3_linearLayout_comportamental_faixa_etaria);
            this.mLynearlayoutCabelo = (LinearLayout) this.findViewById(R.id.vendaDinheiro3_linearLayout_comportamental_cabelo);
            this.mLynearlayoutEtnia = (LinearLayout) this.findViewById(R.id.vendaDinheiro3_linearLayout_comportamental_etnia);
            this.mLynearlayoutPerfil = (LinearLayout) this.findViewById(R.id.vendaDinheiro3_linearLayout_comportamental_perfil);
            this.mComportamentalSexo = this.mSharedPreferences.getBoolean("vendaComportamentalSexo", true);
            this.mComportamentalFaixaEtaria = this.mSharedPreferences.getBoolean("vendaComportamentalFaixaEtaria", true);
            this.mComportamentalCabelo = this.mSharedPreferences.getBoolean("vendaComportamentalCabelo", true);
            this.mComportamentalEtnia = this.mSharedPreferences.getBoolean("vendaComportamentalEtnia", true);
            this.mComportamentalPerfil = this.mSharedPreferences.getBoolean("vendaComportamentalPerfil", true);

            this.mRadioButtonComportamentalMasc = (RadioButton) viewDinheiro3.findViewById(R.id.vendaDinheiro3_radioButton_masculino);
            this.mRadioButtonComportamentalFem = (RadioButton) viewDinheiro3.findViewById(R.id.vendaDinheiro3_radioButton_feminino);
            this.mRadioButtonComportamentalMasc.setOnCheckedChangeListener(this);
            this.mRadioButtonComportamentalFem.setOnCheckedChangeListener(this);

            this.mRadioButtonComportamentalMasc.setButtonDrawable(R.drawable.radio_button);
            this.mRadioButtonComportamentalFem.setButtonDrawable(R.drawable.radio_button);

            this.mSpinnerFaixaEtaria = (Spinner) viewDinheiro3.findViewById(R.id.vendaDinheiro3_spinner_faixaEtaria);
            this.mSpinnerFaixaEtaria.setOnItemSelectedListener(this);

            // The closed spinner is drawn with the drop-down row view; while the first-time flag
            // is set, position 0 shows a prompt instead of the first age range.
            final ArrayAdapter<String> arrayAdapterFaixasEtarias = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
                    this.mFaixasEtarias) {
                @Override
                public View getView(final int position, final View convertView, final ViewGroup parent) {
                    final View view = super.getDropDownView(position, convertView, parent);
                    final TextView textView = (TextView) view.findViewById(android.R.id.text1);

                    if (VendaDinheiroActivity.this.mIsFirstTimeFaixaEtaria && position == 0) {
                        textView.setText(R.string.text_vendaDinheiro_selecionarFaixaEtaria);
                    }

                    return view;
                }
            };
            arrayAdapterFaixasEtarias.setDropDownViewResource(R.layout.spinner_textview);
            // The touch listener returns false so the spinner still opens normally. A first touch
            // that closes without a choice leaves index 0 ("12-19") as the value.
            this.mSpinnerFaixaEtaria.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(final View view, final MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && VendaDinheiroActivity.this.mIsFirstTimeFaixaEtaria) {
                        VendaDinheiroActivity.this.mIsFirstTimeFaixaEtaria = false;
                        VendaDinheiroActivity.this.mFaixaEtaria = VendaDinheiroActivity.this.mFaixasEtariasSend[0];
                        arrayAdapterFaixasEtarias.notifyDataSetChanged();
                    }
                    return false;
                }
            });
            // The adapter is set after the listeners; any selection callback that arrives before
            // the first touch is dropped by the first-time check in onItemSelected.
            this.mSpinnerFaixaEtaria.setAdapter(arrayAdapterFaixasEtarias);

            // Hair, ethnicity and profile repeat the age-range pattern, each with its own
            // first-time flag, prompt string and anonymous selection listener.
            this.mSpinnerCabelo = (Spinner) this.findViewById(R.id.vendaDinheiro3_spinner_comportamentalCabelo);

            final ArrayAdapter<String> adapterCabelo = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, this.mCabelo) {
                @Override
                public View getView(final int position, final View convertView, final ViewGroup parent) {
                    final View view = super.getDropDownView(position, convertView, parent);
                    final TextView textView = (TextView) view.findViewById(android.R.id.text1);

                    if (VendaDinheiroActivity.this.mIsFirstTimeCabelo && position == 0) {
                        textView.setText(R.string.text_vendaDinheiro_selecionarCabelo);
                    }

                    return view;
                }
            };

            adapterCabelo.setDropDownViewResource(R.layout.spinner_textview);
            this.mSpinnerCabelo.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(final View view, final MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && VendaDinheiroActivity.this.mIsFirstTimeCabelo) {
                        VendaDinheiroActivity.this.mIsFirstTimeCabelo = false;
                        VendaDinheiroActivity.this.mCabeloSelecionado = VendaDinheiroActivity.this.mCabelo[0];
                        adapterCabelo.notifyDataSetChanged();
                    }
                    return false;
                }
            });
            // Once the flag is cleared, the chosen position indexes straight into mCabelo; for
            // example position 3 stores "Loiro".
            this.mSpinnerCabelo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
                    if (!VendaDinheiroActivity.this.mIsFirstTimeCabelo) {
                        VendaDinheiroActivity.this.mCabeloSelecionado = VendaDinheiroActivity.this.mCabelo[arg2];
                    }
                }

                @Override
                public void onNothingSelected(final AdapterView<?> arg0) {

                }
            });
            this.mSpinnerCabelo.setAdapter(adapterCabelo);

            this.mSpinnerEtnia = (Spinner) this.findViewById(R.id.vendaDinheiro3_spinner_comportamentalEtnia);

            final ArrayAdapter<String> adapterEtnia = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, this.mEtnia) {
                @Override
                public View getView(final int position, final View convertView, final ViewGroup parent) {
                    final View view = super.getDropDownView(position, convertView, parent);
                    final TextView textView = (TextView) view.findViewById(android.R.id.text1);

                    if (VendaDinheiroActivity.this.mIsFirstTimeEtnia && position == 0) {
                        textView.setText(R.string.text_vendaDinheiro_selecionarEtnia);
                    }

                    return view;
                }
            };

            adapterEtnia.setDropDownViewResource(R.layout.spinner_textview);
            this.mSpinnerEtnia.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(final View view, final MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && VendaDinheiroActivity.this.mIsFirstTimeEtnia) {
                        VendaDinheiroActivity.this.mIsFirstTimeEtnia = false;
                        VendaDinheiroActivity.this.mEtniaSelecionado = VendaDinheiroActivity.this.mEtnia[0];
                        adapterEtnia.notifyDataSetChanged();
                    }
                    return false;
                }
            });
            this.mSpinnerEtnia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
                    if (!VendaDinheiroActivity.this.mIsFirstTimeEtnia) {
                        VendaDinheiroActivity.this.mEtniaSelecionado = VendaDinheiroActivity.this.mEtnia[arg2];
                    }
                }

                @Override
                public void onNothingSelected(final AdapterView<?> arg0) {

                }
            });
            this.mSpinnerEtnia.setAdapter(adapterEtnia);

            this.mSpinnerPerfil = (Spinner) this.findViewById(R.id.vendaDinheiro3_spinner_comportamentalPerfil);

            final ArrayAdapter<String> adapterPerfil = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, this.mPerfil) {
                @Override
                public View getView(final int position, final View convertView, final ViewGroup parent) {
                    final View view = super.getDropDownView(position, convertView, parent);
                    final TextView textView = (TextView) view.findViewById(android.R.id.text1);

                    if (VendaDinheiroActivity.this.mIsFirstTimePerfil && position == 0) {
                        textView.setText(R.string.text_vendaDinheiro_selecionarPerfil);
                    }

                    return view;
                }
            };

            adapterPerfil.setDropDownViewResource(R.layout.spinner_textview);
            this.mSpinnerPerfil.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(final View view, final MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && VendaDinheiroActivity.this.mIsFirstTimePerfil) {
                        VendaDinheiroActivity.this.mIsFirstTimePerfil = false;
                        VendaDinheiroActivity.this.mPerfilSelecionado = VendaDinheiroActivity.this.mPerfil[0];
                        adapterPerfil.notifyDataSetChanged();
                    }
                    return false;
                }
            });
            this.mSpinnerPerfil.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
                    if (!VendaDinheiroActivity.this.mIsFirstTimePerfil) {
                        VendaDinheiroActivity.this.mPerfilSelecionado = VendaDinheiroActivity.this.mPerfil[arg2];
                    }
                }

                @Override
                public void onNothingSelected(final AdapterView<?> arg0) {

                }
            });
            this.mSpinnerPerfil.setAdapter(adapterPerfil);

            // Each profile row is visible only when its preference is on, which matches the
            // validators that skip disabled fields.
            if (this.mComportamentalSexo) {
                this.mLynearlayoutSexo.setVisibility(View.VISIBLE);
            } else {
                this.mLynearlayoutSexo.setVisibility(View.GONE);
            }

            if (this.mComportamentalFaixaEtaria) {
                this.mLynearlayoutFaixaEtaria.setVisibility(View.VISIBLE);
            } else {
                this.mLynearlayoutFaixaEtaria.setVisibility(View.GONE);
            }

            if (this.mComportamentalCabelo) {
                this.mLynearlayoutCabelo.setVisibility(View.VISIBLE);
            } else {
                this.mLynearlayoutCabelo.setVisibility(View.GONE);
            }

            if (this.mComportamentalEtnia) {
                this.mLynearlayoutEtnia.setVisibility(View.VISIBLE);
            } else {
                this.mLynearlayoutEtnia.setVisibility(View.GONE);
            }

            if (this.mComportamentalPerfil) {
                this.mLynearlayoutPerfil.setVisibility(View.VISIBLE);
            } else {
                this.mLynearlayoutPerfil.setVisibility(View.GONE);
            }

        } else {
            linearLayout.setVisibility(View.GONE);
        }

        // Creates the Notifier with the five page-1 views and shows every amount as zero; later
        // code reaches it through Notifier.getInstance().
        Notifier.newInstance(this.mTextViewValorCompra, this.mTextViewValorComDesconto, this.mTextViewTroco, this.mEditTextRecebido, this.mEditTextValorDesconto).notify(
                0.0, 0.0, 0.0);
    }

    /**
     * Rebuilds the stock-mode cart display: it refills mProdutosRequest from mProdutos, keeping
     * only quantities above zero, then creates a new adapter and child-click handler and expands
     * every group. Every cart change calls it again with a null listener.
     */
    private void getExpandableCarrinhoEstoqueProdutos(final PaycardActivity.OnProdutoAdicionadoListener listener) {
        if (this.mProdutos != null) {
            this.mProdutosRequest.clear();
            final Set<Integer> chaves = this.mProdutos.keySet();
            for (final Integer chave : chaves) {
                if (chave != null) {
                    final Produto p = this.mProdutos.get(chave);
                    if (p.getQtSelecionada() > 0) {
                        this.mProdutosRequest.add(p);
                    }
                }
            }
        }

        final ExpandableCarrinhoProdutosEstoquePayCard estoqueAdapter = new ExpandableCarrinhoProdutosEstoquePayCard(this.mProdutosRequest, this, listener);
        this.mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
                final Produto produto = estoqueAdapter.getChild(groupPosition, childPosition);
                // A positive id marks a stock product, which offers changing the quantity or
                // removing it; loose products have ids at or below -1 and only offer removal.
                if (Integer.parseInt(produto.getId()) > 0) {
                    // produto de estoque: alterar quantidade ou remover
                    final String[] alertArray = { "Alterar Quantidade", "Remover" };
                    final AlertDialog.Builder builder = new AlertDialog.Builder(VendaDinheiroActivity.this);
                    builder.setItems(alertArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            switch (which) {
                            case 0:
                                // Opens the quantity editor; its OK button replaces the cart entry
                                // and goes back through includeProduto with the new quantity.
                                VendaDinheiroActivity.this.doInsertProdutoForBarCode(produto);
                                break;

                            case 1:
                                this.removeProdutoToCarrinho(produto);
                                break;

                            default:
                                break;
                            }
                        }

                        // Asks for confirmation before removing; "no" only closes the alert.
                        protected void removeProdutoToCarrinho(final Produto produto) {

                            final View.OnClickListener listenerNegative = new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    UtilToast.dismissAlert();
                                }
                            };

                            final View.OnClickListener listenerPositive = new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    final int key = Integer.parseInt(produto.getId());
                                    if (VendaDinheiroActivity.this.mProdutos.containsKey(key)) {
                                        // After the explicit remove, atualizaHashProdutos with
                                        // increment false puts the product back and then removes
                                        // it again, so the entry ends up gone; then the list is
                                        // rebuilt.
                                        VendaDinheiroActivity.this.mProdutos.remove(key);

                                        atualizaHashProdutos(produto, 0, false);

                                        getExpandableCarrinhoEstoqueProdutos(null);
                                    }

                                    UtilToast.dismissAlert();
                                }
                            };

                            UtilToast.showAlert(VendaDinheiroActivity.this, R.string.text_attention, "Deseja remover este produto?", R.string.text_yes,
                                    listenerPositive, R.string.text_no, listenerNegative);
                        }
                    });
                    final Dialog dialog = builder.create();
                    dialog.show();
                } else {
                    // produto avulso: apenas remover
                    final String[] alertArray = { "Remover" };
                    final AlertDialog.Builder builder = new AlertDialog.Builder(VendaDinheiroActivity.this);
                    builder.setItems(alertArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            switch (which) {
                            case 0:
                                this.removeProdutoToCarrinho(produto);
                                break;
                            default:
                                break;
                            }
                        }

                        protected void removeProdutoToCarrinho(final Produto produto) {

                            final View.OnClickListener listenerNegative = new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    UtilToast.dismissAlert();
                                }
                            };

                            final View.OnClickListener listenerPositive = new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    final int key = Integer.parseInt(produto.getId());
                                    if (VendaDinheiroActivity.this.mProdutos.containsKey(key)) {
                                        VendaDinheiroActivity.this.mProdutos.remove(key);

                                        atualizaHashProdutos(produto, 0, false);

                                        getExpandableCarrinhoEstoqueProdutos(null);
                                    }

                                    UtilToast.dismissAlert();
                                }
                            };

                            UtilToast.showAlert(VendaDinheiroActivity.this, R.string.text_attention, "Deseja remover este produto?", R.string.text_yes,
                                    listenerPositive, R.string.text_no, listenerNegative);
                        }
                    });
                    final Dialog dialog = builder.create();
                    dialog.show();
                }

                // Returning true marks the child click as handled by this listener.
                return true;
            }
        });
        this.mExpandableListView.setAdapter(estoqueAdapter);

        // The adapter gets one group per entry in mProdutosRequest, and each group is expanded so
        // its details are visible without a tap.
        for (int i = 0; i < this.mProdutosRequest.size(); i++) {
            this.mExpandableListView.expandGroup(i);
        }

    }

    /**
     * Adds quantity to an existing entry's selected quantity, or sets it on a new one, and stores
     * p under its id. For example, an entry at 2 plus 1 stores p with 3. The passed object takes
     * the stored object's place. With increment false the entry is removed at the end, whatever
     * was added.
     */
    private void atualizaHashProdutos(final Produto p, final int quantidade, final boolean increment) {
        if (this.mProdutos.containsKey(Integer.parseInt(p.id))) {
            final int qtNova = this.mProdutos.get(Integer.parseInt(p.id)).getQtSelecionada() + quantidade;
            this.mProdutos.remove(Integer.parseInt(p.id));
            p.setQtSelecionada(qtNova);
            this.mProdutos.put(Integer.parseInt(p.id), p);
        } else {
            p.setQtSelecionada(quantidade);
            this.mProdutos.put(Integer.parseInt(p.id), p);
        }

        if (increment == false) {
            this.mProdutos.remove(Integer.parseInt(p.id));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * Support, About and FAQ each open their activity; any other item only goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final Intent intent = new Intent();
        switch (item.getItemId()) {
        case R.id.support:
            // Suporte
            intent.setClass(this, SupportActivity.class);
            this.startActivity(intent);
            break;

        case R.id.about:
            // Sobre
            intent.setClass(this, AboutActivity.class);
            this.startActivity(intent);
            break;

        case R.id.faq:
            // FAQ
            intent.setClass(this, FaqActivity.class);
            this.startActivity(intent);
            break;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns every row of the "produtos" table, or null if any exception occurs while getting the
     * DAO or reading; it is only used to check that at least one product is registered.
     */
    private List<Produto> getProdutosFromDAO() {
        List produtos = null;
        try {
            final DAOFactory daoFactory = DAOFactory.getInstance(this);
            final DAO dao = daoFactory.getFactory(DAOFactory.DAO_PRODUTOS);
            produtos = dao.getAllFrom("produtos");
        } catch (final Exception e) {
        }
        return produtos;
    }

    /**
     * Starts the camera scan; the result comes back in onActivityResult under
     * IntentIntegrator.REQUEST_CODE.
     */
    private void getCodeBar() {

        final IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.initiateScan();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

        case R.id.dinheiro_button_back:
            this.clearBalls();
            // Back from page 0 closes the screen; from page 1 it restores the continue label and
            // the first indicator; from page 2 it returns to page 1.
            if (this.mPage == 0) {
                this.finish();
            } else if (this.mPage == 1) {
                this.mPage = 0;
                this.mViewFlipper.showPrevious();
                this.mImageViewBall1.setImageResource(R.drawable.load_bola_laranja);
                this.mButtonProsseguir.setText(UtilString.getText(this, R.string.text_continue));
            } else {
                this.mPage = 1;
                this.mViewFlipper.showPrevious();
                this.mImageViewBall2.setImageResource(R.drawable.load_bola_laranja);
            }

            break;

        case R.id.dinheiro_button_continue:

            try {

                if (this.mPage == 0) {

                    // In stock mode, page 0 turns the cart into product lines on every continue,
                    // so edits made after going back are picked up.
                    if (this.mIsGerenciamento) {
                        if (this.mProdutos != null && this.mProdutos.size() > 0) {

                            if (this.mArrayProduto != null) {
                                this.mArrayProduto = null;
                            }

                            final Set<Integer> chaves = this.mProdutos.keySet();
                            for (final Integer key : chaves) {
                                final Produto produto = this.mProdutos.get(key);
                                if (produto.getQtSelecionada() > 0) {
                                    final ProductMoney productMoney = new ProductMoney();
                                    productMoney.setDescricao(produto.getProduto());
                                    productMoney.setQuantidade(produto.getQtSelecionada());
                                    productMoney.setValor(produto.getValor());

                                    // The list is created lazily, so a cart whose quantities are
                                    // all zero leaves mArrayProduto null and the check below shows
                                    // the "insert one product" alert.
                                    if (this.mArrayProduto == null) {
                                        this.mArrayProduto = new ArrayList<ProductMoney>();
                                    }
                                    this.mArrayProduto.add(productMoney);
                                }
                            }

                            // Pushes the cart's total into the Notifier so page 1 shows the
                            // current purchase value.
                            this.atualizarValorTotalCompra();
                        } else if (this.mArrayProduto != null && this.mArrayProduto.size() > 0) {
                            this.mArrayProduto.clear();
                        }
                    }
                    if (this.mArrayProduto != null && this.mArrayProduto.size() > 0) {
                        this.clearBalls();
                        this.mPage = 1;
                        this.mViewFlipper.showNext();
                        this.mImageViewBall2.setImageResource(R.drawable.load_bola_laranja);

                        // A fresh sale object is created each time page 1 is entered, so profile
                        // answers and totals from an earlier pass are not kept.
                        if (this.mIsComportamental) {
                            this.mVenda = new VendaComportamental();
                        } else {
                            this.mVenda = new Venda();
                        }

                        if (this.mIsGerenciamento) {
                            // Only the stock mode attaches product objects to the sale; typed
                            // products appear only on the confirmation list.
                            this.mVenda.setProdutos(this.getListProdutosToVenda());
                        }

                    } else {
                        UtilToast.showAlert(this, R.string.text_vendaDinheiro_insertOneProduct);
                    }
                } else if (this.mPage == 1) {

                    if (this.mIsComportamental) {
                        // All enabled profile fields must be answered, and one alert covers any
                        // missing field.
                        if (!this.isValidComportamentalSexo() || !this.isValidComportamentalFaixaEtaria() || !this.isValidComportamentalCabelo()
                                || !this.isValidComportamentalEtnia() || !this.isValidComportamentalPerfil()) {
                            UtilToast.showAlert(this, R.string.text_vendaDinheiro_selecioneFaixaEtariaESexo);
                            break;
                        }
                        if (this.mArrayProduto == null || this.mArrayProduto.size() <= 0) {
                            UtilToast.showAlert(this, R.string.text_vendaDinheiro_insertOneProduct);
                            break;
                        }

                        // Read only after validation; see mSexo for the case where neither button
                        // is checked.
                        this.mSexo = this.mRadioButtonComportamentalMasc.isChecked() ? MASCULINO : FEMININO;
                    }

                    final String stringValorRecebido = this.mEditTextRecebido.getText().toString();
                    if (!stringValorRecebido.equals("")) {
                        // Both amounts are parsed from their formatted text; for example, received
                        // "20,00" against a discounted total "15,50" goes on with troco read from
                        // its text view.
                        final double valorRecebido = Utils.numberParseToDouble(stringValorRecebido);

                        final String stringValorTotalComDesconto = this.mTextViewValorComDesconto.getText().toString();
                        final double valorTotalComDesconto = Utils.numberParseToDouble(stringValorTotalComDesconto);

                        this.goToPageThree(stringValorRecebido, valorRecebido, stringValorTotalComDesconto, valorTotalComDesconto);
                    } else {
                        UtilToast.showAlert(this, R.string.text_vendaDinheiro_valorRecebidoInformado);
                    }
                } else if (this.mPage == 2) {
                    // Page 2's continue button now reads "confirm" and sends the sale; the page
                    // stays until the request reports back.
                    this.doRequest();

                }
            } catch (final ParseException e) {
                e.printStackTrace();
            }

            break;

        case R.id.includePaycard1_button_imageView_codbar:
            this.doWatsReadsCodBar();
            break;

        case R.id.includePaycard1_linear_adicionarProduto:
            // The cart activity needs at least one registered product; it receives the current
            // cart and returns an edited map under request code 9850.
            if (this.getProdutosFromDAO() != null && this.getProdutosFromDAO().size() > 0) {
                final Intent it = new Intent(this, CarrinhoEstoqueProdutosActivity.class);
                it.putExtra("produtos", this.mProdutos);
                this.startActivityForResult(it, 9850);

            } else {
                UtilToast.showAlert(this,
                        "Você não possui produtos cadastrados, favor cadastrar ou desabilitar opção de venda de produtos no menu de \"Configurações de vendas\".");

            }

            break;

        // Minus stops at 1; text that does not parse counts as 0, which leaves the field
        // unchanged.
        case R.id.vendaDinheiro1_button_image2:

            int valorDecrescente = 0;
            try {
                valorDecrescente = Integer.parseInt(this.mEditTextQuantidadeProduto.getText().toString());
            } catch (final NumberFormatException e) {
            }

            if (valorDecrescente > 1) {
                this.mEditTextQuantidadeProduto.setText(String.valueOf(valorDecrescente - 1));
            }

            break;

        // Plus on unparsable or empty text starts from 0, so the field becomes "1".
        case R.id.vendaDinheiro1_button_image1:

            int valorCrescente = 0;
            try {
                valorCrescente = Integer.parseInt(this.mEditTextQuantidadeProduto.getText().toString());
            } catch (final NumberFormatException e) {
            }

            this.mEditTextQuantidadeProduto.setText(String.valueOf(valorCrescente + 1));

            break;

        case R.id.vendaDinheiro1_button_mais:

            final String stringQuantidadeProduto_ = this.mEditTextQuantidadeProduto.getText().toString();
            final String stringValorProduto = this.mEditTextValorProduto.getText().toString();
            final String descProduto = this.mEditTextDescricao.getText().toString();

            // An empty quantity counts as 1, and the field is cleared after each add, so repeated
            // adds without typing a quantity add one unit each.
            final String stringQuantidadeProduto = stringQuantidadeProduto_.equals("") ? "1" : stringQuantidadeProduto_;
            if (stringQuantidadeProduto.equals("") || stringValorProduto.equals("") || descProduto.equals("")) {
                UtilToast.showAlert(this, R.string.Preenchar_os_campos_corretamente);
                break;
            }

            final String descricaoProduto = this.mEditTextDescricao.getText().toString();
            final int quantidadeProduto = Integer.parseInt(stringQuantidadeProduto);

            try {
                final double valorProduto = Utils.numberParseToDouble(stringValorProduto);
                // Adds this line's value to the running purchase total; for example 3 × 2.50 adds
                // 7.50.
                this.mValorDaCompra = this.mValorDaCompra + quantidadeProduto * valorProduto;

                final String stringDesconto = this.mEditTextValorDesconto.getText().toString();
                if (!stringDesconto.equals("")) {
                    final double desconto = Utils.numberParseToDouble(stringDesconto);
                    this.mValorTotal -= desconto;
                }

                final String valorTotal = Utils.currencyFormatToDouble(this.mValorTotal);
                this.mTextViewValorComDesconto.setText(valorTotal);

                final String troco = Utils.currencyFormatToDouble(this.mTroco);
                this.mTextViewTroco.setText(troco);

                final ProductMoney productMoney = new ProductMoney();
                productMoney.setDescricao(descricaoProduto);
                productMoney.setQuantidade(quantidadeProduto);
                productMoney.setValor(valorProduto);

                if (this.mArrayProduto == null) {
                    this.mArrayProduto = new ArrayList<ProductMoney>();
                }

                // Lines merge when the description matches ignoring case and the parsed unit price
                // is exactly equal. For example, "Água" at 2.00 × 1 followed by "água" at 2.00 × 3
                // becomes one line of 4; a different price makes a new line.
                Boolean productReplace = false;

                for (int i = 0; i < this.mArrayProduto.size(); i++) {
                    if (productMoney.getDescricao().equalsIgnoreCase(this.mArrayProduto.get(i).getDescricao())
                            && productMoney.getValor() == this.mArrayProduto.get(i).getValor()) {
                        productReplace = true;
                        this.mArrayProduto.get(i).setQuantidade(this.mArrayProduto.get(i).getQuantidade() + productMoney.getQuantidade());
                    }
                }
                if (!productReplace) {
                    this.mArrayProduto.add(productMoney);
                }
                // The inputs are cleared so the next product starts empty, and the Notifier then
                // receives the new running total.
                this.mEditTextDescricao.setText("");
                this.mEditTextQuantidadeProduto.setText("");
                this.mEditTextValorProduto.setText("");

                final Notifier notifier = Notifier.getInstance();
                notifier.buttonMais(this.mValorDaCompra);
            } catch (final ParseException e) {
                e.printStackTrace();
            }

            break;

        default:
            break;
        }
    }

    /**
     * Each validator passes when its field is disabled; spinner fields also need the first touch
     * to have happened and a value to be stored.
     */
    private boolean isValidComportamentalSexo() {
        return !this.mComportamentalSexo || this.mRadioButtonComportamentalFem.isChecked() || this.mRadioButtonComportamentalMasc.isChecked();
    }

    private boolean isValidComportamentalFaixaEtaria() {
        return !this.mComportamentalFaixaEtaria || !this.mIsFirstTimeFaixaEtaria && this.mFaixaEtaria != null;
    }

    private boolean isValidComportamentalCabelo() {
        return !this.mComportamentalCabelo || !this.mIsFirstTimeCabelo && this.mCabeloSelecionado != null;
    }

    private boolean isValidComportamentalEtnia() {
        return !this.mComportamentalEtnia || !this.mIsFirstTimeEtnia && this.mEtniaSelecionado != null;
    }

    private boolean isValidComportamentalPerfil() {
        return !this.mComportamentalPerfil || !this.mIsFirstTimePerfil && this.mPerfilSelecionado != null;
    }

    /**
     * Chooser for how to add a stock product: hardware reader (0), camera (1) or loose product
     * (2), recorded in mTipoLeitura. Each choice dismisses this dialog first because mDialog is
     * overwritten by the next dialog it opens.
     */
    protected void doWatsReadsCodBar() {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_wats_reads_cod_bar, null);
        final Button buttonLeitor = (Button) view.findViewById(R.id.watsReadsCodBar_button_Leitor);
        final Button buttonCamera = (Button) view.findViewById(R.id.watsReadsCodBar_button_Camera);

        final Button buttonAvulso = (Button) view.findViewById(R.id.watsReadsCodBar_button_Avulso);

        buttonLeitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                VendaDinheiroActivity.this.mDialog.dismiss();
                VendaDinheiroActivity.this.mTipoLeitura = 0;
                VendaDinheiroActivity.this.doReadsCodBarToLeitor();
            }
        });

        buttonCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                VendaDinheiroActivity.this.mDialog.dismiss();
                VendaDinheiroActivity.this.mTipoLeitura = 1;
                VendaDinheiroActivity.this.getCodeBar();
            }
        });

        buttonAvulso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                VendaDinheiroActivity.this.mDialog.dismiss();
                VendaDinheiroActivity.this.mTipoLeitura = 2;
                VendaDinheiroActivity.this.getProdutoAvulso();
            }
        });

        this.mDialog = new Dialog(this, R.style.MyStyleDialog);
        this.mDialog.setContentView(view);
        this.mDialog.show();
    }

    /**
     * Dialog for a product without stock. Two watchers share the price, quantity and total views:
     * one fires on price edits and one on quantity edits, differing only in the last flag.
     * Together they keep the total field filled.
     */
    protected void getProdutoAvulso() {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_incluir_produto_avulso, null);

        final Button buttonCencelar = (Button) view.findViewById(R.id.incluiProdutoAvulso_button_back);
        final Button buttonIncluir = (Button) view.findViewById(R.id.incluiProdutoAvulso_button_send);
        final EditText editTextNomeProduto = (EditText) view.findViewById(R.id.incluiProdutoAvulso_editText_nomeProduto);
        final EditText editTextValorUnitario = (EditText) view.findViewById(R.id.incluiProdutoAvulso_editText_ValorUnitario);
        final EditText editTextQuantidade = (EditText) view.findViewById(R.id.incluiProdutoAvulso_editText_quantidade);
        final TextView editTextValor = (TextView) view.findViewById(R.id.incluiProdutoAvulso_textView_Total);

        final CurrencyWatcherMoneyProdutoAvulso watcherUnitario = new CurrencyWatcherMoneyProdutoAvulso(VendaDinheiroActivity.this, editTextValorUnitario,
                editTextQuantidade, editTextValor, false);
        editTextValorUnitario.addTextChangedListener(watcherUnitario);

        final CurrencyWatcherMoneyProdutoAvulso watcherQuantidade = new CurrencyWatcherMoneyProdutoAvulso(VendaDinheiroActivity.this, editTextValorUnitario,
                editTextQuantidade, editTextValor, true);
        editTextQuantidade.addTextChangedListener(watcherQuantidade);

        buttonCencelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                VendaDinheiroActivity.this.mDialog.dismiss();
            }
        });

        buttonIncluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String produto = editTextNomeProduto.getText().toString();
                final String quantidade = editTextQuantidade.getText().toString();
                final String valor = editTextValorUnitario.getText().toString();
                final String valorTotal = editTextValor.getText().toString();

                // All four fields must be non-empty, including the computed total, before the
                // product is created.
                if (produto.equals("") || quantidade.equals("") || valor.equals("") || valorTotal.equals("")) {
                    Toast.makeText(VendaDinheiroActivity.this, "Digite os dados corretamente", 2000).show();
                } else {
                    VendaDinheiroActivity.this.mDialog.dismiss();
                    final Produto p = new Produto();
                    // The loose id is always at or below -1, which keeps it apart from stock ids
                    // in mProdutos and in the child-click branch.
                    p.setId(VendaDinheiroActivity.this.nextIndexProdutoAvulso());
                    p.setProduto(produto);
                    p.setQtSelecionada(Integer.parseInt(quantidade));
                    p.setCodigo("");
                    p.setDescricao("Produto Avulso sem estoque");
                    p.setEstoqueMinimo("0");
                    p.setFabricante("");
                    p.setFoto("");
                    p.setUnidade("XX");
                    // The expiry field gets today's date as dd/MM/yy, and the stock quantity is
                    // "0", because a loose product has no stock record.
                    p.setValidade(new SimpleDateFormat("dd/MM/yy").format(Calendar.getInstance().getTime()));
                    p.setValorCompra(0.0);
                    p.setQuantidade("0");
                    try {
                        p.setValor(Utils.numberParseToDouble(valor));
                    } catch (final ParseException e) {
                        p.setValor(0.00);
                    }

                    VendaDinheiroActivity.this.includeProdutoAvulso(p, Integer.parseInt(quantidade));
                }
            }
        });

        this.mDialog = new Dialog(this, R.style.MyStyleDialog);
        this.mDialog.setContentView(view);
        this.mDialog.show();
    }

    /**
     * Produces the id for a new loose product, one below the lowest id in the cart (at most -1). An
     * empty cart yields "-1". The child-click handler relies on these ids not being positive to
     * offer only removal.
     */
    private String nextIndexProdutoAvulso() {
        return String.valueOf(Util.obterProximoIdAvulso(this.mProdutos.keySet()));
    }

    /**
     * Loose products skip the stock check that includeProduto does, and the dialog reopens so
     * several can be entered in a row until Cancel.
     */
    private void includeProdutoAvulso(final Produto produto, final int quantidade) {

        this.atualizaHashProdutos(produto, quantidade, true);

        this.getExpandableCarrinhoEstoqueProdutos(null);
        this.getProdutoAvulso();
    }

    /**
     * Dialog for a hardware scanner that types the code into a focused field and ends with Enter.
     */
    protected void doReadsCodBarToLeitor() {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_reads_cod_bar_to_leitor, null);
        final Button buttonCencelar = (Button) view.findViewById(R.id.readsCodBar_button);
        final EditText editTextCodBar = (EditText) view.findViewById(R.id.readsCodBar_editText_cod_bar);
        editTextCodBar.requestFocus();

        editTextCodBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {

                // Only a physical Enter key-down is handled; editor actions arrive with a null
                // event and are ignored.
                if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    try {
                        VendaDinheiroActivity.this.mDialog.dismiss();
                    } catch (final Exception e) {
                        e.printStackTrace();

                    }

                    // Looking up the code reopens this dialog afterwards, so scanning continues
                    // until Cancel is pressed.
                    VendaDinheiroActivity.this.capturaProdutoForLeitor(String.valueOf(editTextCodBar.getText()));
                }
                // Returning false leaves the key event to the default handling of the field.
                return false;
            }
        });

        buttonCencelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                VendaDinheiroActivity.this.mDialog.dismiss();
            }
        });

        this.mDialog = new Dialog(this, R.style.MyStyleDialog);
        this.mDialog.setContentView(view);
        this.mDialog.show();

    }

    /**
     * The scanned text is trimmed before the lookup; a found product goes through the stock and
     * price checks, and the reader dialog reopens either way.
     */
    private void capturaProdutoForLeitor(final String scanResult) {
        final Produto p = this.getProdutoFromDAO(scanResult.trim());
        if (p != null) {
            this.produtoIsValido(p);
        } else {
            Toast.makeText(this, R.string.text_payCard_produtoNaoCadastrado, Toast.LENGTH_SHORT).show();
        }
        this.doReadsCodBarToLeitor();
    }

    /**
     * The product goes into the cart only when isQuantidadeValida accepts the requested amount,
     * and the list is rebuilt afterwards.
     */
    protected void includeProduto(final Produto produto, final int quantidade) {
        if (this.isQuantidadeValida(produto, quantidade)) {
            this.atualizaHashProdutos(produto, quantidade, true);

            this.getExpandableCarrinhoEstoqueProdutos(null);

            UtilToast.dismissAlert();
        } else {
            // quantidade zero ou maior que a do estoque
            Toast.makeText(this, R.string.text_payCard_quantidadeNaoPermitida, Toast.LENGTH_SHORT).show();
        }
    }

    private void goToPageThree(final String stringValorRecebido, final double doubleValorRecebido, final String stringValorTotalComDesconto,
            final double doubleValorTotalComDesconto) throws ParseException {

        // Three checks run in order: received above zero, discounted total above zero, then
        // received at least the total. For example, total 10.00 with 8.00 received stops at the
        // third check.
        if (doubleValorRecebido > 0) {
            if (doubleValorTotalComDesconto > 0) {
                if (doubleValorRecebido >= doubleValorTotalComDesconto) {
                    final String descricao = UtilString.getText(this, R.string.text_vendaDinheiro_saleMoney);
                    final String stringValorTotal = this.mTextViewValorCompra.getText().toString();
                    final String stringTroco = this.mTextViewTroco.getText().toString();
                    final String stringDesconto = this.mEditTextValorDesconto.getText().toString();

                    // All amounts are parsed again from their displayed text, including change and
                    // discount, so the sale matches what the user saw on page 1.
                    final double valorRecebido = Utils.numberParseToDouble(stringValorRecebido);
                    final double troco = Utils.numberParseToDouble(stringTroco);
                    final double valorDesconto = Utils.numberParseToDouble(stringDesconto);
                    final double valorTotal = Utils.numberParseToDouble(stringValorTotal);

                    final Dinheiro dinheiro = new Dinheiro();
                    dinheiro.setTroco(troco);
                    dinheiro.setValorRecebido(valorRecebido);
                    dinheiro.setValorDesconto(valorDesconto);

                    final Cliente cliente = new Cliente();
                    cliente.setDinheiro(dinheiro);

                    // The device locality takes precedence; the geocoded address is used only when
                    // no locality exists, and the sale gets null when neither is available.
                    Localidade localidade = Geolocation.getInstance().getLocalidade();
                    if (localidade == null && this.mAddress != null) {
                        localidade = new Localidade();
                        localidade.setEndereco(this.mAddress);
                    }

                    this.mVenda.setDescricao(descricao);
                    this.mVenda.setValorTotal(valorTotal);
                    this.mVenda.setValorTotalLiquido(doubleValorTotalComDesconto);
                    this.mVenda.setLocalidade(localidade);
                    this.mVenda.setUsuario(FlexUser.getInstance());
                    this.mVenda.setCliente(cliente);

                    // The casts hold because mVenda was created as VendaComportamental when
                    // mIsComportamental was true at page 0; disabled fields are sent as 0 or "".
                    if (this.mIsComportamental) {
                        if (this.mComportamentalSexo) {
                            ((VendaComportamental) this.mVenda).setSexo(this.mSexo);
                        } else {
                            ((VendaComportamental) this.mVenda).setSexo(0);
                        }

                        if (this.mComportamentalFaixaEtaria) {
                            ((VendaComportamental) this.mVenda).setFaixaEtaria(this.mFaixaEtaria);
                        } else {
                            ((VendaComportamental) this.mVenda).setFaixaEtaria("");
                        }

                        if (this.mComportamentalCabelo) {
                            ((VendaComportamental) this.mVenda).setCor_cabelo(this.mCabeloSelecionado);
                        } else {
                            ((VendaComportamental) this.mVenda).setCor_cabelo("");
                        }

                        if (this.mComportamentalEtnia) {
                            ((VendaComportamental) this.mVenda).setEtnia(this.mEtniaSelecionado);
                        } else {
                            ((VendaComportamental) this.mVenda).setEtnia("");
                        }

                        if (this.mComportamentalPerfil) {
                            ((VendaComportamental) this.mVenda).setPerfil_cliente(this.mPerfilSelecionado);
                        } else {
                            ((VendaComportamental) this.mVenda).setPerfil_cliente("");
                        }
                    }

                    // The button changes to "confirm" so the next continue sends the request from
                    // page 2.
                    this.mButtonProsseguir.setText(UtilString.getText(this, R.string.text_conffirm));
                    this.mTextViewSubtotalValorConfirmation.setText(stringValorTotal);
                    this.mTextViewValorConfirmation.setText(stringValorTotalComDesconto);
                    this.mTextViewRecebidoConfirmation.setText(stringValorRecebido);
                    this.mTextViewDescontoConfirmation.setText(stringDesconto);
                    this.mTextViewTrocoConfirmation.setText(stringTroco);

                    this.mButtonProsseguir.setText(UtilString.getText(this, R.string.text_conffirm));

                    // The confirmation list shows the same mArrayProduto lines that page 0 built
                    // or typed.
                    this.mAdapter = new AdapterProductMoney(this, this.mArrayProduto);
                    this.mListView.setAdapter(this.mAdapter);

                    this.clearBalls();
                    this.mPage = 2;
                    this.mViewFlipper.showNext();
                    this.mImageViewBall3.setImageResource(R.drawable.load_bola_laranja);
                } else {
                    UtilToast.showAlert(this, R.string.text_vendaDinheiro_valueReceivedLessValueTotal);
                }
            } else {
                UtilToast.showAlert(this, R.string.text_vendaDinheiro_valorCompraNegativo);
            }
        } else {
            UtilToast.showAlert(this, R.string.text_vendaDinheiro_valorDeveSerMaiorZero);
        }
    }

    /**
     * The activity receives the result through onRequestFinished or onRequestError; mVenda must
     * already be filled by goToPageThree, since page 2 is only reached through it.
     */
    private void doRequest() {
        this.mProgressDialog = ProcessingDialog.show(this, R.string.text_wait, false);
        final Request<Venda, Venda> request = RequestFactory.getInstance(this).get(RequestType.PAYMENT_MONEY);
        request.setOnRequestListener(this);
        request.doRequest(this.mVenda);
    }

    /**
     * Resets all three indicators; callers then highlight the one for the new page.
     */
    private void clearBalls() {
        this.mImageViewBall1.setImageResource(R.drawable.load_bola_branca);
        this.mImageViewBall2.setImageResource(R.drawable.load_bola_branca);
        this.mImageViewBall3.setImageResource(R.drawable.load_bola_branca);
    }

    /**
     * Plays the cash-register asset once; the descriptor is closed after its data source is set,
     * and the player releases itself when playback completes.
     */
    private void executeSound() throws IOException {
        final AssetFileDescriptor afd = this.getAssets().openFd("caixa_registradora.mp3");
        final MediaPlayer mp = new MediaPlayer();

        mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

        afd.close();
        mp.prepare();
        mp.setVolume(1f, 1f);
        mp.setLooping(false);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }

    // Request Callback
    @Override
    public void onRequestFinished(final Venda data) {
        // A dismiss failure is only printed, so it never blocks moving to the confirmation screen.
        try {
            if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
                this.mProgressDialog.dismiss();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // A missing or unreadable sound file only prints, and the sale flow continues.
        try {
            this.executeSound();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        // The server's returned sale goes to the confirmation screen and this screen finishes; the
        // stock refresh below still runs after finish().
        final Intent it = new Intent(this, ConfirmationDinheiroActivity.class);
        it.putExtra("extra_venda", data);
        this.startActivity(it);
        this.finish();

        // After a stock-mode sale, the product list is fetched again so local stock quantities
        // follow the server.
        if (this.mIsGerenciamento) {
            final Request<Produto, List<Produto>> requestProdutos = RequestFactory.getInstance(this).get(RequestType.PRODUTO_LIST);

            requestProdutos.setOnRequestListener(new OnRequestListener<List<Produto>>() {
                @Override
                public void onRequestFinished(final List<Produto> data) {
                    // Database writes run on a new thread and are synchronized on
                    // DAOFactory.class; each product is updated when it exists and inserted
                    // otherwise.
                    new Thread() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            final DAO<Produto> dao = (DAO<Produto>) DAOFactory.getInstance(VendaDinheiroActivity.this).getFactory(DAOFactory.DAO_PRODUTOS);
                            synchronized (DAOFactory.class) {
                                for (final Produto p : data) {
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
                public void onRequestError(final br.com.pellelio.api.models.http.exceptions.Error e) {
                    String message = e.getMessage();

                    // A null error message is replaced with a fixed Portuguese message before the
                    // toast.
                    if (message == null) {
                        message = "Ocorreu um problema no sistema ao registrar seus produtos na venda.";
                    }

                    UtilToast.showToast(VendaDinheiroActivity.this, message);
                }
            });

            requestProdutos.doRequest(null);
        }
    }

    @Override
    public void onRequestError(final br.com.pellelio.api.models.http.exceptions.Error e) {
        // On failure the screen stays on page 2 with the same sale, so pressing confirm sends it
        // again.
        try {
            if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
                this.mProgressDialog.dismiss();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        UtilToast.showAlert(this, e.getMessage());
    }

    // Geocode Callback
    @Override
    public void onGeocoderFinished(final String address) {
        // Stored only; it is read when page 2 is prepared, so an address that arrives later still
        // counts if it comes before continuing from page 1.
        this.mAddress = address;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Only the event for the newly checked button acts: that button shows the "on" drawable
        // and the other goes back to the plain one.
        if (buttonView.getId() == R.id.vendaDinheiro3_radioButton_masculino && isChecked) {
            this.mRadioButtonComportamentalMasc.setChecked(true);
            this.mRadioButtonComportamentalMasc.setButtonDrawable(R.drawable.radio_button_on);
            this.mRadioButtonComportamentalFem.setButtonDrawable(R.drawable.radio_button);
        } else if (buttonView.getId() == R.id.vendaDinheiro3_radioButton_feminino && isChecked) {
            this.mRadioButtonComportamentalFem.setChecked(true);
            this.mRadioButtonComportamentalMasc.setButtonDrawable(R.drawable.radio_button);
            this.mRadioButtonComportamentalFem.setButtonDrawable(R.drawable.radio_button_on);
        }
    }

    @Override
    public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int position, final long id) {
        // Serves only the age-range spinner and maps the position through mFaixasEtariasSend; for
        // example position 2 stores "60+".
        if (!this.mIsFirstTimeFaixaEtaria) {
            this.mFaixaEtaria = this.mFaixasEtariasSend[position];
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> arg0) {
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the cart and the scan state stay as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case IntentIntegrator.REQUEST_CODE:
                final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (scanResult != null) {
                    // A camera result goes to the lookup, which then starts the scanner again for
                    // the next item.
                    this.capturaProdutoForCamera(scanResult);
                }
                break;

            case 9850:
                // The cart activity returns the whole edited map, which replaces mProdutos before
                // the list is rebuilt from it.
                final HashMap<Integer, Produto> mHashProdutos = (HashMap<Integer, Produto>) data
                        .getSerializableExtra("produtos");
                this.mProdutos.clear();
                this.mProdutos = mHashProdutos;
                this.getExpandableCarrinhoEstoqueProdutos(null);
                break;

            default:
                break;
            }
        }
    }

    /**
     * Sums value × selected quantity over the whole cart, with zero-quantity entries adding
     * nothing; for example 2 × 5.00 + 1 × 3.50 gives 13.50, which is sent to Notifier.buttonMais.
     */
    private void atualizarValorTotalCompra() {

        double valorDaCompra = 0;

        // Método responsável pelo calculo do valor total
        final Set<Integer> keys = this.mProdutos.keySet();
        for (final Integer key : keys) {
            final Produto produto = this.mProdutos.get(key);
            valorDaCompra += produto.getValor() * produto.getQtSelecionada();
        }
        final Notifier notifierObserver = Notifier.getInstance();
        try {
            notifierObserver.buttonMais(valorDaCompra);
        } catch (final ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same lookup as the hardware reader, using the scanned contents without trimming, and the
     * camera reopens afterwards.
     */
    private void capturaProdutoForCamera(final IntentResult scanResult) {
        final Produto p = this.getProdutoFromDAO(scanResult.getContents());
        if (p != null) {
            this.produtoIsValido(p);
        } else {
            Toast.makeText(this, R.string.text_payCard_produtoNaoCadastrado, Toast.LENGTH_SHORT).show();
        }
        this.getCodeBar();
    }

    /**
     * A stock quantity or value that does not parse leaves 0, which gives the "sem estoque" toast;
     * a valid product is added one unit at a time.
     */
    public void produtoIsValido(final Produto p) {
        int quantidade = 0;
        double valor = 0;
        try {
            quantidade = Integer.parseInt(p.getQuantidade());
            valor = p.getValor();
        } catch (final Exception e) {
        }

        if (quantidade <= 0) {
            Toast.makeText(this, "O produto esta sem estoque !", Toast.LENGTH_SHORT).show();
        } else if (valor <= 0) {
            Toast.makeText(this, "O produto esta com valor de venda incorreto", Toast.LENGTH_SHORT).show();
        } else {
            this.includeProduto(p, 1);
        }
    }

    /**
     * Looks up a single product by its code column; any exception, including from the DAO factory,
     * gives null, which the callers report as an unregistered product.
     */
    private Produto getProdutoFromDAO(final String cod) {
        Produto produto = null;
        try {

            final DAOFactory daoFactory = DAOFactory.getInstance(this);
            final DAO<Produto> dao = (DAO<Produto>) daoFactory.getFactory(DAOFactory.DAO_PRODUTOS);
            // escapa aspas simples do código lido antes de montar o filtro
            final String codigoSeguro = String.valueOf(cod).replace("'", "''");
            produto = dao.getFrom("codigo".concat("=" + "\'" + codigoSeguro + "\'"), null);
        } catch (final Exception e) {
        }
        return produto;
    }

    /**
     * Quantity editor for a stock product already in the cart; it shows the product's details and
     * starts from its current selected quantity.
     */
    protected void doInsertProdutoForBarCode(final Produto produto) {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_editar_produto_carrinho, null);

        final TextView textViewProduto = (TextView) view.findViewById(R.id.editarProdutoCarrinho_textView_txtProduto);
        final TextView textViewDesc = (TextView) view.findViewById(R.id.editarProdutoCarrinho_textView_txtDescricao);
        final TextView textViewFab = (TextView) view.findViewById(R.id.editarProdutoCarrinho_textView_txtFabricante);
        final TextView textViewCod = (TextView) view.findViewById(R.id.editarProdutoCarrinho_textView_txtCodigo);
        final TextView textViewQtd = (TextView) view.findViewById(R.id.editarProdutoCarrinho_textView_txtQuantidade);
        final TextView textViewEstMin = (TextView) view.findViewById(R.id.editarProdutoCarrinho_textView_txtEstoqueMinimo);
        final TextView textViewValor = (TextView) view.findViewById(R.id.editarProdutoCarrinho_textView_txtValor);

        textViewProduto.setText(produto.getProduto());
        textViewDesc.setText(produto.getDescricao());
        textViewFab.setText(produto.getFabricante());
        textViewCod.setText(produto.getCodigo());
        textViewQtd.setText(produto.getQuantidade());
        textViewEstMin.setText(produto.getEstoqueMinimo());
        textViewValor.setText(Utils.currencyFormatToDouble(produto.getValor()));

        final EditText editText = (EditText) view.findViewById(R.id.editTextQntProduto);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(String.valueOf(produto.getQtSelecionada()));

        final Button btnAdd = (Button) view.findViewById(R.id.imageButton1);
        final Button btnDel = (Button) view.findViewById(R.id.imageButton2);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int valorCrescente = 0;
                try {
                    valorCrescente = Integer.parseInt(editText.getText().toString());
                } catch (final NumberFormatException e) {
                }

                // Plus is capped at the product's stock quantity; for example, with stock "4" the
                // field stops at 4.
                if (valorCrescente < Integer.parseInt(produto.getQuantidade())) {
                    editText.setText(String.valueOf(valorCrescente + 1));
                }
            }
        });

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int valorDecrescente = 0;
                try {
                    valorDecrescente = Integer.parseInt(editText.getText().toString());
                } catch (final NumberFormatException e) {
                }

                // Minus stops at 0, but OK ignores a quantity of 0, so the product then stays in
                // the cart unchanged.
                if (valorDecrescente > 0) {
                    editText.setText(String.valueOf(valorDecrescente - 1));
                }
            }
        });

        final Button buttonExibir = (Button) view.findViewById(R.id.editarProdutoCarrinho_button_exibir);

        buttonExibir.setVisibility(View.INVISIBLE);

        final Button btnPositive = (Button) view.findViewById(R.id.editarProdutoCarrinho_button_ok);
        final Button btnNegative = (Button) view.findViewById(R.id.editarProdutoCarrinho_button_cancelar);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                VendaDinheiroActivity.this.mDialog.dismiss();
                int quantidade = 0;
                try {
                    quantidade = Integer.parseInt(editText.getText().toString());
                } catch (final NumberFormatException e) {
                }
                if (quantidade > 0) {
                    final int key = Integer.parseInt(produto.getId());
                    // The old entry is removed first so the new value replaces the quantity
                    // instead of adding to it. For example, a cart at 3 edited to 5 with stock 6
                    // passes the check (5 ≤ 6) and stores 5, not 8.
                    if (VendaDinheiroActivity.this.mProdutos.containsKey(key)) {
                        VendaDinheiroActivity.this.mProdutos.remove(key);

                    }

                    VendaDinheiroActivity.this.includeProduto(produto, quantidade);
                }
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                VendaDinheiroActivity.this.mDialog.dismiss();
            }
        });

        this.mDialog = new Dialog(this, R.style.MyStyleDialog);
        this.mDialog.setContentView(view);
        this.mDialog.show();
    }

    /**
     * Accepts when the amount is positive, at most the stock of p, and, for a product already in
     * the cart, the cart quantity plus the amount is at most the stored entry's stock. For
     * example, stock "10" with 9 in the cart accepts 1 but rejects 2.
     */
    private boolean isQuantidadeValida(final Produto p, final int quantidade) {
        boolean pre = true;
        if (this.mProdutos.containsKey(Integer.parseInt(p.id))) {
            final int qtNova = this.mProdutos.get(Integer.parseInt(p.id)).getQtSelecionada() + quantidade;

            pre = qtNova <= Integer.parseInt(this.mProdutos.get(Integer.parseInt(p.id)).getQuantidade());
        }

        return quantidade > 0 && quantidade <= Integer.parseInt(p.getQuantidade()) && pre;
    }

    /**
     * Collects the cart entries with a quantity above zero for the sale; these are the same
     * objects held in mProdutos, with qtSelecionada as the sold amount.
     */
    private List<Produto> getListProdutosToVenda() {
        final List<Produto> produtos = new ArrayList<Produto>();
        final Set<Integer> chaves = this.mProdutos.keySet();
        for (final Integer chave : chaves) {

            if (chave != null) {
                if (this.mProdutos.get(chave).getQtSelecionada() > 0) {
                    new Produto();
                    final Produto p = this.mProdutos.get(chave);
                    produtos.add(p);
                }
            }
        }

        return produtos;
    }

}
