/*
 * Settings tab for peripherals. It saves an automatic-printing flag, opens the printer and pinpad
 * screens, and configures or test-reads a card reader plugged into the headset jack. A
 * HeadsetReceiver, registered while the screen is resumed, reports plug changes through onPlugged
 * into mIsPlugged, and both reader buttons check that flag. Configuring starts an
 * AutoConfigThread. Testing goes through testRead, which registers the shared CardReader in demo
 * mode and then auto-configures, configures or swipes according to its state. onSwipe and onManual
 * release the reader, and onSwipe posts the card data alert through mHandler, which onCreate
 * builds on the main thread.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import br.com.pellelio.api.models.classes.CartaoCredito;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.DevicesActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.PrinterActivity;
import br.com.pellelio.flexpag.models.receivers.HeadsetReceiver;
import br.com.pellelio.flexpag.models.singletons.CardReader;
import br.com.pellelio.flexpag.models.threads.AutoConfigThread;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

/**
 * Device settings tab: automatic printing, printer, Chip&Senha pinpad and the headset card reader.
 */
public class Activity_TabDispositivos extends Activity implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener, AutoConfigThread.OnAutoConfigListener, HeadsetReceiver.OnHeadsetPlugged,
		HeadsetReceiver.OnCardReaderListener {

	/**
	 * The flag is stored under this file name and key, so renaming either one loses the value
	 * already saved on existing installs.
	 */
	private static final String SHARED_PREFERENCES_NAME = "MySharedPreferences";
	private static final String KEY_PRINT_AUTO = "sharedPreferences_print_automactally";

	private CheckBox mCheckBoxPrintAuto;
	private SharedPreferences mSharedPreferences;
	private HeadsetReceiver mHeadsetReceiver;
	private CardReader mCardReader;
	private Handler mHandler;
	/**
	 * Starts false and changes only through onPlugged, so the reader buttons show the
	 * insert-reader alert until the receiver reports a plug.
	 */
	private boolean mIsPlugged = false;

	/**
	 * One shared listener that just closes the current alert, used by every alert this screen
	 * shows.
	 */
	private final View.OnClickListener mDismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UtilToast.dismissAlert();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabdispositivos);

		mSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		mHandler = new Handler();
		mHeadsetReceiver = new HeadsetReceiver(this);

		mCheckBoxPrintAuto = (CheckBox) findViewById(R.id.tabDispositivos_checkBox_imprimirAutomatico);
		// The saved value is restored before the listener is attached, so this setChecked does not
		// write the value straight back.
		mCheckBoxPrintAuto.setChecked(mSharedPreferences.getBoolean(KEY_PRINT_AUTO, false));
		mCheckBoxPrintAuto.setOnCheckedChangeListener(this);

		((Button) findViewById(R.id.tabDispositivos_button_impressora)).setOnClickListener(this);
		((Button) findViewById(R.id.tabDispositivos_button_chipSenha)).setOnClickListener(this);
		((Button) findViewById(R.id.tabDispositivos_button_configurarLeitor)).setOnClickListener(this);
		((Button) findViewById(R.id.tabDispositivos_button_testarLeitor)).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause so the two calls stay paired; unregistering
		// a receiver that is not registered throws IllegalArgumentException.
		registerReceiver(mHeadsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mHeadsetReceiver);
		// mCardReader stays null until the first testRead, so pausing before any test skips this
		// call.
		if (mCardReader != null) {
			mCardReader.unregister();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// commit writes to disk synchronously, so the new value is stored by the time the click
		// handler returns.
		mSharedPreferences.edit().putBoolean(KEY_PRINT_AUTO, isChecked).commit();
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
			case R.id.tabDispositivos_button_impressora:
				// PrinterActivity needs extras; without a receipt it only picks the printer
				intent.setClass(this, PrinterActivity.class);
				intent.putExtra("isPerfil", false);
				startActivity(intent);
				break;
			case R.id.tabDispositivos_button_chipSenha:
				intent.setClass(this, DevicesActivity.class);
				startActivity(intent);
				break;
			case R.id.tabDispositivos_button_configurarLeitor:
				// When no reader is plugged, isReaderPlugged has already shown the alert, and
				// nothing starts.
				if (isReaderPlugged())
					new AutoConfigThread(this, mHandler, this).start();
				break;
			case R.id.tabDispositivos_button_testarLeitor:
				if (isReaderPlugged())
					testRead();
				break;
			default:
				break;
		}
	}

	/**
	 * Returns the last plug state and, as a side effect, shows the insert-reader alert when that
	 * state is false.
	 */
	private boolean isReaderPlugged() {
		if (!mIsPlugged) {
			UtilToast.showAlert(this, R.string.text_attention, R.string.text_validation_insiraLeitor, R.string.text_ok, mDismissListener);
		}
		return mIsPlugged;
	}

	/**
	 * Demo read with the stored profile; without one the reader is auto-configured first.
	 */
	private void testRead() {
		// Context and listener are set again on every call, so the shared instance sends its
		// callbacks to this screen.
		mCardReader = CardReader.getInstance(this);
		mCardReader.setContext(this);
		mCardReader.setOnCardReaderListener(this);
		mCardReader.getReaderCallback().setDemo(true);
		mCardReader.register();

		// With no stored profile it auto-configures first; with a profile it swipes if the reader
		// is already configured, and otherwise configures it.
		if (!mCardReader.hasPerfil()) {
			new AutoConfigThread(this, mHandler, this).start();
		} else if (mCardReader.isConfigured()) {
			mCardReader.swipe();
		} else {
			mCardReader.configure();
		}
	}

	@Override
	public void onPlugged(boolean isPlugged) {
		mIsPlugged = isPlugged;
	}

	/**
	 * No feedback is shown while auto-config runs, on success or on timeout; only
	 * onExecuteReaderDemo leads anywhere.
	 */
	@Override
	public void onAutoConfigStarted() {
	}

	@Override
	public void onAutoConfigSucess() {
	}

	@Override
	public void onAutoConfigTimeout() {
	}

	@Override
	public void onExecuteReaderDemo() {
		// Runs testRead again, which picks its branch from the reader's state at that moment.
		testRead();
	}

	@Override
	public void onSwipe(CartaoCredito cartaoCredito) {
		// Releases the reader as soon as one read arrives; the mCardReader field keeps the
		// instance, so a later onPause unregisters it again.
		CardReader.clear();
		mCardReader.unregister();

		// Joins card number, expiry as month/year and holder name from the CartaoCredito into a
		// single alert text.
		final String message = UtilString.getText(this, R.string.text_tabDispositivos_leituraFeita) + " " + cartaoCredito.getNumero()
				+ "\n" + UtilString.getText(this, R.string.text_valid) + ": " + cartaoCredito.getMesValidade() + "/" + cartaoCredito.getAnoValidade()
				+ UtilString.getText(this, R.string.text_tabDispositivos_titular) + " " + cartaoCredito.getTitular();
		// Posted to the main-thread Handler so the alert is built on the UI thread whatever thread
		// delivered the swipe.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				UtilToast.showAlert(Activity_TabDispositivos.this, R.string.text_grats, message, R.string.text_ok, mDismissListener);
			}
		});
	}

	@Override
	public void onManual() {
		// A manual-entry result releases the reader the same way as a swipe but shows nothing.
		CardReader.clear();
		mCardReader.unregister();
	}
}
