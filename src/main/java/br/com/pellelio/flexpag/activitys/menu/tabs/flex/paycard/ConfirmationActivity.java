/*
 * Shows the outcome of a card payment: an approved or reversed sale as an on-screen receipt, or a
 * refusal with its error code and whatever card data came with it. onCreate reads the sale, error
 * and flags from the launching intent, picks which layout blocks are visible, and on first
 * creation only (savedInstanceState null) may start automatic printing and SMS according to stored
 * preferences. Printing goes through a bound PrinterService when a printer address is saved,
 * otherwise through PrinterActivity, and Bluetooth is requested first when it is off, with
 * onActivityResult resuming the print. The printer callbacks toggle mIsPrinting and a progress
 * dialog, and finishNow builds the result handed back to the caller.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Bandeira;
import br.com.pellelio.api.models.classes.CartaoCredito;
import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Cliente;
import br.com.pellelio.api.models.classes.Comprovante;
import br.com.pellelio.api.models.classes.ComprovanteChipSenha;
import br.com.pellelio.api.models.classes.ComprovanteStatus;
import br.com.pellelio.api.models.classes.ComprovanteTipo;
import br.com.pellelio.api.models.classes.Endereco;
import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Maquineta;
import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.AboutActivity;
import br.com.pellelio.flexpag.activitys.SupportActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.FaqActivity;
import br.com.pellelio.flexpag.models.services.PrinterService;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.models.views.SmsDialog;
import br.com.pellelio.flexpag.utils.Util;
import br.com.pellelio.flexpag.utils.UtilCard;
import br.com.pellelio.flexpag.utils.UtilDates;
import br.com.pellelio.flexpag.utils.UtilSMS;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

import cz.msebera.android.httpclient.client.utils.DateUtils;

import java.util.Calendar;
import java.util.List;

@SuppressWarnings("ALL")
public class ConfirmationActivity extends Activity implements View.OnClickListener, PrinterService.OnPrinterListener {
    /**
     * Request code for the system Bluetooth-enable prompt; onActivityResult compares against it to
     * know the prompt was answered and printing should resume.
     */
    private static final int REQUEST_ENABLE_BT = 554756;
    /**
     * Name of the preference file holding the printer address and name, the auto-print, auto-SMS
     * and address-printing flags read by this screen.
     */
    private static final String SHARED_PREFERENCES_NAME = "MySharedPreferences";
    private static final String KEY_PRINTER_ADDRESS = "sharedPreferences_printer_address";
    private static final String KEY_PRINTER_NAME = "sharedPreferences_printer_name";
    private static final String KEY_PRINT_AUTO = "sharedPreferences_print_automactally";
    /**
     * mSharedPreferences is the named file above; mSharedPrefenceSms is this activity's own
     * getPreferences store, opened in onCreate.
     */
    private SharedPreferences mSharedPreferences, mSharedPrefenceSms;
    private LinearLayout mLinearLayoutDone, mLinearLayoutRefused,
            mLinearLayoutHeader, mLinearLayoutButtonsInteracao;
    /**
     * Set from the "EntregaProdutos" extra; when true onCreate retitles the screen for product
     * delivery and hides the button row with print, SMS, share and e-mail.
     */
    private boolean mEntregaProdutos = false;
    private ImageView mImageViewDone, mImageViewRefused,
            mImageViewBandeira;
    private Button mButtonBack, mButtonPrinter;
    /**
     * The sale passed as "extra_venda"; when null the screen takes the refused path and printing,
     * SMS and detail filling are skipped.
     */
    private Venda mReceipt;
    private boolean mIsSimulator;
    private boolean mPrintAutomactally;
    private ServiceConnection mConn;
    private PrinterService mService;
    /**
     * True from onPrint until onPrintFinished or onPrintError; print() does nothing while it is
     * set, so repeated taps cannot start parallel jobs.
     */
    private boolean mIsPrinting;
    /**
     * From "STATUS_HEADER"; applied after the approved/refused branch in onCreate, so it overrides
     * the done icon visibility chosen there.
     */
    private boolean mIsHeader;
    private TextView mTextViewDataHora, mTextViewValor,
            mTextViewCartaoMascarado, mTextViewRefusedErrorNumber;
    private TextView mTextViewRefusedErrorDesc;
    private TextView mTextViewTitulo;
    private String mCelularCliente;
    /**
     * True whenever the extras contain "reemissao", whatever its value; both getReceipt and
     * getError set it from the same bundle, and print forwards it to the printer service.
     */
    private boolean mIsReemissao;
    private br.com.pellelio.api.models.http.exceptions.Error mError;
    /**
     * Sale data sent with a refusal under "extra_data"; loadScreen uses it only to show the card,
     * date and total on the refused screen.
     */
    private Venda mVendaNaoAutorizada;
    /**
     * Saved printer address and name, reloaded from preferences in onResume and in print before
     * each use.
     */
    private String mMacAdress;
    private String mDeviceName;
    private Bundle mBundle;
    private static final String KEY_SMS_AUTOMATIC = "sharedPreferences_send_sms";
    private static final String IMPRIMIR_ENDERECO = "imprimir_endereco";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done);

        // With no extras at all, mCelularCliente stays null and both flags stay false; the SMS
        // block at the end of onCreate checks for null before use.
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            if (mBundle.containsKey("CELULAR_CLIENTE")) {
                mCelularCliente = mBundle.getString("CELULAR_CLIENTE");
            } else {
                mCelularCliente = "";
            }

            if (mBundle.containsKey("STATUS_HEADER")) {
                mIsHeader = mBundle.getBoolean("STATUS_HEADER");
            }

            if (mBundle.containsKey("EntregaProdutos")) {
                mEntregaProdutos = mBundle.getBoolean("EntregaProdutos");
            }

        }

        mImageViewDone = getView(R.id.done_imageView_done);
        mImageViewRefused = getView(R.id.done_imageView_cancel);
        mLinearLayoutDone = getView(R.id.done_linearLayout);
        mLinearLayoutRefused = getView(R.id.done_linearLayout_refuse);
        mTextViewRefusedErrorNumber = getView(R.id.done_textView_erro);
        mTextViewRefusedErrorDesc = getView(R.id.done_textView_description);
        mLinearLayoutHeader = getView(R.id.done_linearLayout_header);
        mButtonBack = getView(R.id.done_button_back);
        mButtonBack.setOnClickListener(this);
        mSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        mSharedPrefenceSms = getPreferences(MODE_PRIVATE);
        mTextViewCartaoMascarado = (TextView) findViewById(R.id.done_textView_cartaoMascarado);
        mTextViewDataHora = (TextView) findViewById(R.id.done_textView_dataHora);
        mTextViewValor = (TextView) findViewById(R.id.done_textView_valor);

        // Must follow the bundle read above, since mEntregaProdutos is only known after it.
        if (mEntregaProdutos) {
            mTextViewTitulo = (TextView) findViewById(R.id.textoTitulo);
            mTextViewTitulo.setText("Entrega de Produtos");
            mLinearLayoutButtonsInteracao = (LinearLayout) findViewById(R.id.comprovanteImpresso_buttons);
            mLinearLayoutButtonsInteracao.setVisibility(View.GONE);
        }

        mImageViewBandeira = (ImageView) findViewById(R.id.done_imageView_bandeira);

        // Intent data is read after the view lookups because loadScreen and showDetail below write
        // straight into those views.
        mIsSimulator = getIntent().getBooleanExtra("simulator", false);
        mReceipt = getReceipt(getIntent());
        // getError runs after getReceipt; both recompute mIsReemissao from the same bundle, so the
        // order does not change its value.
        mError = getError(getIntent());

        if (mReceipt != null) {
            Comprovante comprovante = mReceipt.getComprovante();

            // A sale with no comprovante or with status CANCELADO shows the approved layout but
            // with the reversed headline. showDetail is skipped when the comprovante is missing
            // because it reads fields from it without a null check.
            if (comprovante == null || comprovante.getStatus() == ComprovanteStatus.CANCELADO) {
                mImageViewDone.setVisibility(View.VISIBLE);
                mLinearLayoutDone.setVisibility(View.VISIBLE);
                mImageViewRefused.setVisibility(View.GONE);
                mLinearLayoutRefused.setVisibility(View.GONE);
                TextView textViewAuthorized = getView(R.id.done_textView_aprovado);
                textViewAuthorized.setText(R.string.text_confirmation_estornado);
                if (comprovante != null) {
                    showDetail(mReceipt);
                }


                // Auto print here runs at once; the savedInstanceState check keeps a recreation
                // such as a rotation from printing the receipt a second time.
                mPrintAutomactally = mSharedPreferences.getBoolean(KEY_PRINT_AUTO, false);
                if (mPrintAutomactally == true && savedInstanceState == null) {
                    print();
                }
            } else {
                mImageViewDone.setVisibility(View.VISIBLE);
                mLinearLayoutDone.setVisibility(View.VISIBLE);
                mImageViewRefused.setVisibility(View.GONE);
                mLinearLayoutRefused.setVisibility(View.GONE);
                mPrintAutomactally = mSharedPreferences.getBoolean(KEY_PRINT_AUTO, false);
                if (mPrintAutomactally == true && savedInstanceState == null) {
                    // For other statuses the auto print is posted 500 ms later on the main thread,
                    // so it runs only after onCreate, including loadScreen below, has returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            print();
                        }
                    }, 500);
                }
                // With a sale present loadScreen goes straight to showDetail, which fills the
                // receipt and wires its buttons.
                loadScreen();
            }
        } else {
            // No sale: the refused layout is shown and loadScreen fills the error number and
            // description when mError is present.
            mImageViewDone.setVisibility(View.GONE);
            mLinearLayoutDone.setVisibility(View.GONE);
            mImageViewRefused.setVisibility(View.VISIBLE);
            mLinearLayoutRefused.setVisibility(View.VISIBLE);
            TextView textViewAuthorized = getView(R.id.done_textView_aprovado);
            textViewAuthorized.setText(R.string.text_unauthorized);
            loadScreen();
        }

        // Runs after both branches so a header request always wins over the visibility set there.
        if (mIsHeader == true) {
            mLinearLayoutHeader.setVisibility(View.VISIBLE);
            mImageViewDone.setVisibility(View.GONE);
        }

        // Automatic SMS needs all of: a sale, first creation, a non-empty phone accepted by
        // Util.validateTel, and KEY_SMS_AUTOMATIC stored as true; an absent key sends nothing.
        if (mReceipt != null && savedInstanceState == null) {
            if (mCelularCliente != null && !mCelularCliente.equals("") &&
                    Util.validateTel(mCelularCliente)) {
                if (mSharedPreferences.contains(KEY_SMS_AUTOMATIC)) {
                    boolean sms_automatic = mSharedPreferences.getBoolean(KEY_SMS_AUTOMATIC, false);
                    if (sms_automatic == true) {
                        UtilSMS.sendSMS(this, UtilSMS.getMessage(mReceipt, this, false, mSharedPreferences),
                                new String[]{mCelularCliente});
                    }
                }
            }
        }

    }

    /**
     * Returns the Serializable under "extra_error", or null when there are no extras or no such
     * key. The unauthorized sale in "extra_data" is read only when an error is present, so a bare
     * "extra_data" is ignored.
     */
    private br.com.pellelio.api.models.http.exceptions.Error getError(Intent data) {
        br.com.pellelio.api.models.http.exceptions.Error error = null;
        Bundle bundle = data.getExtras();

        if (bundle != null) {
            mIsReemissao = bundle.containsKey("reemissao");

            if (bundle.containsKey("extra_error")) {
                error = (br.com.pellelio.api.models.http.exceptions.Error) bundle.getSerializable("extra_error");
                if(bundle.containsKey("extra_data")) {
                    mVendaNaoAutorizada = (Venda) bundle.getSerializable("extra_data");
                }
            }
        }

        return error;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // mButtonPrinter is only assigned in showDetail, so refused screens skip this. Because
        // onResume runs after onCreate, this background choice replaces the one showDetail set:
        // only when both address and name are missing does the button get the inactive look.
        if (mButtonPrinter != null) {
            mMacAdress = mSharedPreferences.getString(KEY_PRINTER_ADDRESS, null);
            mDeviceName = mSharedPreferences.getString(KEY_PRINTER_NAME, null);

            if (mMacAdress == null && mDeviceName == null) {
                mButtonPrinter.setBackgroundResource(R.drawable.botao_impressora_pequena_selector_naoativada);
            } else {
                mButtonPrinter.setBackgroundResource(R.drawable.botao_imprimir_comprovante_visualizado_selector);
            }
        }
    }

    /**
     * With a sale this delegates to showDetail; otherwise it shows the error. With neither a sale
     * nor an error nothing is written, leaving the refused layout with its default texts.
     */
    private void loadScreen() {
        if (mReceipt != null) {
            showDetail(mReceipt);
        } else if (mError != null) {
            String errorNumber = String.valueOf(mError.getErrorId());
            String errorMsg =  mError.getDescError();

            // Card data is filled only when the whole chain sale, cliente and cartão exists, and
            // date and total additionally need a comprovante. Without any unauthorized sale the
            // four card views are hidden; with a sale but a missing link they keep their layout
            // defaults.
            if(mVendaNaoAutorizada != null) {
                Cliente cliente = mVendaNaoAutorizada.getCliente();
                if(cliente != null) {
                    CartaoCredito cartaoCredito = cliente.getCartaoCredito();
                    if(cartaoCredito != null) {
                        String cartaoMascarado = UtilCard.getMask(cartaoCredito.getNumero());
                        int resourceBandeira = UtilCard.getFlagBitmap(cartaoCredito.getBandeira());
                        mTextViewCartaoMascarado.setText("Cartão: " + cartaoMascarado);
                        mImageViewBandeira.setImageResource(resourceBandeira);
                        Comprovante comprovante = mVendaNaoAutorizada.getComprovante();
                        if(comprovante != null) {
                            Calendar calendar = comprovante.getData();
                            // The date must be non-null here; it is formatted with the "dd/MM/yy -
                            // HH:mm" pattern through the http client's DateUtils.
                            String date = DateUtils.formatDate(calendar.getTime(), "dd/MM/yy - HH:mm");
                            mTextViewDataHora.setText("Data/Hora: " + date);
                            double valor = mVendaNaoAutorizada.getValorTotal();
                            mTextViewValor.setText("Valor Total: " + Utils.currencyFormatToDouble(valor));
                        }

                    }

                }
            }else{
                mTextViewCartaoMascarado.setVisibility(View.GONE);
                mTextViewDataHora.setVisibility(View.GONE);
                mTextViewValor.setVisibility(View.GONE);
                mImageViewBandeira.setVisibility(View.GONE);
            }

            // The error id is appended to the localized prefix string, so an id of 51 shows the
            // prefix text directly followed by "51".
            mTextViewRefusedErrorNumber.setText(UtilString.getText(this, R.string.text_numer_error_point).concat(errorNumber));
            mTextViewRefusedErrorDesc.setText(errorMsg);
        }
    }

    /**
     * Returns the sale stored as "extra_venda", or null when there are no extras or no such key;
     * also sets mIsReemissao from the same bundle.
     */
    private Venda getReceipt(Intent data) {
        Venda receipt = null;
        Bundle bundle = data.getExtras();

        if (bundle != null) {
            mIsReemissao = bundle.containsKey("reemissao");

            if (bundle.containsKey("extra_venda")) {
                receipt = (Venda) bundle.getSerializable("extra_venda");
            }
        }

        return receipt;
    }

    /**
     * The unchecked generic cast lets callers assign the view to any View subtype without a cast;
     * a mismatched type fails with ClassCastException at the assignment.
     */
    private <T> T getView(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.done_button_back:
                finishNow();
                break;
        }
    }

    /**
     * Two result shapes: when the activity was launched with "extra_cartaoCredito" it returns a
     * data intent carrying approval, authorization code, date and hour; otherwise it returns
     * Util.RESULT_CLOSE with no data, which callers can use to close their own screen in turn.
     */
    private void finishNow() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("extra_cartaoCredito")) {
            Intent data = new Intent();
            data.setAction("br.com.pellelio.flexpag.Payment");
            // A missing receipt reports a cancelled result with extra_aprovacao false.
            int resultCode = Activity.RESULT_CANCELED;

            // With a sale the comprovante is read directly, so the sale must carry one. The
            // authorization code is sent only when approved, date and hour fall back to empty
            // strings when there is no date, and only an approved comprovante yields RESULT_OK.
            if (mReceipt != null) {
                Comprovante comp = mReceipt.getComprovante();
                boolean aprovado = comp.isAprovado();
                data.putExtra("extra_aprovacao", aprovado);

                if (aprovado) {
                    data.putExtra("extra_codigoAutorizacao", comp.getCodigoAutorizacao());
                }

                Calendar calendar = comp.getData();

                data.putExtra("extra_data",  calendar == null ? "" :  Utils.getData(calendar));
                data.putExtra("extra_hora",  calendar == null ? "" :  Utils.getHora(calendar));

                if (comp != null && aprovado) {
                    resultCode = Activity.RESULT_OK;
                }else{
                    resultCode = Activity.RESULT_CANCELED;
                }
            } else {
                data.putExtra("extra_aprovacao", false);
            }
            // The result must be set before finish() so the caller's onActivityResult receives it.
            setResult(resultCode, data);
        } else {
            setResult(Util.RESULT_CLOSE);
        }

        finish();
    }

    /**
     * Guarded by mIsPrinting. With Bluetooth off it asks the system to enable it and returns; with
     * it on, a saved printer address sends the sale to PrinterService, while no saved address
     * opens PrinterActivity with the sale instead.
     */
    private void print() {
        if (!mIsPrinting) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter.isEnabled()) {
                mMacAdress = mSharedPreferences.getString(KEY_PRINTER_ADDRESS, null);
                mDeviceName = mSharedPreferences.getString(KEY_PRINTER_NAME, null);
                final Intent intent = new Intent();
                intent.putExtra("extra_venda", mReceipt);
                intent.putExtra("simulator", mIsSimulator);

                // Presence of the address key decides the route; the null checks below decide
                // whether the stored values can be used, so an address without a name shows the
                // configuration alert.
                if (mSharedPreferences.contains(KEY_PRINTER_ADDRESS)) {
                    intent.setClass(this, PrinterService.class);
                    if (mMacAdress != null && mDeviceName != null) {
                        intent.putExtra("EXTRA_MAC_ADDRESS", mMacAdress);
                        intent.putExtra("ESTRA_DEVICE_NAME", mDeviceName);

                        if (mIsReemissao) {
                            intent.putExtra("reemissao", mIsReemissao);
                        }

                        // The first print binds the service; the connection callback hands this
                        // activity to the service as context and print listener, then calls
                        // onStartCommand itself with the intent captured here. Later prints reuse
                        // mService directly, and a request made after binding but before
                        // connection is not queued.
                        if (mConn == null) {
                            mConn = new ServiceConnection() {
                                @Override
                                public void onServiceDisconnected(ComponentName componentName) { // Não utilizado
                                }

                                @Override
                                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                                    mService = ((PrinterService.PrinterBinder) iBinder).getService();
                                    mService.setContext(ConfirmationActivity.this);
                                    mService.setOnPrintListener(ConfirmationActivity.this);
                                    mService.onStartCommand(intent, 0, 0);
                                }
                            };

                            // BIND_AUTO_CREATE creates the service if it is not running; the
                            // binding is released in onDestroy through the same mConn.
                            bindService(intent, mConn, BIND_AUTO_CREATE);
                        } else if (mService != null) {
                            mService.onStartCommand(intent, 0, 0);
                        }
                    } else {
                        UtilToast.showAlert(this, R.string.text_problem_config_printer);
                    }
                } else {
                    // PrinterActivity receives the sale and simulator flag; the extras are put
                    // again with the same values already on this intent.
                    intent.setClass(this, PrinterActivity.class);
                    intent.putExtra("extra_venda", mReceipt);
                    intent.putExtra("simulator", mIsSimulator);
                    startActivity(intent);
                }
            } else {
                // The user's answer returns through onActivityResult with REQUEST_ENABLE_BT.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the user accepts, enable() is called and print is retried: after 1000 ms when the
        // adapter is still turning on, immediately when it is already on. Any other state, or
        // enable() returning false, ends without printing.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            final boolean isEnabling = bluetoothAdapter.enable();

            if (isEnabling) {
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        public void run() {
                            print();
                        }

                    }, 1000);
                } else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    print();
                }
            }
        } else if (resultCode == Util.RESULT_CLOSE) {
            finishNow();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // mConn is only created when print binds the service, so unbinding here always matches an
        // earlier bind.
        if (mConn != null) {
            unbindService(mConn);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishNow so the caller receives the same result as with the back
        // button.
        finishNow();
    }


    // Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        }

        // Always falls through to the superclass, even after handling one of the three menu items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shown by onPrint and dismissed by either finishing callback.
     */
    private ProcessingDialog mProgress;

    @Override
    public void onPrint() {
        // Called by PrinterService when a job starts; setting mIsPrinting makes print() ignore new
        // requests until onPrintFinished or onPrintError clears it.
        mProgress = ProcessingDialog.show(this, R.string.text_printing);
        mIsPrinting = true;
    }

    @Override
    public void onPrintFinished(PrinterService.PrinterStatus printerStatus) {
        // The isShowing check avoids dismissing a dialog that is not shown or was already
        // dismissed.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }

        mIsPrinting = false;
    }

    @Override
    public void onPrintError() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }

        mIsPrinting = false;
        UtilToast.showAlert(this, R.string.text_error_print);
    }

    TextView mTextViewProduto;
    private TextView mTituloProdutoEstoque, mTituloProdutoAvulso;

    /**
     * Fills the receipt panel for the sale as KEY=value lines in a fixed-width font and wires the
     * print, SMS, share and e-mail buttons. Requires the sale to have a comprovante and the
     * seller's maquineta to list at least one celular, since both are read without checks.
     */
    private void showDetail(final Venda receipt) {
        Button dialogClose = (Button) findViewById(R.id.comprovanteImpresso_button_dialogClose);
        mButtonPrinter = (Button) findViewById(R.id.comprovanteImpresso_button_imprimir);
        Button buttonSms = (Button) findViewById(R.id.comprovanteImpresso_button_sms);
        Button buttonCompartilhar = (Button) findViewById(R.id.comprovanteImpresso_button_compartilhar);
        Button buttonEmail = (Button) findViewById(R.id.comprovanteImpresso_button_email);
        // Impressora

        if (!mSharedPreferences.contains(KEY_PRINTER_ADDRESS)) {
            mButtonPrinter.setBackgroundResource(R.drawable.botao_impressora_pequena_selector_naoativada);
        }

        TextView tipoCartaoTextView = (TextView) findViewById(R.id.comprovanteImpresso_textView_tipoCartao);
        TextView tipoVendaTextView = (TextView) findViewById(R.id.comprovanteImpresso_textView_tipoVenda);
        TextView numeroMaquinaTextView = (TextView) findViewById(R.id.comprovanteImpresso_textView_numeroMaquina);
        TextView dataHorarioTextView = (TextView) findViewById(R.id.comprovanteImpresso_textView_dataHora);
        TextView lojaTextView = (TextView) findViewById(R.id.comprovanteImpresso_textView_nomeLoja);
        TextView enderecoTextView = (TextView) findViewById(R.id.comprovanteImpresso_textView_endereco);
        TextView numeroAutorizacaoTextView = (TextView) findViewById(R.id.comprovanteImpresso_textView_numeroAutorizacao);
        TextView numeroCataoTextView = (TextView) findViewById(R.id.comprovanteImpresso_textView_numeroCartao);
        TextView parcelasTextView = (TextView) findViewById(R.id.comprovanteImpresso_textView_quantidadeParcelas);
        TextView valorTotalTextView = (TextView) findViewById(R.id.comprovanteImpresso_textView_valorTotalCompra);
        mTituloProdutoEstoque = (TextView) findViewById(R.id.comprovanteImpresso_textView_produtosEstoque);
        mTituloProdutoAvulso = (TextView) findViewById(R.id.comprovanteImpresso_textView_produtosAvulso);


        Comprovante comprovante = receipt.getComprovante();
        Calendar dataC = comprovante.getData();
        // The fixed-width font keeps every character the same width, which the column padding in
        // the product loaders depends on for alignment.
        Typeface typeface = Util.getFont(Util.FIXEDSYS, getAssets());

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

        // Seller, establishment and machine come from FlexUser.getInstance(), not from the sale
        // being shown.
        FlexUser mSeller = FlexUser.getInstance();
        Estabelecimento estabelecimento = mSeller.getEstabelecimento();
        Maquineta maquineta = mSeller.getMaquineta();
        Celular celular = maquineta.getCelulares().get(0);
        double valorTotal = receipt.getValorTotal();
        int parcelas = receipt.getParcelas();
        // A missing date leaves both the D= and H= values empty instead of failing.
        String data = (dataC == null ? "" : Utils.getData(dataC));
        String hora = (dataC == null ? "" : Utils.getHora(dataC));
        String codigoAutorizacao = "";
        String autorizacaoImpressao;
        ComprovanteTipo tipo = comprovante.getTipo();

        // Cancelled and pending-cancellation receipts get reversal labels and a reversal code;
        // every other status is treated as a sale.
        if ((comprovante != null && comprovante.getStatus() == ComprovanteStatus.CANCELADO) || comprovante.getStatus() == ComprovanteStatus.PENDENTE_DE_CANCELAMENTO) {

            long difHoras;
            // Chip cancellation types measure age from getData, other types from getDataTransacao;
            // both are compared with the current time.
            if ((tipo == ComprovanteTipo.CHIP_CANCELAMENTO_DEBITO || tipo == ComprovanteTipo.CHIP_CANCELAMENTO_CREDITO)) {
                difHoras = UtilDates.getDifHora(comprovante.getData().getTime(), Calendar.getInstance().getTime());
            } else {
                difHoras = UtilDates.getDifHora(comprovante.getDataTransacao().getTime(), Calendar.getInstance().getTime());
            }


            // A getDifHora result below 18 picks the estorno labels, 18 or more the cancelamento
            // labels; 3 gives estorno, 20 gives cancelamento.
            if (difHoras < 18) {
                tipoVendaTextView.setText(R.string.text_confirmation_estorno);
                autorizacaoImpressao = UtilString.getText(this, R.string.text_confirmation_CODIGOESTORNO);
            } else {
                tipoVendaTextView.setText(R.string.text_confirmation_cancelamento);
                autorizacaoImpressao = UtilString.getText(this, R.string.text_confirmation_CODIGOCANCELAMENTO);
            }

            if ((tipo == ComprovanteTipo.CHIP_CANCELAMENTO_CREDITO) ||
                    (tipo == ComprovanteTipo.CHIP_CANCELAMENTO_DEBITO)) {
                // For chip cancellation types the comprovante must be a ComprovanteChipSenha, or
                // this cast throws ClassCastException; its host NSU is shown as the code.
                codigoAutorizacao = ((ComprovanteChipSenha) comprovante).getNSUHost();
            } else {
                codigoAutorizacao = comprovante.getCodigoCancelamento();
            }

        } else {
            // Any type other than CHIP_DEBITO, including non-chip types, gets the credit label.
            if (tipo == ComprovanteTipo.CHIP_DEBITO) {
                tipoVendaTextView.setText("VENDA À DÉBITO");
            } else {
                tipoVendaTextView.setText("VEND À CRÉDITO");
            }

            autorizacaoImpressao = UtilString.getText(this, R.string.text_AUTHORIZATION);

            // A null authorization code keeps the empty default, so the printed line ends with
            // "=".
            if (comprovante.getCodigoAutorizacao() != null) {
                codigoAutorizacao = comprovante.getCodigoAutorizacao();
            }
        }

        CartaoCredito cartaoCredito = null;
        Cliente cliente = receipt.getCliente();

        if (cliente != null) {
            cartaoCredito = cliente.getCartaoCredito();
        }

        String flagName = "";
        String cartaoMascarado = "";

        // A missing card, number or brand leaves empty strings; an empty masked number hides the
        // card line further down.
        if (cartaoCredito != null) {
            String numeroCartao = cartaoCredito.getNumero();
            if (numeroCartao != null) {
                cartaoMascarado = UtilCard.getMask(numeroCartao);
            }

            Bandeira bandeira = cartaoCredito.getBandeira();
            if (bandeira != null) {
                flagName = UtilCard.getNomeBandeira(bandeira);
            }
        }
        // Plain double division: a total of 100.00 over 3 parcelas gives 33.333..., which
        // currencyFormatToDouble then formats. Zero parcelas yields Infinity rather than an
        // exception because the division is in double.
        double valorPorParcela = valorTotal / (double) parcelas;
        String valorPorParcelaString = Utils.currencyFormatToDouble(valorPorParcela);
        String valorTotalString = Utils.currencyFormatToDouble(valorTotal);
        String imei = Util.getImei(this);
        String establishmentName = Util.getNomeFantasia(mSeller, mSharedPreferences);
        Endereco endereco = estabelecimento.getEndereco();

        String cartaoImpressao = UtilString.getText(this, R.string.text_CARD);
        String parcelasImpressao = UtilString.getText(this, R.string.text_PLOTS);
        String valor_totalImpressao = UtilString.getText(this, R.string.text_VALUE_TOTAL);
        String igual = "=";

        // Chip types show the brand name followed by " - CHIP & SENHA"; other types show only the
        // brand name, possibly empty.
        if (tipo == ComprovanteTipo.CHIP_CANCELAMENTO_DEBITO ||
                tipo == ComprovanteTipo.CHIP_CANCELAMENTO_CREDITO ||
                tipo == ComprovanteTipo.CHIP_CREDITO || tipo == ComprovanteTipo.CHIP_DEBITO) {
            tipoCartaoTextView.setText(flagName + " - CHIP & SENHA");
        } else {
            tipoCartaoTextView.setText(flagName);
        }

        // Machine, date/time and store lines follow the KEY=value layout, e.g. "D=<date>
        // H=<hour>".
        numeroMaquinaTextView.setText(String.format("MAQ=%s", imei));
        dataHorarioTextView.setText(String.format("D=%s    H=%s", data, hora));
        lojaTextView.setText(String.format("L=%s", establishmentName));

        // The address line appears only when IMPRIMIR_ENDERECO is stored as true; the default is
        // false.
        if (mSharedPreferences.getBoolean(IMPRIMIR_ENDERECO, false)) {
            enderecoTextView.setText(String.format("E=%s", Util.getAddress(endereco)));
            enderecoTextView.setVisibility(View.VISIBLE);
        } else {
            enderecoTextView.setVisibility(View.GONE);
        }

        // Both loaders scan the same product list: ids above zero go to the stock section, ids
        // below zero to the loose section, and id zero appears in neither.
        carregarProdutoEstoque(receipt);
        carregarProdutoAvulso(receipt);

        // The label, "=" and the code chosen above, e.g. label "=" followed by the reversal code
        // for a cancelled sale.
        numeroAutorizacaoTextView.setText(autorizacaoImpressao.concat(igual).concat(codigoAutorizacao));

        if (cartaoMascarado != null && !TextUtils.isEmpty(cartaoMascarado)) {
            numeroCataoTextView.setText(cartaoImpressao.concat(igual).concat(cartaoMascarado));
            numeroCataoTextView.setVisibility(View.VISIBLE);
        } else {
            numeroCataoTextView.setVisibility(View.GONE);
        }

        // Chip cancellations hide the installment line; otherwise 3 parcelas gives the label, "=",
        // "3x " and the formatted per-installment value.
        if (tipo == ComprovanteTipo.CHIP_CANCELAMENTO_DEBITO || tipo == ComprovanteTipo.CHIP_CANCELAMENTO_CREDITO) {

            parcelasTextView.setVisibility(View.GONE);
        } else {
            parcelasTextView.setText(String.format("%s%dx %s", parcelasImpressao.concat(igual), parcelas, valorPorParcelaString));
        }

        valorTotalTextView.setText(valor_totalImpressao.concat(igual).concat(valorTotalString));
        // INVISIBLE hides the close button while keeping its space in the layout.
        dialogClose.setVisibility(View.INVISIBLE);

        // The button uses print(), so the mIsPrinting guard and the Bluetooth prompt apply to
        // manual prints too.
        mButtonPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print();
            }
        });

        buttonSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the stored phone, which may be empty or null when none was
                // passed in.
                SmsDialog dialog = new SmsDialog(ConfirmationActivity.this, receipt, mCelularCliente,
                        mSharedPreferences);
                dialog.show();
            }
        });

        buttonCompartilhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text comes from UtilSMS.getMessage with the flag false; the e-mail
                // text uses the same call with true.
                String mensagem = UtilSMS.getMessage(receipt, getApplicationContext(), false, mSharedPreferences);

                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_SUBJECT, "FLEXPAG - Seu jeito simples de vender");
                i.putExtra(Intent.EXTRA_TEXT, mensagem);
                i.setType("text/plain");


                startActivity(Intent.createChooser(i, "Compartilhar"));
            }
        });

        buttonEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building or starting the e-mail intent, including no app
                // able to handle ACTION_SEND, ends in an alert instead of a crash.
                try {

                                String confirmationText = UtilSMS.getMessage(receipt, ConfirmationActivity.this, true, mSharedPreferences);

                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");

                                // Reads mReceipt rather than the receipt parameter; every call of
                                // showDetail in this class passes mReceipt, so both are the same
                                // object.
                                Comprovante comprovante = mReceipt.getComprovante();

                                // The subject checks only status CANCELADO and always uses
                                // getDataTransacao, with the same 18 threshold as the on-screen
                                // labels.
                                if (comprovante != null && comprovante.getStatus() == ComprovanteStatus.CANCELADO) {
                                    long difHoras = UtilDates.getDifHora(comprovante.getDataTransacao().getTime(), Calendar.getInstance().getTime());
                                    if (difHoras < 18) {
                                        intent.putExtra(Intent.EXTRA_SUBJECT, UtilString.getText(ConfirmationActivity.this, R.string.text_confirmation_estorno));
                                    } else {
                                        intent.putExtra(Intent.EXTRA_SUBJECT, UtilString.getText(ConfirmationActivity.this, R.string.text_confirmation_cancelamento));
                                    }
                                } else {
                                    intent.putExtra(Intent.EXTRA_SUBJECT, UtilString.getText(ConfirmationActivity.this, R.string.text_CONFFIRM_PAYMENT));
                                }
                                intent.putExtra(Intent.EXTRA_TEXT, confirmationText);


                                startActivity(intent);


                } catch (Exception e) {
                    UtilToast.showAlert(ConfirmationActivity.this, R.string.text_erro_email);
                }
            }
        });

    }


    /**
     * Appends one fixed-width line per product whose id is above zero, revealing both containers
     * and the stock title on the first match. Ids are parsed with Integer.parseInt, so a
     * non-numeric id throws NumberFormatException, and each call adds views without clearing the
     * container.
     */
    private void carregarProdutoEstoque(Venda venda) {

        List<Produto> listaProdutos = venda.getProdutos();


        if (listaProdutos != null && listaProdutos.size() != 0) {
            boolean texto = false;
            Typeface tp = Util.getFont(Util.FIXEDSYS, getAssets());
            LinearLayout linearProdutos = (LinearLayout) findViewById(R.id.comprovanteImpresso_linearLayout_produtosEstoque);
            LinearLayout linearProdutos2 = (LinearLayout) findViewById(R.id.comprovanteImpresso_linearLayout_pdEstoque);

            for (Produto produto : listaProdutos) {
                if (Integer.parseInt(produto.getId()) > 0) {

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
                    String precoPago = Utils.currencyFormatToDouble(quantidade * valor);
                    String quant = String.valueOf(quantidade);

                    // A one-digit quantity with a one-character unit gets a trailing space, so "1"
                    // and "g" become "1g " and the name starts where it would after a
                    // two-character unit.
                    if (quant.length() == 1 && unidade.length() == 1) {
                        unidade = unidade + " ";
                    }

                    // Characters taken by quantity, unit and price plus 4; the name gets 22 minus
                    // this, so the whole line comes to 20 characters. Example: quantity 2, unit
                    // "un", price of 5 characters gives 1+2+5+4=12, leaving 10 for the name.
                    int espacosUtilizado = quant.length() + unidade.length() + precoPago.length() + 4;

                    // Long names keep 19 minus the used count characters plus "...": with 12 used,
                    // a 19-character name becomes its first 7 characters and "...". When more than
                    // 19 are used only "..." remains and the line grows past 20.
                    if (nome.length() > (22 - espacosUtilizado)) {
                        nome = nome.substring(0, Math.max(0, 19 - espacosUtilizado)) + "...";
                    } else {
                        // Short names are padded with spaces to fill the budget: a 5-character
                        // name with 12 used gets 5 spaces.
                        nome = nome.concat(completarString(22 - (nome.length() + espacosUtilizado)));
                    }

                    String produtoString = quant + unidade + " " + nome + " " + precoPago;

                    TextView txt = new TextView(this);
                    txt.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    txt.setTypeface(tp);
                    txt.setTextColor(Color.BLACK);
                    txt.setTextSize(14.0f);

                    txt.setText(produtoString);

                    linearProdutos.addView(txt);


                }

            }
        }
    }

    /**
     * Same layout rules as the stock loader, but for products whose id is below zero, filling the
     * loose-products container and title; the same parse and duplication behaviour applies.
     */
    private void carregarProdutoAvulso(Venda venda) {

        List<Produto> listaProdutos = venda.getProdutos();


        if (listaProdutos != null && listaProdutos.size() != 0) {
            boolean texto = false;
            Typeface tp = Util.getFont(Util.FIXEDSYS, getAssets());
            LinearLayout linearProdutos = (LinearLayout) findViewById(R.id.comprovanteImpresso_linearLayout_produtosAvulso);
            LinearLayout linearProdutos2 = (LinearLayout) findViewById(R.id.comprovanteImpresso_linearLayout_pdAvulso);

            for (Produto produto : listaProdutos) {
                if (Integer.parseInt(produto.getId()) < 0) {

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

                    // Same one-character alignment space as in the stock loader.
                    if (quant.length() == 1 && unidade.length() == 1) {
                        unidade = unidade + " ";
                    }

                    int espacosUtilizado = quant.length() + unidade.length() + precoPago.length() + 4;

                    // Same truncation and padding as the stock loader, keeping loose and stock
                    // lines equally wide.
                    if (nome.length() > (22 - espacosUtilizado)) {
                        nome = nome.substring(0, Math.max(0, 19 - espacosUtilizado)) + "...";
                    } else {
                        nome = nome.concat(completarString(22 - (nome.length() + espacosUtilizado)));
                    }

                    String produtoString = quant + unidade + " " + nome + " " + precoPago;
                    TextView txt = new TextView(this);
                    txt.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    txt.setTypeface(tp);
                    txt.setTextColor(Color.BLACK);
                    txt.setTextSize(14.0f);

                    txt.setText(produtoString);

                    linearProdutos.addView(txt);


                }

            }
        }
    }


    /**
     * Returns valor spaces, so 3 gives "   "; zero or a negative count gives an empty string,
     * which leaves a name that exactly fills its budget unchanged.
     */
    private String completarString(int valor) {
        String espacos = "";
        while (valor > 0) {
            espacos += " ";
            valor--;
        }

        return espacos;
    }

}
