/*
 * Shows the authorization code and net total of a cash sale received as the "extra_venda" extra,
 * and lets the user send a receipt by email or SMS, or print it. Printing goes through print().
 * When Bluetooth is on and a printer address and name are saved, it binds PrinterService,
 * registers this activity as the print listener and hands the service the sale intent. When no
 * address is saved, it hands the sale to PrinterActivity instead. The service calls back through
 * onPrint, onPrintFinished and onPrintError, which set and clear mIsPrinting and the progress
 * dialog, so print requests made while a job runs are ignored.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.dinheiro;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Comprovante;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.PrinterActivity;
import br.com.pellelio.flexpag.models.services.PrinterService;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.models.views.SmsDialog;
import br.com.pellelio.flexpag.utils.UtilSMS;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

public class ConfirmationDinheiroActivity extends Activity implements View.OnClickListener, PrinterService.OnPrinterListener
{
	private static final String SHARED_PREFERENCES_NAME = "MySharedPreferences";
	private static final String KEY_PRINTER_ADDRESS = "sharedPreferences_printer_address";
	private static final String KEY_PRINTER_NAME = "sharedPreferences_printer_name";
	private static final String KEY_PRINT_AUTO = "sharedPreferences_print_automactally";
	/**
	 * Request code passed with the system prompt that asks the user to turn Bluetooth on.
	 */
	private static final int REQUEST_ENABLE_BT = 554756;
	
	private TextView mTextViewAutorizacao;
	private TextView mTextViewValorCompra;
	private Button mButtonEmail;
	private Button mButtonSms;
	private Button mButtonPrint;
	private Button mButtonBack;
	
	/**
	 * Built once in onCreate from the sale and used as the email body.
	 */
	private String mConfirmationText;
	private String mMacAdress;
	private String mDeviceName;
	private boolean mPrintAutomactally;
	/**
	 * Created on the first print that reaches a configured printer and kept afterwards, so
	 * bindService runs at most once per activity; onDestroy unbinds it.
	 */
	private ServiceConnection mServiceConnection;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences mSharedPrefencesSms;	
	private Venda mVenda;
	private PrinterService mPrinterService;
	private ProcessingDialog mProcessingDialog;
	/**
	 * Set in onPrint and cleared in onPrintFinished or onPrintError; print() returns at once while
	 * it is true.
	 */
	private boolean mIsPrinting;
	/**
	 * Created only when auto-print is on; onDestroy drops its pending callbacks so the delayed
	 * print cannot fire after the activity is destroyed.
	 */
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmacao_venda_dinheiro);
		mSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE);
		// getPreferences is private to this activity and separate from MySharedPreferences.
		// Only the SMS notice counter is kept here.
		mSharedPrefencesSms = getPreferences(Activity.MODE_PRIVATE);
		mButtonEmail = (Button) findViewById(R.id.confirmacaoVendaDinheiro_button_email);
		mButtonSms = (Button) findViewById(R.id.confirmacaoVendaDinheiro_button_Sms);
		mButtonPrint = (Button) findViewById(R.id.confirmacaoVendaDinheiro_button_print);
		mButtonBack = (Button) findViewById(R.id.confirmacaoVendaDinheiro_button_back);
		mTextViewValorCompra = (TextView) findViewById(R.id.confirmacaoVendaDinheiro_textView_valorCompra);
		mTextViewAutorizacao = (TextView) findViewById(R.id.confirmacaoVendaDinheiro_textView_autorizacao);
		
		mButtonBack.setOnClickListener(this);
		mButtonEmail.setOnClickListener(this);
		mButtonSms.setOnClickListener(this);
		mButtonPrint.setOnClickListener(this);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras or without "extra_venda", mVenda stays null and the labels, confirmation
		// text and auto-print are all skipped.
		if (bundle != null)
		{
			if (bundle.containsKey("extra_venda"))
			{
				mVenda = (Venda) bundle.get("extra_venda");
				Comprovante comprovante = mVenda.getComprovante();
				String autorizacao = comprovante.getCodigoAutorizacao();
				String valorTotal = Utils.currencyFormatToDouble(mVenda.getValorTotalLiquido());
				
				mTextViewAutorizacao.setText(UtilString.getText(this, R.string.text_confirmacaoVendaDinheiro_autorizacao) + autorizacao);
				mTextViewValorCompra.setText(UtilString.getText(this, R.string.text_confirmacaoVendaDinheiro_valor) + valorTotal);
				
				mConfirmationText = UtilSMS.getMessage(mVenda, this, true, mSharedPreferences);
				
				mPrintAutomactally = mSharedPreferences.getBoolean(KEY_PRINT_AUTO, false);
				// The auto-print flag defaults to false, so print() is posted to run once 500 ms
				// after creation only when the setting was stored as true.
				if(mPrintAutomactally)
				{
					mHandler = new Handler();
					mHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							print();
						}
					}, 500);
				}
			}
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Read again on every resume, so the print button's look follows printer settings that
		// changed while this activity was in the background.
		mMacAdress = mSharedPreferences.getString(KEY_PRINTER_ADDRESS, null);
		mDeviceName = mSharedPreferences.getString(KEY_PRINTER_NAME, null);
		
		// The inactive look is used only when both address and name are missing; either value
		// alone gives the active look.
		if (mMacAdress == null && mDeviceName == null)
		{
			mButtonPrint.setBackgroundResource(R.drawable.botao_impressora_selector_naoativada);
		}
		else
		{
			mButtonPrint.setBackgroundResource(R.drawable.botao_impressora_selector);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	private void print()
	{
		if (!mIsPrinting)
		{
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// With Bluetooth off, nothing is printed here; the system prompt to enable it is shown
			// instead.
			if (bluetoothAdapter.isEnabled())
			{
				mMacAdress = mSharedPreferences.getString(KEY_PRINTER_ADDRESS, null);
				mDeviceName = mSharedPreferences.getString(KEY_PRINTER_NAME, null);
				
				final Intent intent = new Intent();
				intent.putExtra("extra_venda", mVenda);
				
				// The route depends on the key being present, not on its value: if the key exists
				// but the address or name reads null, the user gets a configuration alert instead
				// of either route.
				if (mSharedPreferences.contains(KEY_PRINTER_ADDRESS))
				{
					intent.setClass(this, PrinterService.class);
					
					if (mMacAdress != null && mDeviceName != null)
					{
						intent.putExtra("EXTRA_MAC_ADDRESS", mMacAdress);
						intent.putExtra("ESTRA_DEVICE_NAME", mDeviceName);
						
						// On the first print the job cannot start until the binder arrives, so the
						// final intent is captured and handed over inside onServiceConnected.
						if (mServiceConnection == null)
						{
							mServiceConnection = new ServiceConnection()
							{
								@Override
								public void onServiceDisconnected(ComponentName name)
								{}
								
								@Override
								public void onServiceConnected(ComponentName name, IBinder service)
								{
									mPrinterService = ((PrinterService.PrinterBinder) service).getService();
									mPrinterService.setContext(ConfirmationDinheiroActivity.this);
									mPrinterService.setOnPrintListener(ConfirmationDinheiroActivity.this);
									// The sale intent is delivered by calling onStartCommand
									// directly on the bound instance, not through startService.
									mPrinterService.onStartCommand(intent, 0, 0);
								}
							};
							bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
						}
						else
						{
							// On later prints the bound instance is reused; if the connection has
							// not arrived yet, mPrinterService is null and the request is dropped.
							if (mPrinterService != null)
							{
								mPrinterService.onStartCommand(intent, 0, 0);
							}
						}
					}
					else
					{
						UtilToast.showAlert(this, R.string.text_confirmationDinheiro_problemConfigPrinter);
					}
				}
				else
				{
					// Without a saved printer address, the sale goes to PrinterActivity instead of
					// the service.
					intent.setClass(this, PrinterActivity.class);
					intent.putExtra("extra_venda", mVenda);
					startActivity(intent);
				}
			}
			else
			{
				Intent intentBluetoothEnable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(intentBluetoothEnable, REQUEST_ENABLE_BT);
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.confirmacaoVendaDinheiro_button_email:
				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, UtilString.getText(this, R.string.text_confirmationDinheiro_conffirmPayment));
				intent.putExtra(Intent.EXTRA_TEXT, mConfirmationText);
				startActivity(intent);
			break;
	
			case R.id.confirmacaoVendaDinheiro_button_Sms:
				SmsDialog smsDialog = new SmsDialog(this, mVenda,"", mSharedPreferences);
				smsDialog.show();
				// The SMS responsibility notice is only shown for the first few sends
				int contador = mSharedPrefencesSms.getInt("contador", 0);
				if(contador < 4){
					SharedPreferences.Editor sharedPreferencesEditor = mSharedPrefencesSms.edit();
					contador++;
					sharedPreferencesEditor.putInt("contador", contador);
					sharedPreferencesEditor.commit();
					UtilToast.showAlert(this, R.string.text_confirmationDinheiro_reposposabilidateEnvioSms, R.string.text_ok);
				}
			break;
			
			case R.id.confirmacaoVendaDinheiro_button_print:
				print();
			break;
			
			case R.id.confirmacaoVendaDinheiro_button_back:
				onBackPressed();
			break;
		}
	}
	
	@Override
	public void onPrint()
	{
		// Called by PrinterService when a job starts; the flag set here blocks further print()
		// calls until one of the two callbacks below clears it.
		mProcessingDialog = ProcessingDialog.show(this, R.string.text_confirmationDinheiro_printing);
		mIsPrinting = true;
	}
	
	@Override
	public void onPrintFinished(PrinterService.PrinterStatus status)
	{
		// Guarded so that a finish callback arriving with no dialog, or with one already closed,
		// does nothing to the dialog.
		if (mProcessingDialog != null && mProcessingDialog.isShowing())
		{
			mProcessingDialog.dismiss();
		}
		mIsPrinting = false;
	}
	
	@Override
	public void onPrintError()
	{
		if (mProcessingDialog != null && mProcessingDialog.isShowing())
		{
			mProcessingDialog.dismiss();
		}
		mIsPrinting = false;
		// Unlike a normal finish, an error also shows an alert after the dialog closes and the
		// flag is cleared, so the user can retry.
		UtilToast.showAlert(this, R.string.text_error_print);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
		}
		// The connection exists only if a print bound the service, so screens that never printed
		// skip unbinding.
		if (mServiceConnection != null)
		{
			unbindService(mServiceConnection);
		}
	}
}
