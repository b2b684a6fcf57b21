/*
 * Runs a card sale on a connected pinpad. A ViewFlipper moves from a choice of debit or credit to
 * an amount page, where a CurrencyWatcher fills a table of installment rows, and the chosen row
 * sets the amount and installment count. doIniciaPinPad hands these to the stone library's
 * TransactionProvider. On success, finalizado reads the newest stored transaction and either
 * records an approved sale or builds a refusal screen; on error the tables may be reloaded and the
 * sale retried. Approved sales are saved through DAOVendaChipSenha, posted with a
 * PAYMENT_CHIPSENHA request and mirrored by background threads to a file on external storage.
 * Fields such as mValue, mParcela, mIsCredito and mIniciaPinPadCodigo are shared by the click
 * handlers, the table and the pinpad callbacks, so the order of clicks decides what the pinpad
 * receives.
 */
package br.com.pellelio.flexpag.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import br.com.pellelio.api.models.classes.Bandeira;
import br.com.pellelio.api.models.classes.CartaoCredito;
import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Cliente;
import br.com.pellelio.api.models.classes.Coeficiente;
import br.com.pellelio.api.models.classes.ComprovanteChipSenha;
import br.com.pellelio.api.models.classes.ComprovanteStatus;
import br.com.pellelio.api.models.classes.ComprovanteTipo;
import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Localidade;
import br.com.pellelio.api.models.classes.Maquineta;
import br.com.pellelio.api.models.classes.ParcelamentoResponsavel;
import br.com.pellelio.api.models.classes.Plano;
import br.com.pellelio.api.models.classes.Taxas;
import br.com.pellelio.api.models.classes.TaxasBandeira;
import br.com.pellelio.api.models.classes.TaxasPlano;
import br.com.pellelio.api.models.classes.VendaChipSenha;
import br.com.pellelio.api.models.http.exceptions.ErrorFactory;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.PreferenceUtil;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.ConfirmationActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.SuccessPaymentActivity;
import br.com.pellelio.flexpag.models.adapters.TableAdapter;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.dao.DAOVendaChipSenha;
import br.com.pellelio.flexpag.models.geolocation.Geolocation;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.models.watchers.CurrencyWatcher;
import br.com.pellelio.flexpag.utils.Serializer;
import br.com.pellelio.flexpag.utils.UtilCard;
import br.com.pellelio.flexpag.utils.UtilDebug;
import br.com.pellelio.flexpag.utils.UtilPlots;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stone.application.enums.ErrorsEnum;
import stone.application.enums.InstalmentTransactionEnum;
import stone.application.enums.TransactionStatusEnum;
import stone.application.enums.TypeOfTransactionEnum;
import stone.application.interfaces.StoneCallbackInterface;
import stone.database.transaction.TransactionDAO;
import stone.database.transaction.TransactionObject;
import stone.providers.DisplayMessageProvider;
import stone.providers.LoadTablesProvider;
import stone.providers.TransactionProvider;
import stone.utils.GlobalInformations;
import stone.utils.StoneTransaction;

public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    // 0: cliente, 1: loja
    private static final int CLIENT = 0;

    // SHARED PREFERENCES
    private static final String SHARED_PREFERENCES_NAME = "MySharedPreferences";
    /**
     * Preference key for the installment order. The default true makes getPlot map the first row
     * under the header to the largest installment count.
     */
    private static final String KEY_PARCELAS_DECRESCENTE = "parcelaDecrescente";
    /**
     * Preference key holding who bears the installment cost, read as an int and compared with
     * CLIENT; finalizado treats any other value as the store.
     */
    private static final String KEY_CHECK_CLIENT_STORE = "sharedPreferences_store_client";

    /**
     * Matches runs of Unicode combining marks. After NFD normalization in converterNomeFantasia,
     * removing them strips accents while keeping the base letters.
     */
    private static final Pattern PATTERN_NOME_FANTASIA = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    // Variables to use in onCreate
    private ViewFlipper mViewFlipper;
    /**
     * Prompt label above the amount field; showNext rewrites its text when the amount page opens.
     */
    private TextView mTextView;
    /**
     * Set once a table row is tapped. While it is false, the continue button picks the first row
     * itself before starting the pinpad.
     */
    public boolean mFoiClicado;
    /**
     * Null until onCreate builds it, or in gertec mode until a successful GERTEC_INIT response
     * builds it. The debit and credit buttons do nothing while it is null.
     */
    private CurrencyWatcher mTextWatcher;
    /**
     * Installment order read from preferences and used by getPlot to turn a list position into an
     * installment count.
     */
    private boolean mIsDecrescente;
    /**
     * Who bears the installment cost. It is passed to CurrencyWatcher and later turned into a
     * ParcelamentoResponsavel for the sale.
     */
    private int checked_store_client;
    /**
     * Amount field. CurrencyWatcher listens on it, showNext may prefill and lock it, and
     * getValueAndPlot reads it back as the net amount for multi-installment sales.
     */
    private EditText mEditText;
    /**
     * Rows of installment options filled by the watcher. The list shows them under a header view,
     * so list positions run one ahead of adapter positions.
     */
    private TableAdapter mAdapter;
    private ListView mListViewPrice;

    // GPS
    private Geolocation mGeolocation;

    /**
     * True when the activity was started with extra_cartaoCredito. Results then go through request
     * code 9000 and are handed back to the caller instead of simply finishing.
     */
    private boolean mIsPaymentByIntent;

    /**
     * Optional text from the calling intent, appended to the sale description in finalizado.
     */
    private String mDescricao;

    /**
     * Amount from the calling intent, padded to two decimals by getPayment. When set, showNext
     * writes it into the field and blocks editing.
     */
    private String mValorTotal;

    /**
     * Copied unchanged into each approved sale.
     */
    private String mCompesa;

    /**
     * Read from the gertec intent extra; when true, onCreate takes the GERTEC_INIT path instead of
     * building the watcher directly.
     */
    private boolean mGertec;

    /**
     * Plan built from the GERTEC_INIT response and handed to the watcher so the table uses its
     * rates.
     */
    private Plano mGertecPlano;

    /**
     * Amount sent to the pinpad as a digit-only string. It is set by getValueAndPlot, by the
     * GERTEC_INIT response or to a fixed string by some buttons, and it is cleared by the debit
     * and credit buttons.
     */
    private String mValue;
    /**
     * Gross total parsed from the chosen row, stored as the sale total.
     */
    private double mValueDouble;
    /**
     * Net amount: the gross total for a single installment, otherwise the value typed in the
     * field.
     */
    private double mValueLiquidoDouble;

    /**
     * getInstallmentStone turns this count into the library's instalment enum; getPlot forces it
     * to 1 for debit.
     */
    private int mParcela = 1; //Parcela standard
    /**
     * Set by the buttons; getPlot reads it to force a single installment for debit.
     */
    protected boolean mIsCredito;

    /**
     * Operation code set by the buttons and reused by the continue button and by the table-reload
     * retry. doIniciaPinPad sends 2 as debit, sends any other value as credit and skips -1.
     */
    private int mIniciaPinPadCodigo;

    /**
     * Waiting dialog, shown only while the GERTEC_INIT request is pending.
     */
    private ProcessingDialog mProgressDialog;

    /**
     * Builds the screen, restores preferences, wires listeners and reads the intent extras. The
     * header must be attached before the adapter, and the watcher needs the adapter and list
     * already set up, so these steps keep their order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d200);

        // Sends the idle text to the first paired pinpad in the background; doIniciaPinPad's error
        // path sends the same text again after a failed sale.
        DisplayMessageProvider lDisplayMessageProvider = new DisplayMessageProvider(MainActivity.this,
                "FLEXPAG          pagto.example   ", GlobalInformations.getPinpadFromListAt(0));
        lDisplayMessageProvider.setWorkInBackground(true);
        lDisplayMessageProvider.execute();

        // Start Geolocation.
        mGeolocation = Geolocation.getInstance(this);

        // ViewFlipper
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipperD200);

        // Get textView
        mTextView = (TextView) findViewById(R.id.textView1);
        // Get editText
        mEditText = (EditText) findViewById(R.id.paycard3_editText_value);

        // Get Buttons
        Button btnSitefPagamentoDebito = (Button) findViewById(R.id.buttonSitefPagamentoDebito);
        Button btnSitefPagamentoCredito = (Button) findViewById(R.id.buttonSitefPagamentoCredito);
        Button btnSitefCancelamento = (Button) findViewById(R.id.buttonSitefCancelamento);
        Button btnSitefReimpressao = (Button) findViewById(R.id.buttonSitefReimpressao);
        Button btnSitefRecarga = (Button) findViewById(R.id.buttonSitefRecarga);
        Button btnVoltar = (Button) findViewById(R.id.d200_button_voltar);
        Button btnProsseguir = (Button) findViewById(R.id.d200_button_continue);

        // Set Table View
        View lLinearRowInfo = getLayoutInflater().inflate(R.layout.adapter_tableview, null);

        //set layout inicial
        LinearLayout hLinearLayoutHorizontal = (LinearLayout) lLinearRowInfo.findViewById(R.id.adapterTable_linearLayout);

        //Atribui valores aos campos
        TextView hTextViewPlot = (TextView) lLinearRowInfo.findViewById(R.id.tableview_textView_plot);
        TextView hTextViewPricePlot = (TextView) lLinearRowInfo.findViewById(R.id.tableview_textView_pricePlot);
        TextView hTextViewTotalPrice = (TextView) lLinearRowInfo.findViewById(R.id.tableview_textView_totalPrice);
        hTextViewPlot.setText(R.string.text_PLOTS);
        hTextViewPricePlot.setText(R.string.text_plot_table);
        hTextViewTotalPrice.setText(R.string.text_total_table);

        //Define fonte e cor
        hTextViewPlot.setTextColor(Color.WHITE);
        hTextViewPricePlot.setTextColor(Color.WHITE);
        hTextViewTotalPrice.setTextColor(Color.WHITE);

        // Orange background for the header row that labels the installment columns.
        hLinearLayoutHorizontal.setBackgroundColor(Color.parseColor("#FF8133"));

        mAdapter = new TableAdapter(this);
        mListViewPrice = (ListView) findViewById(R.id.paycard3_listView_Table);
        // A zero cache hint and background leave the list transparent, so scrolling does not paint
        // a solid colour behind the rows.
        mListViewPrice.setCacheColorHint(0);
        mListViewPrice.setBackgroundColor(0);
        // Row taps go to onItemClick, which ignores the header at position 0.
        mListViewPrice.setOnItemClickListener(this);
        mListViewPrice.setVisibility(View.GONE);
        // The header is added before setAdapter, an order older Android versions require, and it
        // occupies list position 0.
        mListViewPrice.addHeaderView(lLinearRowInfo);
        mListViewPrice.setAdapter(mAdapter);

        // SharedPreferences
        SharedPreferences lSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        // Defaults to descending order when nothing was saved.
        mIsDecrescente = lSharedPreferences.getBoolean(KEY_PARCELAS_DECRESCENTE, true);
        // Defaults to CLIENT when nothing was saved.
        checked_store_client = lSharedPreferences.getInt(KEY_CHECK_CLIENT_STORE, CLIENT);
        mFoiClicado = false;

        mGertec = getIntent().getBooleanExtra("gertec", false);

        // In gertec mode the watcher is created later inside gertec() with the server plan, so no
        // listener is attached here yet.
        if (mGertec == true) {
            gertec();
        } else {
            // TextChangedListener
            mTextWatcher = new CurrencyWatcher(mEditText, mAdapter, mListViewPrice, checked_store_client,
                    lSharedPreferences, MainActivity.this);
            mEditText.addTextChangedListener(mTextWatcher);
        }


        // Listeners
        btnVoltar.setOnClickListener(this);
        // Every button shares onClick, which switches on the view id.
        btnProsseguir.setOnClickListener(this);
        btnSitefPagamentoDebito.setOnClickListener(this);
        btnSitefPagamentoCredito.setOnClickListener(this);
        btnSitefCancelamento.setOnClickListener(this);
        btnSitefReimpressao.setOnClickListener(this);
        btnSitefRecarga.setOnClickListener(this);

        // Get extras
        Bundle lExtra = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras; getPayment acts only on
        // extra_cartaoCredito.
        if (lExtra != null) {
            getPayment(lExtra);
        }
    }

    /**
     * Fetches plan and amount with a GERTEC_INIT request and, on an accepted response, builds a
     * Plano with per-brand rates and attaches a CurrencyWatcher bound to it. The dialog is
     * dismissed in both callbacks. A request error shows an alert and finishes the activity. A
     * rejected or unreadable response only shows an alert and leaves the screen open with no
     * watcher, so the debit and credit buttons stay inert.
     */
    private void gertec() {
        mProgressDialog = ProcessingDialog.show(MainActivity.this, R.string.text_wait);

        RequestFactory lRequestFactory = RequestFactory.getInstance(this);
        Request<FlexUser, String> lRequestGertec = lRequestFactory.get(RequestType.GERTEC_INIT);
        lRequestGertec.setOnRequestListener(new OnRequestListener<String>() {

            @Override
            public void onRequestFinished(String pData) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Shown unless the response is accepted. It is replaced by the error field only
                // when the response has no status key; a false status keeps this default text.
                String lAlertMessage = "Essa função está desabilitada no momento, tente novamente mais tarde.";
                List<Coeficiente> lListJurosCliente = null;
                List<Coeficiente> lListJurosLojista = null;
                List<TaxasBandeira> lListTaxasPlano = null;
                try {
                    // Malformed text throws JSONException, which is caught below so the default
                    // alert is shown.
                    JSONObject lJsonObject = new JSONObject(pData);
                    if (lJsonObject != null && lJsonObject.has("status")) {
                        if (lJsonObject.getBoolean("status")) {
                            // valorCentavos is required once status is true; if it is missing, the
                            // getInt call throws and the flow ends in the alert. For example 1550
                            // becomes mValue "1550".
                            int iValor = lJsonObject.getInt("valorCentavos");
                            mValue = String.valueOf(iValor);
                            // Defaults apply when the plano object or any of its keys is absent:
                            // name "Plano FLEXPAG", code 0, at most 1 installment, and all rates
                            // and ticket limits 0.
                            String nomePlano = "Plano FLEXPAG";
                            int codigoPlano = 0;

                            // PLANO
                            int lIntParcelamentoMaximo = 1;
                            double lDoubleTicketMaximo = 0.0D;
                            double lDoubleTicketMinimo = 0.0D;
                            double lDoubleTaxaAdministrativa = 0.0D;
                            double lDoubleTaxaParcelado = 0.0D;
                            double lDoubleTaxaPorTransacao = 0.0D;

                            if (lJsonObject.has("plano")) {
                                JSONObject jPlano = lJsonObject.getJSONObject("plano");
                                if (jPlano.has("ticketMaximo")) {
                                    lDoubleTicketMaximo = jPlano.getDouble("ticketMaximo");
                                }
                                if (jPlano.has("ticketMinimo")) {
                                    lDoubleTicketMinimo = jPlano.getDouble("ticketMinimo");
                                }
                                if (jPlano.has("taxaAdministrativa")) {
                                    lDoubleTaxaAdministrativa = jPlano.getDouble("taxaAdministrativa");
                                }
                                if (jPlano.has("taxaParcelado")) {
                                    lDoubleTaxaParcelado = jPlano.getDouble("taxaParcelado");
                                }
                                if (jPlano.has("taxaPorTransacao")) {
                                    lDoubleTaxaPorTransacao = jPlano.getDouble("taxaPorTransacao");
                                }
                                if (jPlano.has("parcelamentoMaximo")) {
                                    lIntParcelamentoMaximo = jPlano.getInt("parcelamentoMaximo");
                                }
                                if (jPlano.has("nome")) {
                                    nomePlano = jPlano.getString("nome");
                                }
                                if (jPlano.has("codigo")) {
                                    codigoPlano = jPlano.getInt("codigo");
                                }
                                // The two interest arrays are parsed only when both are present;
                                // otherwise both lists stay null.
                                if (jPlano.has("jurosCliente") && jPlano.has("jurosLojista")) {
                                    JSONArray lJSONArrayCoeficiente = jPlano.getJSONArray("jurosCliente");
                                    Coeficiente lCoeficiente;
                                    JSONObject lJSONObjectCoeficiente;

                                    int lIntLength = lJSONArrayCoeficiente.length();
                                    for (int j = 0; j < lIntLength; j++) {
                                        lJSONObjectCoeficiente = lJSONArrayCoeficiente.getJSONObject(j);
                                        // The list is created on the first element, so an empty
                                        // array leaves it null rather than empty.
                                        if (lListJurosCliente == null) {
                                            lListJurosCliente = new ArrayList<Coeficiente>(lIntLength + 5);
                                        }
                                        // Entries without parcela or coeficiente are skipped.
                                        // taxaParcelado is still read with getDouble, so an entry
                                        // that has the first two keys but lacks it throws and
                                        // aborts the whole parse.
                                        if (lJSONObjectCoeficiente.has("parcela") && lJSONObjectCoeficiente.has("coeficiente")) {
                                            lCoeficiente = new Coeficiente();
                                            lCoeficiente.setParcela(lJSONObjectCoeficiente.getInt("parcela"));
                                            lCoeficiente.setValor(lJSONObjectCoeficiente.getDouble("coeficiente"));
                                            lCoeficiente.setTaxaParcelado(lJSONObjectCoeficiente.getDouble("taxaParcelado"));
                                            lListJurosCliente.add(lCoeficiente);
                                        }
                                    }
                                    // Same parsing for the store-paid interest array.
                                    lJSONArrayCoeficiente = jPlano.getJSONArray("jurosLojista");
                                    lIntLength = lJSONArrayCoeficiente.length();
                                    for (int j = 0; j < lIntLength; j++) {
                                        lJSONObjectCoeficiente = lJSONArrayCoeficiente.getJSONObject(j);
                                        if (lListJurosLojista == null) {
                                            lListJurosLojista = new ArrayList<Coeficiente>(lIntLength + 5);
                                        }
                                        if (lJSONObjectCoeficiente.has("parcela") && lJSONObjectCoeficiente.has("coeficiente")) {
                                            lCoeficiente = new Coeficiente();
                                            lCoeficiente.setParcela(lJSONObjectCoeficiente.getInt("parcela"));
                                            lCoeficiente.setValor(lJSONObjectCoeficiente.getDouble("coeficiente"));
                                            lCoeficiente.setTaxaParcelado(lJSONObjectCoeficiente.getDouble("taxaParcelado"));
                                            lListJurosLojista.add(lCoeficiente);
                                        }
                                    }
                                }
                            }

                            // Declared outside the brand loop, so their values carry from one
                            // brand entry to the next and are written into each TaxasBandeira.
                            boolean lIsTaxasAtiva = false;
                            boolean lIsParcAtiva = false;
                            Bandeira lBandeira = Bandeira.UNKNOWN;
                            if (lJsonObject.has("taxas")) {
                                // Taxas for Flag
                                JSONArray lJsonArrayBandeiras = lJsonObject.getJSONArray("taxas");
                                int lIntLength = lJsonArrayBandeiras.length();

                                // Created on the first brand entry; an empty or absent taxas array
                                // leaves the per-brand list null.
                                lListTaxasPlano = null;
                                List<Coeficiente> lJurosTaxasCliente = null;
                                List<Coeficiente> lJurosTaxasLojista = null;
                                TaxasBandeira lTaxasBandeira;
                                Coeficiente lCoeficienteBandeira;
                                JSONArray lJSONArrayCoeficienteBandeira;
                                JSONObject lJsonObjectBandeira;
                                JSONObject lJSONObjectCoeficienteBandeira;

                                for (int i = 0; i < lIntLength; i++) {
                                    lJsonObjectBandeira = lJsonArrayBandeiras.getJSONObject(i);
                                    if (lListTaxasPlano == null) {
                                        lListTaxasPlano = new ArrayList<TaxasBandeira>(lIntLength + 5);
                                    }

                                    // Per-brand values reset on each entry. An inactive brand
                                    // keeps them at zero and is still added to the list.
                                    boolean lIsBandeiraAtiva = false;
                                    double lBandeiraAdministrativa = 0.0D;
                                    double lBandeiraParcelado = 0.0D;
                                    double lBandeiraPorTransacao = 0.0D;
                                    int lBandeiraParcelamentoMax = 0;

                                    if (lJsonObjectBandeira.has("bandeira")) {
                                        // Utils.getBandeira maps the numeric brand field to a
                                        // Bandeira value.
                                        lBandeira = Utils.getBandeira(lJsonObjectBandeira.getInt("bandeira"));
                                    }
                                    if (lJsonObjectBandeira.has("ativo")) {
                                        lIsBandeiraAtiva = lJsonObjectBandeira.getBoolean("ativo");
                                    }
                                    if (lIsBandeiraAtiva) {
                                        // Brand rates are read only when taxasAtiva is present and
                                        // true. If it is present but false, the rates stay zero;
                                        // if it is absent, the else branch copies the plan-level
                                        // rates and interest lists.
                                        if (lJsonObjectBandeira.has("taxasAtiva")) {
                                            lIsTaxasAtiva = lJsonObjectBandeira.getBoolean("taxasAtiva");
                                            /*
											 * CASO EXISTA TAXAS LIGADAS
											 */
                                            if (lIsTaxasAtiva) {
                                                if (lJsonObjectBandeira.has("taxaAdministrativa")) {
                                                    lBandeiraAdministrativa = lJsonObjectBandeira.getDouble("taxaAdministrativa");
                                                }
                                                if (lJsonObjectBandeira.has("taxaParcelado")) {
                                                    lBandeiraParcelado = lJsonObjectBandeira.getDouble("taxaParcelado");
                                                }
                                                if (lJsonObjectBandeira.has("taxaPorTransacao")) {
                                                    lBandeiraPorTransacao = lJsonObjectBandeira.getDouble("taxaPorTransacao");
                                                }
                                                if (lJsonObjectBandeira.has("jurosCliente") && lJsonObjectBandeira.has("jurosLojista")) {
                                                    lJSONArrayCoeficienteBandeira = lJsonObjectBandeira.getJSONArray("jurosCliente");
                                                    int lIntLengthCoeficiente = lJSONArrayCoeficienteBandeira.length();

                                                    // Unlike the plan lists, these lists are created
                                                    // even for an empty array, so the brand gets an
                                                    // empty list rather than null.
                                                    lJurosTaxasCliente = new ArrayList<Coeficiente>(lIntLengthCoeficiente + 5);
                                                    for (int j = 0; j < lIntLengthCoeficiente; j++) {
                                                        lJSONObjectCoeficienteBandeira = lJSONArrayCoeficienteBandeira.getJSONObject(j);
                                                        if (lJSONObjectCoeficienteBandeira.has("parcela") && lJSONObjectCoeficienteBandeira.has("coeficiente")) {
                                                            lCoeficienteBandeira = new Coeficiente();
                                                            lCoeficienteBandeira.setParcela(lJSONObjectCoeficienteBandeira.getInt("parcela"));
                                                            lCoeficienteBandeira.setValor(lJSONObjectCoeficienteBandeira.getDouble("coeficiente"));
                                                            lCoeficienteBandeira.setTaxaParcelado(lJSONObjectCoeficienteBandeira.getDouble("taxaParcelado"));
                                                            lJurosTaxasCliente.add(lCoeficienteBandeira);
                                                        }
                                                    }

                                                    lJSONArrayCoeficienteBandeira = lJsonObjectBandeira.getJSONArray("jurosLojista");
                                                    lIntLengthCoeficiente = lJSONArrayCoeficienteBandeira.length();

                                                    lJurosTaxasLojista = new ArrayList<Coeficiente>(lIntLengthCoeficiente + 5);
                                                    for (int j = 0; j < lIntLengthCoeficiente; j++) {
                                                        lJSONObjectCoeficienteBandeira = lJSONArrayCoeficienteBandeira.getJSONObject(j);
                                                        if (lJSONObjectCoeficienteBandeira.has("parcela") && lJSONObjectCoeficienteBandeira.has("coeficiente")) {
                                                            lCoeficienteBandeira = new Coeficiente();
                                                            lCoeficienteBandeira.setParcela(lJSONObjectCoeficienteBandeira.getInt("parcela"));
                                                            lCoeficienteBandeira.setValor(lJSONObjectCoeficienteBandeira.getDouble("coeficiente"));
                                                            lCoeficienteBandeira.setTaxaParcelado(lJSONObjectCoeficienteBandeira.getDouble("taxaParcelado"));
                                                            lJurosTaxasLojista.add(lCoeficienteBandeira);
                                                        }
                                                    }
                                                }
                                            }
                                            /*
											 * SEM TAXAS ATIVA
											 */
                                        } else {
                                            // A brand without a taxasAtiva key inherits the
                                            // plan-level rates and shares the very same interest
                                            // list objects as the plan.
                                            lBandeiraAdministrativa = lDoubleTaxaAdministrativa;
                                            lBandeiraParcelado = lDoubleTaxaParcelado;
                                            lBandeiraPorTransacao = lDoubleTaxaPorTransacao;
                                            lJurosTaxasCliente = lListJurosCliente;
                                            lJurosTaxasLojista = lListJurosLojista;
                                        }
										/*
										 * PARCELAMENTO
										 */
                                        if (lJsonObjectBandeira.has("parcelamentoAtivo")) {
                                            // parcelamentoAtivo false gives a maximum of 0, true
                                            // without parcelamentoMaximo also gives 0, and an
                                            // absent key inherits the plan's maximum.
                                            lIsParcAtiva = lJsonObjectBandeira.getBoolean("parcelamentoAtivo");
                                            if (lIsParcAtiva) {
                                                if (lJsonObjectBandeira.has("parcelamentoMaximo")) {
                                                    lBandeiraParcelamentoMax = lJsonObjectBandeira.getInt("parcelamentoMaximo");
                                                }
                                            }
                                        } else {
                                            lBandeiraParcelamentoMax = lIntParcelamentoMaximo;
                                        }
                                    }

                                    // Each brand entry, active or not, produces exactly one
                                    // TaxasBandeira.
                                    lTaxasBandeira = new TaxasBandeira();
                                    lTaxasBandeira.setBandeiraAtiva(lIsBandeiraAtiva);
                                    lTaxasBandeira.setTaxasAtiva(lIsTaxasAtiva);
                                    lTaxasBandeira.setParcelamentoAtivo(lIsParcAtiva);
                                    lTaxasBandeira.setBandeira(lBandeira);
                                    lTaxasBandeira.setParcelamentoMaximo(lBandeiraParcelamentoMax);
                                    lTaxasBandeira.setAdministrativa(lBandeiraAdministrativa);
                                    lTaxasBandeira.setParcelado(lBandeiraParcelado);
                                    lTaxasBandeira.setPorTransacao(lBandeiraPorTransacao);
                                    lTaxasBandeira.setCoeficientesCliente(lJurosTaxasCliente);
                                    lTaxasBandeira.setCoeficientesLojista(lJurosTaxasLojista);
                                    lListTaxasPlano.add(lTaxasBandeira);
                                }
                            }

                            // Plan-level rates are kept alongside the per-brand list.
                            TaxasPlano lTaxasPlano = new TaxasPlano();
                            lTaxasPlano.setParcelamentoMaximo(lIntParcelamentoMaximo);
                            lTaxasPlano.setAdministrativa(lDoubleTaxaAdministrativa);
                            lTaxasPlano.setParcelado(lDoubleTaxaParcelado);
                            lTaxasPlano.setPorTransacao(lDoubleTaxaPorTransacao);

                            Plano lPlano = new Plano();
                            lPlano.setNome(nomePlano);
                            lPlano.setTicketMaximo(lDoubleTicketMaximo);
                            lPlano.setTicketMinimo(lDoubleTicketMinimo);
                            lPlano.setTaxasPorBandeira(lListTaxasPlano);
                            lPlano.setTaxas(lTaxasPlano);
                            lPlano.setJurosCliente(lListJurosCliente);
                            lPlano.setJurosLojista(lListJurosLojista);
                            // The recharge value is fixed at zero for this plan.
                            lPlano.setValorPorRecarga(0D);
                            lPlano.setCodigo(codigoPlano);
                            // Same preferences file as onCreate; the watcher needs it.
                            SharedPreferences lSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
                            mGertecPlano = lPlano;
                            // TextChangedListener
                            mTextWatcher = new CurrencyWatcher(mEditText, mAdapter, mListViewPrice, checked_store_client,
                                    lSharedPreferences, MainActivity.this, mGertecPlano);
                            mEditText.addTextChangedListener(mTextWatcher);
                            // Returning here skips the alert below. The alert otherwise runs for a
                            // false status, a missing status or a JSON error.
                            return;
                        }
                    } else if (lJsonObject.has("error")) {
                        lAlertMessage = lJsonObject.getString("error");
                    }

                } catch (JSONException lJsonException) {
                    // Parse errors are only logged, and the alert then shows the default text.
                    lJsonException.printStackTrace();
                }
                UtilToast.showAlert(MainActivity.this, lAlertMessage);
            }

            // Network or server failure of GERTEC_INIT.
            @Override
            public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error pError) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                UtilToast.showAlert(MainActivity.this, "Essa função está desabilitada no momento, tente novamente mais tarde.");
                // Unlike the response path, a request error closes the screen.
                finish();
            }
        });
        // The request runs for the FlexUser singleton, and its outcome arrives in the listener
        // above.
        lRequestGertec.doRequest(FlexUser.getInstance());
    }

    /**
     * Location updates run only while the activity is in the foreground; onPause removes them
     * again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Request updates to geolocation.
        if (mGeolocation != null) {
            mGeolocation.requestUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Remove updates to geolocation.
        if (mGeolocation != null) {
            mGeolocation.removeUpdates();
        }
    }

    /**
     * True on the first flipper page; back navigation uses it to choose between stepping back a
     * page and leaving.
     */
    private boolean isFirstChild() {
        int lIntIndexCurrent = mViewFlipper.indexOfChild(mViewFlipper.getCurrentView());
        return lIntIndexCurrent == 0;
    }

    /**
     * True on the last flipper page, the only page where continue starts the pinpad.
     */
    private boolean isLastChild() {
        int lIntIndexCurrent = mViewFlipper.indexOfChild(mViewFlipper.getCurrentView());
        return lIntIndexCurrent == mViewFlipper.getChildCount() - 1;
    }

    /**
     * Handles every button. It covers stepping between flipper pages, choosing debit or credit
     * before the amount page, and buttons that start the pinpad directly with a fixed amount
     * string.
     */
    @Override
    public void onClick(View v) {
        // Looked up on each click because the button is not kept in a field.
        Button btnProsseguir = (Button) findViewById(R.id.d200_button_continue);
        switch (v.getId()) {
            case R.id.d200_button_voltar: {
                if (isFirstChild()) {
                    finish();
                } else {
                    mViewFlipper.showPrevious();
                    // Clearing the field discards the typed amount, and continue stays hidden
                    // until showNext reveals it again.
                    mEditText.setText("");
                    btnProsseguir.setVisibility(View.GONE);
                }
                break;
            }

            case R.id.d200_button_continue: {
                if (isLastChild()) {
                    if (mAdapter != null) {
                        if (mAdapter.getCount() > 0) {
                            // With no row tapped, the first adapter row is used at list position
                            // 1. getPlot then gives the row count in descending order (12 rows
                            // give 12 installments) and 1 in ascending order.
                            if (!mFoiClicado) {
                                // Obter a maior parcela
                                int i = 1;
                                // A fresh row view for adapter item 0 is built so getValueAndPlot
                                // can read its total text.
                                View v1 = mAdapter.getView(0, null, null);
                                getValueAndPlot(v1, i);
                            }
                        }
                    }

                    // Runs even when the table is empty. doIniciaPinPad then does nothing while
                    // mValue is still null or empty.
                    doIniciaPinPad(mIniciaPinPadCodigo);
                } else {
                    // On any page other than the last, continue only hides itself.
                    btnProsseguir.setVisibility(View.GONE);
                }
                break;
            }

            case R.id.buttonSitefPagamentoDebito: {
                // Without a watcher, as in gertec mode before a successful response, the click is
                // ignored.
                if (mTextWatcher == null) {
                    break;
                }
                // Code 2 is the only value doIniciaPinPad sends as a debit.
                mIniciaPinPadCodigo = 2;
                mIsCredito = false;
                // Cleared so an amount from an earlier selection cannot be sent; getValueAndPlot
                // sets it again from the chosen row.
                mValue = null;
                // Passes the mode to the watcher before the amount page opens.
                mTextWatcher.setDebito(true);
                showNext(btnProsseguir, true);
                break;
            }

            case R.id.buttonSitefPagamentoCredito: {
                if (mTextWatcher == null) {
                    break;
                }
                // Any code other than 2 is sent as a credit.
                mIniciaPinPadCodigo = 3;
                mIsCredito = true;
                mValue = null;
                mTextWatcher.setDebito(false);
                showNext(btnProsseguir, true);
                break;
            }

            case R.id.buttonSitefCancelamento:
            {
                // A list dialog picks the mode: item 0 sets debit values and item 1 sets credit
                // values.
                AlertDialog.Builder b = new AlertDialog.Builder( this );
                b.setTitle("Selecione a forma de pagamento:");
                final String[] types = {"Débito", "Crédito"};
                b.setItems( types, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            mIniciaPinPadCodigo = 200;
                            mIsCredito = false;
                        }
                        else{
                            mIniciaPinPadCodigo = 210;
                            mIsCredito = true;
                        }
                        // A fixed amount string lets the non-empty check in doIniciaPinPad pass.
                        // This path skips the amount page and the table entirely.
                        mValue = "1000";
                        doIniciaPinPad(mIniciaPinPadCodigo);
                    }
                });
                AlertDialog a = b.create();
                a.show();
                break;
            }

            case R.id.buttonSitefReimpressao:
            {
                // Runs with whatever mIsCredito and mParcela remain from earlier clicks, and again
                // with a fixed amount string.
                mIniciaPinPadCodigo = 112;
                mValue = "1000";
                doIniciaPinPad(mIniciaPinPadCodigo);
                break;
            }

            case R.id.buttonSitefRecarga:
            {
                // Same direct start as above, with its own code and a fixed amount string.
                mIniciaPinPadCodigo = 300;
                mValue = "1000";
                doIniciaPinPad(mIniciaPinPadCodigo);
                break;
            }

            default:
                break;
        }

    }

    /**
     * Mirrors the back button in onClick: it steps back a page and resets the amount while not on
     * the first page, and otherwise leaves normally.
     */
    @Override
    public void onBackPressed() {
        if (!isFirstChild()) {
            mViewFlipper.showPrevious();
            mEditText.setText("");
            Button btnProsseguir = (Button) findViewById(R.id.d200_button_continue);
            btnProsseguir.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Advances one flipper page. When pBoolean is true it also reveals continue and sets the
     * prompt. If an amount came from the calling intent, it fills the field and removes its key
     * listener so the amount cannot be typed over.
     */
    private void showNext(Button pBtnProsseguir, boolean pBoolean) {
        // ViewFlipper
        mViewFlipper.showNext();
        if (pBoolean) {
            pBtnProsseguir.setVisibility(View.VISIBLE);
            mTextView.setText("Digite o valor da transação");
            if (mValorTotal != null && !mValorTotal.isEmpty()) {
                mEditText.setText(mValorTotal);
                mEditText.setKeyListener(null); //Desabilita o teclado
            }
        }
    }

    /**
     * Builds a StoneTransaction for the first paired pinpad from mValue, mParcela and the
     * operation code, then runs it through TransactionProvider. Success goes to finalizado.
     * Failure either reloads the pinpad tables and retries, or shows an error alert or the refusal
     * screen. Nothing happens when pCodigo is -1 or mValue is null or empty.
     */
    private void doIniciaPinPad(int pCodigo) {
        if (pCodigo != -1 && mValue != null && !mValue.isEmpty()) {
            FlexUser lFlexUser = FlexUser.getInstance();
            Estabelecimento lEstabelecimento = lFlexUser.getEstabelecimento();

            // Millisecond timestamp, used both in the library request id and, parsed back to a
            // long, as the sale's request id in finalizado.
            final String lRequestId = String.valueOf(System.currentTimeMillis());

            /* USANDO A LIB */
            final StoneTransaction lStoneTransaction = new StoneTransaction(GlobalInformations.getPinpadFromListAt(0));
            lStoneTransaction.setUserModel(GlobalInformations.getUserModel(0));
            lStoneTransaction.setAmount(mValue.replace("[.,]", ""));
            // The request id is "<establishment number>::<millis>"; number 123 gives "123::"
            // followed by the timestamp.
            lStoneTransaction.setRequestId(String.format("%s::%s", lEstabelecimento.getNumero(), lRequestId));
            // getInstallmentStone maps counts 2 to 12 to the no-interest values and anything else
            // to a single installment.
            lStoneTransaction.setInstalmentTransactionEnum(getInstallmentStone(mParcela));
            // Only code 2 becomes DEBIT; every other code, including 3, 200, 210, 112 and 300,
            // becomes CREDIT.
            lStoneTransaction.setTypeOfTransaction((pCodigo == 2) ? TypeOfTransactionEnum.DEBIT : TypeOfTransactionEnum.CREDIT);
            // Short name is the trade name cleaned by converterNomeFantasia.
            lStoneTransaction.setShortName(converterNomeFantasia(lEstabelecimento));

            // Copied into a final local so the callbacks below can pass it to finalizado.
            final int lTransactionType = pCodigo;
            // The stored group id is 0 when absent, and the cast needs the stored value to be a
            // Long.
            long lGroupID = (Long) PreferenceUtil.get(MainActivity.this, "transacao-group-id", 0L);
            if (lGroupID > 0) {
                // The key is "<group id>-<millis>"; group 7 gives "7-" followed by the timestamp.
                String lInitiatorTransactionKey = String.format("%d-%s", lGroupID, String.valueOf(System.currentTimeMillis()));
                lStoneTransaction.setInitiatorTransactionKey(lInitiatorTransactionKey);

                // Limpar o id do grupo afim de não duplicar as vendas
                PreferenceUtil.clear(MainActivity.this);
            }

            final TransactionProvider lProvider = new TransactionProvider(this, lStoneTransaction,
                    GlobalInformations.getPinpadFromListAt(0));

            lProvider.setDialogMessage("Processando...");
            lProvider.setDialogTitle(getString(R.string.app_name));
            lProvider.setWorkInBackground(false);

            lProvider.setConnectionCallback(new StoneCallbackInterface() {
                @Override
                public void onSuccess() {
                    // finalizado reads the outcome from the library's transaction store and from
                    // the provider.
                    finalizado(lTransactionType, lProvider, lRequestId);
                }

                @Override
                public void onError() {
                    // A missing-tables error is answered by loading the tables and retrying, not
                    // by showing an error.
                    if (lProvider.theListHasError(ErrorsEnum.NEED_LOAD_TABLES)) {
                        LoadTablesProvider lLoadTablesProvider = new LoadTablesProvider(MainActivity.this,
                                lProvider.getGcrRequestCommand(), GlobalInformations.getPinpadFromListAt(0));
                        lLoadTablesProvider.setDialogTitle(getString(R.string.app_name));
                        lLoadTablesProvider.setDialogMessage("Atualizando as tabelas...");
                        lLoadTablesProvider.setWorkInBackground(false);
                        lLoadTablesProvider.setConnectionCallback(new StoneCallbackInterface() {

                            @Override
                            public void onSuccess() {

                                // The retry uses the field mIniciaPinPadCodigo rather than
                                // pCodigo, together with the current mValue and mParcela.
                                doIniciaPinPad(mIniciaPinPadCodigo);
                            }

                            @Override
                            public void onError() {
                                Toast.makeText(MainActivity.this, "Aconteceu um problema na atualização das tabelas", Toast.LENGTH_LONG)
                                        .show();
                                // A failed table load ends the activity.
                                finish();
                            }
                        });

                        lLoadTablesProvider.execute();
                    } else {
                        // Returns null when any listed error has no text here, which sends the
                        // flow to the refusal screen instead of an alert.
                        String lErrorMessage = getErrorMessage(lProvider.getListOfErrors());
                        if (lErrorMessage != null) {
                            UtilToast.showAlert(MainActivity.this, lErrorMessage);
                        } else {
                            String lStatus = lProvider.getStatusAsString();
                            String lMensagem = lProvider.getMessageFromAuthorize();
                            TransactionStatusEnum lTransactionStatusEnum = lProvider.getTransactionStatus();

                            UtilDebug.debug(String.format("Status: %s --- %s --- %s", lStatus,
                                    lTransactionStatusEnum != null ? lTransactionStatusEnum.name() : "null", lMensagem));

                            Intent lIntent2Confirmation = new Intent();
                            // FP99 is the fixed text placed after the refusal prefix in the error
                            // message.
                            notAuthorized("FP99", lIntent2Confirmation);

                            // Same navigation rule as at the end of finalizado.
                            if (mIsPaymentByIntent) {
                                lIntent2Confirmation.putExtra("extra_cartaoCredito", true);
                                startActivityForResult(lIntent2Confirmation, 9000);
                            } else {
                                MainActivity.this.startActivity(lIntent2Confirmation);
                                MainActivity.this.finish();
                            }
                        }
                    }

                    // Runs on every error path, including the table reload. One second later it
                    // puts the idle text back on the pinpad if the pinpad is still connected.
                    new Handler().postDelayed(new Runnable() {
                        //Wait for second
                        public void run() {
                            if (GlobalInformations.isConnectedToPinpad()) {
                                DisplayMessageProvider lProvider = new DisplayMessageProvider(MainActivity.this,
                                        "FLEXPAG          pagto.example   ", GlobalInformations.getPinpadFromListAt(0));
                                lProvider.setWorkInBackground(true);
                                lProvider.execute();
                            }
                        }
                    }, 1000);

                }
            });
            lProvider.execute();
        }
    }

    /**
     * Handles only request code 9000 with RESULT_OK: the result and its data are forwarded to this
     * activity's caller and the activity closes. Any other result leaves it open.
     */
    @Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        super.onActivityResult(pRequestCode, pResultCode, pData);
        switch (pRequestCode) {
            case 9000: {
                if (pResultCode == RESULT_OK) {
                    setResult(pResultCode, pData);
                    finish();
                }
            }
        }
    }

    /**
     * Turns the library error list into numbered lines. For example, [CONNECTION_NOT_FOUND,
     * CARD_REMOVED_BY_USER] gives "1. Sem conexão com a internet.\n2. O cartão foi removido
     * indevidamente.\n". Any error without a case here makes the whole result null, and an empty
     * list yields an empty string.
     */
    private String getErrorMessage(List<ErrorsEnum> listOfErrors) {
        StringBuilder lSBuilder = new StringBuilder();
        // Counts from 1 for the printed number and reads index i - 1.
        for (int i = 1; i <= listOfErrors.size(); i++) {
            lSBuilder.append(i);

            switch (listOfErrors.get(i - 1)) {
                case CONNECTION_NOT_FOUND: {
                    lSBuilder.append(". Sem conexão com a internet.");
                    break;
                }
                case DEVICE_NOT_COMPATIBLE: {
                    lSBuilder.append(". Chip&Senha não é compatível.");
                    break;
                }
                case OPERATION_CANCELLED_BY_USER: {
                    lSBuilder.append(". Operação cancelada pelo usuário.");
                    break;
                }
                case CARD_REMOVED_BY_USER: {
                    lSBuilder.append(". O cartão foi removido indevidamente.");
                    break;
                }
                case CANT_READ_CARD_HOLDER_INFORMATION: {
                    lSBuilder.append(". Problema na leitura dos dados do cartão.");
                    break;
                }
                case INVALID_TRANSACTION: {
                    lSBuilder.append(". A transação é inválida para esse tipo de cartão.");
                    break;
                }
                case PASS_TARGE_WITH_CHIP: {
                    lSBuilder.append(". Você não pode usar esse cartão como magnético, utilize o leitor de chip.");
                    break;
                }
                default:
                    return null;
            }
            lSBuilder.append("\n");
        }
        return lSBuilder.toString();
    }

    /**
     * Callback contract with three notifications around printing: start, finish and error.
     */
    public interface OnPrinterListener {
        void onPrint();

        void onPrintFinished();

        void onPrintError();
    }

    /**
     * Builds the short name for the transaction from the trade name, or from the registered name
     * when the trade name is null. The name is cut to 13 characters, stripped of accents and then
     * stripped of every non-word character. For example, "Padaria São João" is cut to "Padaria São
     * J", loses the tilde to become "Padaria Sao J", and ends as "PadariaSaoJ".
     */
    public static String converterNomeFantasia(Estabelecimento pEstabelecimento) {
        String lNomeFantasia;
        if (pEstabelecimento.getNomeFantasia() != null) {
            lNomeFantasia = pEstabelecimento.getNomeFantasia();
        } else {
            lNomeFantasia = pEstabelecimento.getNome();
        }

        // Truncation happens before normalization, so the 13-character limit counts the original
        // characters.
        if (lNomeFantasia != null && lNomeFantasia.length() > 13) {
            lNomeFantasia = lNomeFantasia.substring(0, 13);
        }

        String lNomeFormatado;
        lNomeFormatado = Normalizer.normalize(lNomeFantasia, Normalizer.Form.NFD);
        lNomeFormatado = PATTERN_NOME_FANTASIA.matcher(lNomeFormatado).replaceAll("");
        // Without a Unicode flag, \W removes spaces, punctuation and any character outside a-z,
        // A-Z, 0-9 and underscore left after accent removal.
        lNomeFormatado = lNomeFormatado.replaceAll("[\\W]", "");

        return lNomeFormatado;
    }

    /**
     * Maps an installment count to the library enum: 2 through 12 get the matching no-interest
     * value, and every other count, including 1, 0 and anything above 12, gets ONE_INSTALMENT.
     */
    private InstalmentTransactionEnum getInstallmentStone(int pParcelas) {
        InstalmentTransactionEnum lInstalmentTransaction;
        switch (pParcelas) {
            case 2:
                lInstalmentTransaction = InstalmentTransactionEnum.TWO_INSTALMENT_NO_INTEREST;
                break;
            case 3:
                lInstalmentTransaction = InstalmentTransactionEnum.THREE_INSTALMENT_NO_INTEREST;
                break;
            case 4:
                lInstalmentTransaction = InstalmentTransactionEnum.FOUR_INSTALMENT_NO_INTEREST;
                break;
            case 5:
                lInstalmentTransaction = InstalmentTransactionEnum.FIVE_INSTALMENT_NO_INTEREST;
                break;
            case 6:
                lInstalmentTransaction = InstalmentTransactionEnum.SIX_INSTALMENT_NO_INTEREST;
                break;
            case 7:
                lInstalmentTransaction = InstalmentTransactionEnum.SEVEN_INSTALMENT_NO_INTEREST;
                break;
            case 8:
                lInstalmentTransaction = InstalmentTransactionEnum.EIGHT_INSTALMENT_NO_INTEREST;
                break;
            case 9:
                lInstalmentTransaction = InstalmentTransactionEnum.NINE_INSTALMENT_NO_INTEREST;
                break;
            case 10:
                lInstalmentTransaction = InstalmentTransactionEnum.TEN_INSTALMENT_NO_INTEREST;
                break;
            case 11:
                lInstalmentTransaction = InstalmentTransactionEnum.ELEVEN_INSTALMENT_NO_INTEREST;
                break;
            case 12:
                lInstalmentTransaction = InstalmentTransactionEnum.TWELVE_INSTALMENT_NO_INTEREST;
                break;
            default:
                lInstalmentTransaction = InstalmentTransactionEnum.ONE_INSTALMENT;
                break;
        }

        return lInstalmentTransaction;
    }

    /**
     * Reads the nested extra_cartaoCredito bundle. The key's presence alone marks the sale as
     * requested by another activity, even when the inner bundle is null.
     */
    private void getPayment(Bundle pExtra) {
        if (pExtra.containsKey("extra_cartaoCredito")) {
            mIsPaymentByIntent = true;

            Bundle lBundleAuxiliar = pExtra.getBundle("extra_cartaoCredito");
            if (lBundleAuxiliar != null) {
                if (lBundleAuxiliar.containsKey("extra_descricao")) {
                    mDescricao = lBundleAuxiliar.getString("extra_descricao");
                }
                if (lBundleAuxiliar.containsKey("extra_valor")) {
                    String lValorTotal = lBundleAuxiliar.getString("extra_valor");

                    // Completa o centavo quando há apenas uma casa decimal
                    final int i = lValorTotal.indexOf('.');
                    // For example, "12.5" has its dot at index 2, which equals length 4 minus 2,
                    // so it becomes "12.50". "12.50", "12" and ".5" are left as they are.
                    if (i > 0) {
                        if (i == (lValorTotal.length() - 2)) {
                            lValorTotal = lValorTotal + "0";
                        }
                    }

                    mValorTotal = lValorTotal;
                }
                if (lBundleAuxiliar.containsKey("extra_compesa")) {
                    mCompesa = lBundleAuxiliar.getString("extra_compesa");
                }
            }
        }
    }

    /**
     * Reads the newest transaction from the library's TransactionDAO, taking the first entry of
     * the list ordered by id descending, and branches on its status. APPROVED builds, stores and
     * posts a VendaChipSenha and opens SuccessPaymentActivity. Any other status opens the refusal
     * screen with the authorizer's message. The navigation at the end depends on
     * mIsPaymentByIntent.
     */
    private void finalizado(final int pTransactionType, final TransactionProvider pProvider, final String pRequestId) {
        final TransactionObject lTransactionObject = (TransactionObject) new TransactionDAO(MainActivity.this)
                .getAllTransactionsOrderByIdDesc().get(0);

        String lStatus = pProvider.getStatusAsString();
        String lMensagem = pProvider.getMessageFromAuthorize();
        TransactionStatusEnum lTransactionStatusEnum = lTransactionObject.getTransactionStatus();

        UtilDebug.debug(String.format("Status: %s --- %s --- %s", lStatus, lTransactionStatusEnum.name(), lMensagem));

        Intent lIntent2Confirmation = new Intent();
        switch (lTransactionStatusEnum) {
            case APPROVED: {
                Calendar lCalendar = Calendar.getInstance();
                // Date and time strings for the current moment at minute precision, passed to
                // Utils.getCalendar for both receipt dates.
                String lDateFormatada = new SimpleDateFormat("dd/MM/yyyy").format(lCalendar.getTime());
                String lHoraFormatada = new SimpleDateFormat("HH:mm").format(lCalendar.getTime());

                // Criar um objeto de venda para armazenar os dados do pagamento
                final VendaChipSenha lVenda = new VendaChipSenha();

                // Criar o comprovante do pagamento
                ComprovanteChipSenha lComprovante = new ComprovanteChipSenha();

                lComprovante.setAprovado(true);
                lComprovante.setData(Utils.getCalendar(lDateFormatada, lHoraFormatada));
                lComprovante.setDataTransacao(Utils.getCalendar(lDateFormatada, lHoraFormatada));
                lComprovante.setStatus(ComprovanteStatus.DISPONIVEL);
                // Code 2 gives a debit receipt and any other code a credit receipt, the same rule
                // as the transaction type in doIniciaPinPad.
                lComprovante.setTipo(pTransactionType == 2 ? ComprovanteTipo.CHIP_DEBITO : ComprovanteTipo.CHIP_CREDITO);
                lComprovante.setCodigoAutorizacao(lTransactionObject.getAuthorizationCode());
                lComprovante.setRecipientTransactionIdentification(lTransactionObject.getRecipientTransactionIdentification());

                // Taxas
                Taxas lTaxas = new Taxas();
                // Rates come from UtilPlots constants, not from the plan used to build the table.
                lTaxas.setAdministrativa(UtilPlots.TAXA_ADMINISTRATIVA);
                lTaxas.setParcelado(UtilPlots.TAXA_PARCELADO);
                lTaxas.setPorTransacao(UtilPlots.TAXA_POR_TRANSACAO);
                // Any stored value other than CLIENT counts as the store.
                lTaxas.setParcelamentoResposavel((checked_store_client == CLIENT) ? ParcelamentoResponsavel.CLIENTE
                        : ParcelamentoResponsavel.LOJISTA);

                // Cartao de credito
                String lNumeroCartao = lTransactionObject.getCardHolderNumber();

                Bandeira lBandeira = null;
                // Four library brands map directly; other brands are derived from the card number
                // by UtilCard.getFlagID.
                switch (lTransactionObject.getCardBrand()) {
                    case VISA:
                        lBandeira = Bandeira.VISA;
                        break;
                    case AMERICAN_EXPRESS:
                        lBandeira = Bandeira.AMERICAN_EXPRESS;
                        break;
                    case DINERS_CLUB:
                        lBandeira = Bandeira.DINERS;
                        break;
                    case MASTERCARD:
                        lBandeira = Bandeira.MASTERCARD;
                        break;
                    default:
                        lBandeira = UtilCard.getFlagID(lNumeroCartao);
                        break;
                }

                CartaoCredito lCartaoCredito = new CartaoCredito();
                lCartaoCredito.setNumero(lNumeroCartao);
                lCartaoCredito.setTitular(lTransactionObject.getCardHolderName());
                lCartaoCredito.setBandeira(lBandeira);

                Cliente lCliente = new Cliente();
                lCliente.setCartaoCredito(lCartaoCredito);

                // For example, a credit sale with mDescricao "Pedido 10" gives "VENDA CHIP&SENHA -
                // CRÉDITO - Pedido 10".
                String lDescricao = String.format("%s - %s", "VENDA CHIP&SENHA", pTransactionType == 2 ? "DÉBITO" : "CRÉDITO");

                if (mDescricao != null && !mDescricao.isEmpty()) {
                    lDescricao = String.format("%s - %s", lDescricao, mDescricao);
                }

                // Location is whatever the Geolocation instance holds at this moment.
                Localidade lLocalidade = mGeolocation.getLocalidade();

                lVenda.setDescricao(lDescricao);
                lVenda.setLocalidade(lLocalidade);
                lVenda.setComprovante(lComprovante);
                // pRequestId is the millisecond string from doIniciaPinPad, so it parses to a
                // long.
                lVenda.setRequestId(Long.valueOf(pRequestId));
                lVenda.setStoneRequestId(lTransactionObject.getRequestId());
                lVenda.setInitiatorTransactionKey(lTransactionObject.getInitiatorTransactionKey());
                lVenda.setValorTotal(mValueDouble);
                lVenda.setValorTotalLiquido(mValueLiquidoDouble);
                lVenda.setParcelas(mParcela);
                lVenda.setTaxa(lTaxas);
                lVenda.setCliente(lCliente);
                lVenda.setCompesa(mCompesa);

                DAOFactory lDAOFactory = DAOFactory.getInstance(this);
                final DAOVendaChipSenha lDAOVendaChipSenha = (DAOVendaChipSenha) lDAOFactory
                        .getFactory(DAOFactory.DAO_CHIPSENHA);

                // Sales with enviado 0 have not received a true reply from the server. If any
                // exist they go to enviarTransacoesAnteriores; otherwise the file backup is loaded
                // back into the database.
                List<VendaChipSenha> lVendas = lDAOVendaChipSenha.getAllFrom("enviado=?", new String[]{"0"});
                if (lVendas != null && lVendas.size() > 0) {
                    enviarTransacoesAnteriores(lVendas, lDAOVendaChipSenha);
                } else {
                    // The restore runs on its own thread, so its inserts may happen before or
                    // after the insert below.
                    recuperarVendasSDCard();
                }

                // Stored before the request is sent, so the sale is kept even if posting fails.
                lDAOVendaChipSenha.insertInto(lVenda);

                RequestFactory lFactory = RequestFactory.getInstance(this);
                Request<VendaChipSenha, Boolean> lRequest = lFactory.get(RequestType.PAYMENT_CHIPSENHA);
                lRequest.setOnRequestListener(new OnRequestListener<Boolean>() {
                    @Override
                    public void onRequestFinished(Boolean pData) {
                        // Only a true reply marks the sale sent; a false reply or an error leaves
                        // it unsent.
                        if (pData) {
                            lVenda.setEnviado(true);
                            lDAOVendaChipSenha.updateAt(lVenda);
                        }
                        // Both callbacks rewrite the backup file with every unsent sale, so the
                        // file follows the database after each attempt.
                        gravarVendasSDCard();
                    }

                    @Override
                    public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error pError) {
                        Log.w("FLEXPAG-D200", "---\nPROBLEMAS NO ENVIO DA TRANSAÇÃO PARA A PLATAFORMA\n---");
                        gravarVendasSDCard();
                    }
                });
                lRequest.doRequest(lVenda);

                // The success screen receives the sale itself; the post above runs independently
                // of it.
                lIntent2Confirmation.setClass(MainActivity.this, SuccessPaymentActivity.class);
                lIntent2Confirmation.putExtra("extra_venda", lVenda);
                // These are the same two flags notAuthorized sets, so the success and refusal
                // screens receive the same markers.
                lIntent2Confirmation.putExtra("payment", true);
                lIntent2Confirmation.putExtra("simulator", false);

                break;
            }

            default:
                notAuthorized(lMensagem, lIntent2Confirmation);
                break;
        }

        // Verifica se foi requisitado externamente
        if (mIsPaymentByIntent) {
            // Marks the intent with extra_cartaoCredito; request code 9000 is handled in
            // onActivityResult.
            lIntent2Confirmation.putExtra("extra_cartaoCredito", true);
            startActivityForResult(lIntent2Confirmation, 9000);
        } else {
            startActivity(lIntent2Confirmation);
            finish();
        }
    }

    /**
     * Prepares pILConfirmation for ConfirmationActivity with a PAYMENT error whose message is the
     * refusal text, a dash, then pMensagem. The caller decides whether to start it for a result.
     */
    private void notAuthorized(String pMensagem, Intent pILConfirmation) {
        br.com.pellelio.api.models.http.exceptions.Error lError = ErrorFactory.getInstance().get(RequestType.PAYMENT);
        lError.setMessage(String.format("%s - %s", UtilString.getText(this, R.string.text_paycard_vendaNaoAutorizada), pMensagem));
        pILConfirmation.setClass(this, ConfirmationActivity.class);
        pILConfirmation.putExtra("extra_error", lError);
        pILConfirmation.putExtra("payment", true);
        pILConfirmation.putExtra("simulator", false);
    }

    /**
     * Converts a list position, where 1 is the first row under the header, into mParcela. Debit
     * always gives 1. Credit in descending order gives count + 1 − position, so 12 rows at
     * position 3 give 10; ascending order gives the position itself. The parameter hides the field
     * of the same name, but every call passes the field.
     */
    private void getPlot(TableAdapter mAdapter, int position) {
        //Parcelas maximas por identificar:
        if (!mIsCredito) {
            mParcela = 1; //Banda Debito - parcela 1 sempre
        }
        //Transacoes de Credito
        else {
            if (mIsDecrescente) {
                int j = mAdapter.getCount();
                int i = j + 1;
                mParcela = i - position;
            } else
                mParcela = position;
        }
    }

    /**
     * Row taps set the amount and installment count and mark the choice so continue keeps it; taps
     * on the header are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //Ao clicar no banner de parcelas
        if (position != 0) //!= 0, pois a posição 0 é o Header
        {
            getValueAndPlot(view, position);
            mFoiClicado = true;
        }
    }

    /**
     * Sets mParcela from the position and highlights adapter row position − 1, since list position
     * 1 is adapter row 0. It then reads the row's total text into mValueDouble and mValue and
     * picks the net amount. A ParseException is only logged and leaves the amount fields partly or
     * wholly unchanged.
     */
    private void getValueAndPlot(View view, int position) {
        getPlot(mAdapter, position);
        mAdapter.setSelected(position - 1);
        mAdapter.notifyDataSetChanged();
        TextView textViewTotalPrice = (TextView) view.findViewById(R.id.tableview_textView_totalPrice);
        try {
            // The total is formatted with at least two decimals and stripped of its separator to
            // give cents. For example, 150.5 gives "150.50" and then "15050", whether the locale
            // writes a dot or a comma.
            mValueDouble = Utils.numberParseToDouble(textViewTotalPrice
                    .getText().toString());
            // mValue é usado para iniciar o Pinpad
            mValue = new DecimalFormat("0.00##").format(mValueDouble).replaceAll("[.,]", "");

            // One installment takes the row total as the net amount; more installments take the
            // amount typed in the field.
            if (mParcela == 1) {
                mValueLiquidoDouble = mValueDouble;
            } else {
                String valorDigitado = mEditText.getText().toString();
                mValueLiquidoDouble = Utils.numberParseToDouble(valorDigitado);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a background thread, and only when external storage is mounted, replaces the backup file
     * with a serialized list of every sale still marked unsent. The path is FLEXPAG/<establishment
     * number>/<IMEI>_<establishment number>.fpg under external storage, so number 123 and IMEI ABC
     * give FLEXPAG/123/ABC_123.fpg.
     */
    private void gravarVendasSDCard() {
        Thread lThread = new Thread() {
            @Override
            public void run() {
                super.run();

                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    DAOVendaChipSenha lDAOVendaChipSenha = (DAOVendaChipSenha) DAOFactory.getInstance(MainActivity.this).getFactory(
                            DAOFactory.DAO_CHIPSENHA);
                    List<VendaChipSenha> lVendas = lDAOVendaChipSenha.getAllFrom("enviado=?", new String[]{"0"});

                    FlexUser lFlexUser = FlexUser.getInstance();
                    Estabelecimento lEstabelecimento = lFlexUser.getEstabelecimento();
                    Maquineta lMaquineta = lFlexUser.getMaquineta();
                    // Uses the first phone registered on the machine, so the list needs at least
                    // one entry.
                    Celular lCelular = lMaquineta.getCelulares().get(0);

                    String lNumeroEstabelecimento = lEstabelecimento.getNumero();
                    String lIMEI = lCelular.getIMEI();
                    File lDirFromSDCard = getDirFromSDCard(lNumeroEstabelecimento);
                    File lFileFromSDCard = getFileFromSDCard(lNumeroEstabelecimento, lIMEI, lDirFromSDCard);

                    // Deleted and recreated so the file holds only the current list.
                    if (lFileFromSDCard.exists()) {
                        lFileFromSDCard.delete();
                    }
                    try {
                        lFileFromSDCard.createNewFile();
                        Serializer.serialize(lVendas, lFileFromSDCard);
                    } catch (IOException e) {
                        // I/O errors are only logged; the sales themselves stay in the database.
                        e.printStackTrace();
                    }
                }
            }
        };

        // Inicia o thread.
        lThread.start();
    }

    /**
     * Returns the establishment's folder under external storage, creating it and any missing
     * parents when it is absent.
     */
    @SuppressWarnings("static-access")
    private File getDirFromSDCard(String pNumeroEstabelecimento) {
        File lSdCard = Environment.getExternalStorageDirectory().getAbsoluteFile();
        File lDir = new File(lSdCard, "FLEXPAG" + File.separator + pNumeroEstabelecimento);
        if (!lDir.exists()) {
            lDir.mkdirs();
        }
        return lDir;
    }

    /**
     * Only builds the path object; the file is neither created nor checked here.
     */
    private File getFileFromSDCard(String pNumeroEstabelecimento, String pIMEI, File pDirFromSDCard) {
        String lPathName = pDirFromSDCard.getAbsolutePath() + File.separator + pIMEI + "_" + pNumeroEstabelecimento + ".fpg";
        File lFile = new File(lPathName);
        return lFile;
    }

    /**
     * On a background thread, reads the backup file if it exists and inserts every sale it holds
     * into the database. It does not check the storage state first and leaves the file in place.
     * Only a deserialized ArrayList is accepted; any other object is ignored.
     */
    private void recuperarVendasSDCard() {
        Thread lThread = new Thread() {
            @Override
            public void run() {
                super.run();

                FlexUser lFlexUser = FlexUser.getInstance();
                Estabelecimento lEstabelecimento = lFlexUser.getEstabelecimento();
                Maquineta lMaquineta = lFlexUser.getMaquineta();
                Celular lCelular = lMaquineta.getCelulares().get(0);

                String lNumeroEstabelecimento = lEstabelecimento.getNumero();
                String lIMEI = lCelular.getIMEI();
                File lDirFromSDCard = getDirFromSDCard(lNumeroEstabelecimento);
                File f = getFileFromSDCard(lNumeroEstabelecimento, lIMEI, lDirFromSDCard);

                if (f.exists()) {
                    Object lDeserialize = Serializer.deserialize(f);
                    if (lDeserialize != null && lDeserialize instanceof ArrayList<?>) {
                        @SuppressWarnings("unchecked")
                        List<VendaChipSenha> lVendas = (ArrayList<VendaChipSenha>) lDeserialize;
                        DAOVendaChipSenha lDAOVendaChipSenha = (DAOVendaChipSenha) DAOFactory.getInstance(MainActivity.this).getFactory(
                                DAOFactory.DAO_CHIPSENHA);
                        for (VendaChipSenha lVenda : lVendas) {
                            // Inserted one by one through the same DAO used for new sales.
                            lDAOVendaChipSenha.insertInto(lVenda);
                        }
                    }
                }
            }
        };

        // Inicia o thread.
        lThread.start();
    }

    private void enviarTransacoesAnteriores(List<VendaChipSenha> pVendas, final DAOVendaChipSenha pDAOVendaChipSenha) {
    }

}
