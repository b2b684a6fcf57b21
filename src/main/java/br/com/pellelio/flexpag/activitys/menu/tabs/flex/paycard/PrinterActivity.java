/*
 * Lets the user pick a Bluetooth device found by discovery and hands it, with the sale or mode
 * flags from the launching intent, to PrinterService for printing. onStart and the refresh button
 * get the adapter, register BluetoothReceiver and start discovery, or ask the system to enable
 * Bluetooth. The receiver fills a device list shared with the ListView adapter, which is attached
 * or refreshed when discovery finishes. Tapping a row stores that device's address and name. The
 * print button binds PrinterService, makes this activity its context and listener, calls
 * onStartCommand with the built intent, and saves the chosen printer in SharedPreferences. The
 * service's print callbacks show and dismiss a progress dialog and close the screen for most final
 * statuses.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.adapters.BluetoothDeviceAdapter;
import br.com.pellelio.flexpag.models.services.PrinterService;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.utils.UtilToast;
import br.com.pellelio.flexpag.utils.Util;

import java.util.ArrayList;

/**
 * Screen responsible for searching Bluetooth printers and print the receipt of
 * payment or demonstration.
 */
public class PrinterActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        PrinterService.OnPrinterListener {

    /* Final */
    private static final String SHARED_PREFERENCES_NAME = "MySharedPreferences";
    /**
     * Keys under which the print button stores the chosen printer's address and name in the
     * private preferences file.
     */
    private static final String KEY_PRINTER_ADDRESS = "sharedPreferences_printer_address";
    private static final String KEY_PRINTER_NAME = "sharedPreferences_printer_name";
    /**
     * Request code given to startActivityForResult for the enable-Bluetooth prompt and matched
     * again in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 554756;

    /* Objects */
    private TextView mTextViewCurrentDevice;
    /**
     * Sale deserialized from "extra_venda"; it stays null when the launching intent has no such
     * key.
     */
    private Venda mReceipt;

    // Botoes
    private Button mButtonCancelar;
    private Button mButtonImprimir;
    private Button mButtonRefresh;

    // ListView do bluetooth
    private ProcessingDialog mProgressingDialog;
    /**
     * Created on each ACTION_DISCOVERY_STARTED and dismissed when discovery finishes or the
     * activity pauses.
     */
    private ProcessingDialog mDiscoveryDialog;
    /**
     * Fetched lazily and cached by configureBluetooth; it stays null on hardware without
     * Bluetooth, which also makes onPause skip its discovery cleanup.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothReceiver mBluetoothReceiver;
    private ListView mListViewBluetooth;
    /**
     * The same list object is wrapped by mBluetoothDeviceAdapter, so the receiver's additions and
     * onPause's clear show up after a notifyDataSetChanged.
     */
    private ArrayList<BluetoothDevice> mArrayBluetoothDevices;
    /**
     * Null until the first ACTION_DISCOVERY_FINISHED, so startDiscovery and onPause check it
     * before use.
     */
    private BluetoothDeviceAdapter mBluetoothDeviceAdapter;

    /* SharedPreferences */
    private SharedPreferences mSharedPreferences;

    /* CurrentDevice */
    private String mMacAddress;
    /**
     * Set together by onItemClick; the print button does nothing while either one is null.
     */
    private String mDeviceName;

    /* Flags */
    private boolean mIsReceipt;
    /**
     * Mode flags read once from the launching intent; they choose between the service print path
     * and the demo prompt in onClick.
     */
    private boolean mIsReemissao;
    private boolean mIsSimulator = false;
    private boolean mIsPerfil;
    private boolean mIsConfiguracaoLeitor;

    /**
     * Connection of the latest bind; each print replaces it and unbinds the previous one, and
     * onDestroy unbinds whatever is left.
     */
    private ServiceConnection mConn;

    /* {@inheritDoc} */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);

        // Configuracao no layout de impressao
        // Botoes
        mButtonCancelar = (Button) findViewById(R.id.printer_button_back);
        mButtonImprimir = (Button) findViewById(R.id.printer_button_imprimir);
        mButtonRefresh = (Button) findViewById(R.id.printer_button_refresh);

        mButtonCancelar.setOnClickListener(this);
        mButtonImprimir.setOnClickListener(this);
        mButtonRefresh.setOnClickListener(this);

        mTextViewCurrentDevice = (TextView) findViewById(R.id.printer_textView_currentDevice);

        mListViewBluetooth = (ListView) findViewById(R.id.printer_listView_bluetooth);
        mListViewBluetooth.setOnItemClickListener(this);

        // Shared Preferences
        mSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);

        // Verifica se é um comprovante
        Bundle extras = getIntent().getExtras();

        // The launching intent must carry extras, because extras is dereferenced here without a
        // null check.
        mIsReceipt = extras.containsKey("extra_venda");

        // Optional flags fall back to false when their key is absent.
        mIsReemissao = extras.containsKey("reemissao") ? extras.getBoolean("reemissao") : false;
        mIsSimulator = extras.containsKey("simulator") ? extras.getBoolean("simulator") : false;
        mIsPerfil = extras.containsKey("isPerfil") ? extras.getBoolean("isPerfil") : false;
        mIsConfiguracaoLeitor = extras.containsKey("configuracaoleitor") ? extras.getBoolean("isConfiguracaoleitor") : false;

        if (mIsReceipt) {
            mReceipt = this.getReceiptFromIntent(this.getIntent());
        }

        // 10 is only an initial capacity; the list grows with each new device found.
        mArrayBluetoothDevices = new ArrayList<BluetoothDevice>(10);

        // One receiver instance is reused for every register/unregister cycle between onStart and
        // onPause.
        mBluetoothReceiver = new BluetoothReceiver();
    }

    /**
     * Retrieves the Receipt passed to the activity as extra in an intent.
     *
     * @param intent Intent containing information about the receipt.
     * @return Instance of the {@link Venda}
     */
    private Venda getReceiptFromIntent(final Intent intent) {
        Venda receiptExtra = null;
        final Bundle extras = intent.getExtras();
        // Returns null when there are no extras or no "extra_venda" key, and then mReceipt stays
        // null.
        if (extras != null && extras.containsKey("extra_venda")) {
            receiptExtra = (Venda) extras.getSerializable("extra_venda");
        }

        return receiptExtra;
    }

    /* {@inheritDoc} */
    @Override
    protected void onStart() {
        super.onStart();
        // Discovery restarts each time the screen becomes visible, paired with onPause, which
        // cancels it and empties the list.
        this.configureBluetooth();
    }

    /**
     * Toggles Bluetooth and makes the device discovery.
     */
    private void configureBluetooth() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (mBluetoothAdapter != null) {
            // The receiver is registered before discovery starts so that ACTION_DISCOVERY_STARTED
            // reaches it and the wait dialog appears.
            this.registerReceiver();
            this.startDiscovery();
        } else {
            UtilToast.showAlert(this, R.string.text_equipment_not_supported_bluetooth);
        }
    }

    /* {@inheritDoc} */
    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps the discovery dialog from outliving the paused window.
        if (mDiscoveryDialog != null) {
            if (mDiscoveryDialog.isShowing()) {
                mDiscoveryDialog.dismiss();
            }
        }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; it is caught and logged so the rest of the pause cleanup still runs.
                this.unregisterReceiver(mBluetoothReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Emptying the list makes the next discovery rebuild it from scratch.
            mArrayBluetoothDevices.clear();
        }
        if (mBluetoothDeviceAdapter != null) {
            mBluetoothDeviceAdapter.notifyDataSetChanged();
        }
    }

    /* {@inheritDoc} */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mConn != null) {
            // Releases the connection to PrinterService bound by the last print request.
            this.unbindService(mConn);
        }
    }

    /* {@inheritDoc} */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {

            // Atualiza a lista do Bluetooth
            case R.id.printer_button_refresh:
                // Refresh re-runs the whole setup; if Bluetooth is on, startDiscovery also clears
                // the displayed selection.
                this.configureBluetooth();
                break;

            case R.id.printer_button_back:
                this.finish();
                break;

            // Imprime o comprovante
            case R.id.printer_button_imprimir:
                // Without a tapped device both branches below are skipped, so the click does
                // nothing.
                if (mMacAddress != null && mDeviceName != null) {


                    // The service path handles a sale receipt, profile print or reader
                    // configuration; with none of these flags set, the demo prompt further down
                    // runs instead.
                    if (mIsReceipt || mIsPerfil || mIsConfiguracaoLeitor) {

                        // The same intent is used to bind and is then passed to onStartCommand
                        // once the connection is up.
                        final Intent intent = new Intent(PrinterActivity.this, PrinterService.class);
                        intent.putExtra("simulator", mIsSimulator);
                        intent.putExtra("isPerfil", mIsPerfil);
                        intent.putExtra("EXTRA_MAC_ADDRESS", mMacAddress);
                        intent.putExtra("ESTRA_DEVICE_NAME", mDeviceName);

                        // Carrega a venda para a transacao
                        if (mIsReceipt) {
                            intent.putExtra("reemissao", mIsReemissao);
                            intent.putExtra("extra_venda", mReceipt);
                        }

                        if(mIsConfiguracaoLeitor){
                            // The reader-configuration value is copied as an int from the
                            // launching intent, defaulting to 0 when it is absent.
                            intent.putExtra("configuracaoleitor", getIntent().getIntExtra("configuracaoleitor", 0));
                            intent.putExtra("isConfiguracaoleitor", true);
                        }
                        // The old connection is kept until after the new bind, leaving at most one
                        // connection held by this activity.
                        final ServiceConnection previousConn = mConn;
                        mConn = new ServiceConnection() {

                            @Override
                            public void onServiceConnected(final ComponentName name, final IBinder service) {
                                // Recupera o servico de impressora, setar o listener e o contexto
                                final PrinterService.PrinterBinder binder = (PrinterService.PrinterBinder) service;
                                final PrinterService printerService = binder.getService();
                                // Context and listener are set before onStartCommand, so the
                                // service can call back onPrint, onPrintFinished and onPrintError
                                // on this activity.
                                printerService.setContext(PrinterActivity.this);
                                printerService.setOnPrintListener(PrinterActivity.this);
                                // The bound instance's onStartCommand is invoked directly with
                                // flags and startId of 0, rather than starting the service through
                                // startService.
                                printerService.onStartCommand(intent, 0, 0);
                            }

                            @Override
                            public void onServiceDisconnected(final ComponentName name) {
                            }
                        };

                        // BIND_AUTO_CREATE creates the service if it is not already running;
                        // onServiceConnected then runs asynchronously.
                        this.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
                        if (previousConn != null) {
                            this.unbindService(previousConn);
                        }
                    }
                    // Condicao para salvar ou nao o endereco e o nome dos dispositivos
                    if (!mDeviceName.equals("") && !mMacAddress.equals("")) {
                        final SharedPreferences.Editor editSharedPreferences = mSharedPreferences.edit();
                        editSharedPreferences.putString(KEY_PRINTER_ADDRESS, mMacAddress);
                        editSharedPreferences.putString(KEY_PRINTER_NAME, mDeviceName);
                        editSharedPreferences.commit();
                    }
                }

                // Demo case: with none of the mode flags set, the user is asked whether to print a
                // demonstration; yes binds the service for a demo print and no returns
                // RESULT_CANCELED and closes the screen.
                if (mMacAddress != null && mDeviceName != null && mIsReceipt == false && mIsPerfil == false
                        && mIsConfiguracaoLeitor == false) {

                    // Perguntar ao cliente se deseja obter um comprovante de demonstracao
                    final View.OnClickListener listenerPositive = new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            UtilToast.dismissAlert();
                            final Intent intent = new Intent(PrinterActivity.this, PrinterService.class);
                            // The demo intent carries only the demo flag and the device identity,
                            // with no sale.
                            intent.putExtra("isDemo", true);
                            intent.putExtra("EXTRA_MAC_ADDRESS", mMacAddress);
                            intent.putExtra("ESTRA_DEVICE_NAME", mDeviceName);
                            final ServiceConnection previousConn = mConn;
                            mConn = new ServiceConnection() {

                                @Override
                                public void onServiceConnected(final ComponentName name, final IBinder service) {
                                    // Recupera o servico de impressora, setar o listener e o contexto
                                    final PrinterService.PrinterBinder binder = (PrinterService.PrinterBinder) service;
                                    final PrinterService printerService = binder.getService();
                                    printerService.setContext(PrinterActivity.this);
                                    printerService.setOnPrintListener(PrinterActivity.this);
                                    printerService.onStartCommand(intent, 0, 0);
                                }

                                @Override
                                public void onServiceDisconnected(final ComponentName name) {
                                }
                            };

                            PrinterActivity.this.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
                            if (previousConn != null) {
                                PrinterActivity.this.unbindService(previousConn);
                            }
                        }
                    };

                    View.OnClickListener listenerNegative = new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            UtilToast.dismissAlert();
                            // Tells the caller that no print took place.
                            PrinterActivity.this.setResult(RESULT_CANCELED);
                            PrinterActivity.this.finish();
                        }
                    };

                    UtilToast.showAlert(this, R.string.text_attention, R.string.text_config_printer_sucess, R.string.text_yes,
                            listenerPositive, R.string.text_no, listenerNegative);
                }

                break;
            default:
                break;
        }
    }

    /* {@inheritDoc} */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The item comes from the adapter at the tapped position, which wraps
        // mArrayBluetoothDevices.
        final BluetoothDevice device = mBluetoothDeviceAdapter.getItem(position);
        if (device != null) {
            // Altera itens visualizados
            mBluetoothDeviceAdapter.setSelected(position);
            // Salva informacoes
            mMacAddress = device.getAddress();
            // getName can return null for an unnamed device, and then the print button does
            // nothing until another device is chosen.
            mDeviceName = device.getName();

            // Altera o textView de item selecionado
            final String deviceName = device.getName();
            mTextViewCurrentDevice.setText(deviceName);
            mBluetoothDeviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Registers a broadcast receiver for Bluetooth classes messages.
     */
    private void registerReceiver() {
        // Registra receivers
        this.registerReceiver(mBluetoothReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED));

        // The same receiver is registered once per action, and onReceive tells the three apart
        // with getAction.
        this.registerReceiver(mBluetoothReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

        this.registerReceiver(mBluetoothReceiver,
                new IntentFilter(BluetoothDevice.ACTION_FOUND));
    }

    /**
     * Initiates the Bluetooth discovery.
     */
    private void startDiscovery() {
        // When Bluetooth is off, the system enable prompt is launched and onActivityResult
        // continues the setup.
        if (mBluetoothAdapter.isEnabled()) {
            // Altera itens visualizados
            if (mBluetoothDeviceAdapter != null) {

                // Clears the displayed selection and the row highlight before a fresh scan.
                mTextViewCurrentDevice.setText("");

                mBluetoothDeviceAdapter.setSelected(-1);
                mBluetoothDeviceAdapter.notifyDataSetChanged();

            }

            // Inicia o processo de busca
            mBluetoothAdapter.startDiscovery();
        } else {
            // This starts the Toggle dialog of the Bluetooth
            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer arrives in onActivityResult under REQUEST_ENABLE_BT.
            this.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

        }
    }

    /* {@inheritDoc} */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // After the user accepts, enable() is called and the setup runs again: at once if the
        // state is already STATE_ON, or after a single 1000 ms delay if it is still
        // STATE_TURNING_ON. Any other state, or enable returning false, does nothing further.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            boolean enabling = btAdapter.enable();
            if (enabling) {
                // Wait for the process to start
                if (btAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PrinterActivity.this.configureBluetooth();
                        }
                    }, 1000);
                } else if (btAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    this.configureBluetooth();
                }
            }
        } else if (resultCode == Util.RESULT_CLOSE) {
            // A close result from any child activity also closes this screen.
            this.finish();
        }
    }

    // ///////////////////////////////////// Classes Privadas ///////////////////////////////////
    private class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {

                // A new cancelable wait dialog is created for every discovery start and replaces
                // the field's previous reference.
                mDiscoveryDialog = ProcessingDialog.show(PrinterActivity.this, R.string.text_wait);
                mDiscoveryDialog.setCancelable(true);

            } else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {

                if (mDiscoveryDialog != null && mDiscoveryDialog.isShowing()) {
                    mDiscoveryDialog.dismiss();
                }
                // Lista de choice
                if (mBluetoothDeviceAdapter == null) {
                    // The first finish creates the adapter over the shared list and attaches it to
                    // the ListView; later finishes only refresh it, because it already wraps the
                    // same list.
                    mBluetoothDeviceAdapter = new BluetoothDeviceAdapter(PrinterActivity.this, mArrayBluetoothDevices);
                    mListViewBluetooth.setAdapter(mBluetoothDeviceAdapter);
                } else {
                    mBluetoothDeviceAdapter.notifyDataSetChanged();
                }

            } else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_FOUND)) {

                final BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // BluetoothDevice equality compares addresses, so repeated ACTION_FOUND events for
                // one device add it only once; new entries are shown only when discovery finishes
                // and the adapter is notified.
                if (bluetoothDevice != null && !mArrayBluetoothDevices.contains(bluetoothDevice)) {
                    mArrayBluetoothDevices.add(bluetoothDevice);
                }

            } else if (mDiscoveryDialog != null && mDiscoveryDialog.isShowing()) {
                // Fallback for any other action: the wait dialog is dismissed if it is still
                // showing.
                mDiscoveryDialog.dismiss();
            }
        }
    }

    @Override
    public void onPrint() {
        // Called by PrinterService when printing begins; onPrintFinished or onPrintError dismisses
        // this dialog.
        mProgressingDialog = ProcessingDialog.show(this, R.string.text_printing);
    }

    @Override
    public void onPrintFinished(final PrinterService.PrinterStatus printStatus) {
        if (mProgressingDialog != null && mProgressingDialog.isShowing()) {
            mProgressingDialog.dismiss();
        }

        // DEMO, CUSTOMER, PERFIL and CANCELED close the screen; any other status leaves it open so
        // the user can print again.
        switch (printStatus) {
            case DEMO:
            case CUSTOMER:
            case PERFIL:
            case CANCELED:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPrintError() {
        if (mProgressingDialog != null && mProgressingDialog.isShowing()) {
            mProgressingDialog.dismiss();
        }
        // After an error the screen stays open with the same device selected, so the print button
        // can be pressed again.
        UtilToast.showAlert(PrinterActivity.this, R.string.text_error_print);
    }

}
