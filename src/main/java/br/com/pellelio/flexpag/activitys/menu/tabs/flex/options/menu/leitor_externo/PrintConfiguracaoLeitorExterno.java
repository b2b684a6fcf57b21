package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.leitor_externo;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.PrinterActivity;
import br.com.pellelio.flexpag.models.services.PrinterService;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.utils.UtilToast;

/**
 * Activity with no layout of its own. It shows a non-cancelable list of four reader configurations
 * and sends the chosen index to the printer. It finishes once the print completes.
 */
public class PrintConfiguracaoLeitorExterno extends Activity implements PrinterService.OnPrinterListener {

    /**
     * Extras sent with every print intent. EXTRA carries the selected index, 0 to 3, and IS_EXTRA
     * marks the print as a reader configuration.
     */
    public static final String EXTRA = "configuracaoleitor";
    public static final String IS_EXTRA = "isConfiguracaoleitor";

    private static final String SHARED_PREFERENCES_NAME = "MySharedPreferences";
    private static final String KEY_PRINTER_ADDRESS = "sharedPreferences_printer_address";
    private static final String KEY_PRINTER_NAME = "sharedPreferences_printer_name";

    /**
     * Request code that ties the Bluetooth enable prompt to onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 554756;
    private String mDeviceName;
    private String mMacAdress;
    private SharedPreferences mSharedPreferences;
    private PrinterService mPrinterService;
    private ServiceConnection mServiceConnection;
    private boolean mIsPrinting;
    private ProcessingDialog mProcessingDialog;
    //padrao de inicio é sempre com a configuracao inicial
    public int mConfiguracaoDefault = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        final String[] alertArray = new String[]{"Configuração inicial", "Habilitar leitura automática", "Desativar leitura automática", "Restaurar padrão de fábrica"};
        final AlertDialog.Builder alertadd = new AlertDialog.Builder(this);
        alertadd.setItems(alertArray, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int which) {
                // which = item selecionado.
                mConfiguracaoDefault = which;
                print(mConfiguracaoDefault);
            }
        });
        Dialog dialog = alertadd.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void print(int configuracao) {
        // Selections are ignored while a print runs; onPrint sets this flag and the finish and
        // error callbacks clear it.
        if (!mIsPrinting) {
            final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter.isEnabled()) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA, configuracao);
                intent.putExtra(IS_EXTRA, true);
                // With a saved printer address the service prints directly. Without one,
                // PrinterActivity receives the same two extras instead.
                if (mSharedPreferences.contains(KEY_PRINTER_ADDRESS)) {
                    mMacAdress = mSharedPreferences.getString(KEY_PRINTER_ADDRESS, null);
                    mDeviceName = mSharedPreferences.getString(KEY_PRINTER_NAME, null);
                    intent.setClass(this, PrinterService.class);
                    if (mMacAdress != null && mDeviceName != null) {
                        intent.putExtra("EXTRA_MAC_ADDRESS", mMacAdress);
                        intent.putExtra("ESTRA_DEVICE_NAME", mDeviceName);
                        // Binds only once per activity. If a later selection arrives before
                        // onServiceConnected, mPrinterService is still null and that selection is
                        // dropped.
                        if (mServiceConnection == null) {
                            mServiceConnection = new ServiceConnection() {
                                @Override
                                public void onServiceDisconnected(ComponentName componentName) {
                                }

                                @Override
                                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                                    mPrinterService = ((PrinterService.PrinterBinder) iBinder).getService();
                                    mPrinterService.setContext(PrintConfiguracaoLeitorExterno.this);
                                    mPrinterService.setOnPrintListener(PrintConfiguracaoLeitorExterno.this);
                                    // Hands over the intent of the selection that created this
                                    // connection. Later selections reuse the connection and pass
                                    // their own intent in the else branch.
                                    mPrinterService.onStartCommand(intent, 0, 0);
                                }
                            };

                            bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                        } else {
                            if (mPrinterService != null) {
                                mPrinterService.onStartCommand(intent, 0, 0);
                            }
                        }
                    } else {
                        UtilToast.showAlert(this, R.string.text_confirmationDinheiro_problemConfigPrinter);
                    }
                } else {
                    intent.setClass(this, PrinterActivity.class);
                    intent.putExtra(EXTRA, configuracao);
                    intent.putExtra(IS_EXTRA, true);
                    startActivity(intent);
                }
            } else {
                // The print resumes in onActivityResult using mConfiguracaoDefault.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mServiceConnection != null) {
            // The connection exists only if bindService was called, so unbinding is guarded by it.
            unbindService(mServiceConnection);
        }
    }

    @Override
    public void onPrint() {
        mProcessingDialog = ProcessingDialog.show(PrintConfiguracaoLeitorExterno.this, R.string.text_confirmationDinheiro_printing);
        mIsPrinting = true;
    }

    @Override
    public void onPrintFinished(PrinterService.PrinterStatus status) {
        if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
            try {
                mProcessingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mIsPrinting = false;
        // The activity closes only on success. On error it stays open and shows an alert.
        finish();
    }

    @Override
    public void onPrintError() {
        if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
            try {
                mProcessingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mIsPrinting = false;
        UtilToast.showAlert(this, R.string.text_error_print);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                boolean isEnabling = mBluetoothAdapter.enable();
                if (isEnabling) {
                    // While the adapter is still turning on, printing waits 1000 ms. Any state
                    // other than turning on or on prints nothing.
                    if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                print(mConfiguracaoDefault);
                            }
                        }, 1000L);
                    } else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                        print(mConfiguracaoDefault);
                    }
                }
            } else {
                super.onBackPressed();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
