/*
 * Lets the logged-in user request cancellation of the account after confirming their identity in a
 * dialog. On creation the screen reads the form fields and hooks a connectivity broadcast receiver
 * to the shared Connectivity state. It also picks up unsent sales: from the local database, or
 * else from a serialized backup file on external storage, which is imported into the database. The
 * positive dialog choice checks the typed values against the FlexUser singleton and requires a
 * reason. If the device is connected, it then sends a CANCEL_ACCOUNT request whose outcome returns
 * through onRequestFinished or onRequestError. The receiver is registered in onResume and
 * unregistered in onPause, so the two calls must stay paired.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.account_management;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Maquineta;
import br.com.pellelio.api.models.classes.VendaChipSenha;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.dao.DAOVendaChipSenha;
import br.com.pellelio.flexpag.models.receivers.ConnectivityReceiver;
import br.com.pellelio.flexpag.models.singletons.Connectivity;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.utils.Serializer;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CloseAcccountActivity extends Activity implements OnClickListener, OnRequestListener<String> {
	
	private EditText mEditTextLogin;
	private EditText mEditTextPassword;
	private EditText mEditTextDddPhone;
	private EditText mEditTextPhone;
	private EditText mEditTextNumberEstabelecimento;
	private EditText mEditTextNumberLogic;
	private EditText mEditTextCauseCancel;
	
	private Button mButtonVoltar;
	private Button mButtonConfirmar;
	
	/**
	 * Shared connectivity state; isConnected() on it decides whether the cancel request is sent.
	 */
	private Connectivity mConnectivity;
	/**
	 * Forwards network-change broadcasts to mConnectivity while registered between onResume and
	 * onPause.
	 */
	private ConnectivityReceiver mConnectivityReceiver;
	private IntentFilter mIntentFilter;
	
	/**
	 * Stays null until the first sendRequest, which is why both request callbacks check it before
	 * dismissing.
	 */
	private ProcessingDialog mProcessingDialog;
	
	/**
	 * The logged-in user whose login, password, phone, establishment number and logical terminal
	 * number the confirmation compares against.
	 */
	private FlexUser mFlexUserSeller;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_close_account);
		
		mEditTextLogin = (EditText) findViewById(R.id.closeAccoun_editTextView_editLogin);
		mEditTextPassword = (EditText) findViewById(R.id.closeAccoun_editTextView_editPassword);
		mEditTextDddPhone = (EditText) findViewById(R.id.closeAccoun_editTextView_editDddPhone);
		mEditTextPhone = (EditText) findViewById(R.id.closeAccoun_editTextView_editPhone);
		mEditTextNumberEstabelecimento = (EditText) findViewById(R.id.closeAccoun_editTextView_editNumeroEstabelcimento);
		mEditTextNumberLogic = (EditText) findViewById(R.id.closeAccoun_editTextView_editNumeroLogico);
		mEditTextCauseCancel = (EditText) findViewById(R.id.closeAccoun_editTextView_editMotivoCancelamento);
		
		mButtonVoltar = (Button) findViewById(R.id.closeAccoun_button_back);
		mButtonConfirmar = (Button) findViewById(R.id.closeAccoun_button_enter);
		
		mConnectivity = Connectivity.getInstance();
		// Seeds the shared state with the current network status, so isConnected() has a value
		// before the receiver delivers any broadcast.
		mConnectivity.onConnectivityChanged(Connectivity.hasConectivity(this));
		
		mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mConnectivityReceiver = new ConnectivityReceiver();
		mConnectivityReceiver.setOnConnectivityStatusListener(mConnectivity);
		
		mFlexUserSeller = FlexUser.getInstance();
		
		mButtonVoltar.setOnClickListener(this);
		mButtonConfirmar.setOnClickListener(this);
		
		DAOFactory daoFactory = DAOFactory.getInstance(this);
		// Every creation of the screen retries the pending sales before the user does anything.
		enviarVendasAnterioresD200(daoFactory);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and unregistered on every pause, so each registration has a
		// matching unregistration.
		registerReceiver(mConnectivityReceiver, mIntentFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mConnectivityReceiver != null) {
			unregisterReceiver(mConnectivityReceiver);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.closeAccoun_button_back:
				finish();
			break;
			case R.id.closeAccoun_button_enter:
				// The field values are captured when Confirm is tapped; edits made while the
				// confirmation dialog is open are not seen by the positive listener.
				final String login = mEditTextLogin.getText().toString();
				final String password = mEditTextPassword.getText().toString();
				final String dddTelefone = mEditTextDddPhone.getText().toString();
				final String telefone = mEditTextPhone.getText().toString();
				final String numeroEstabelecimento = mEditTextNumberEstabelecimento.getText().toString();
				final String numeroLogico = mEditTextNumberLogic.getText().toString();
				final String motivo = mEditTextCauseCancel.getText().toString();
				
				// Entered data must match the logged-in user before the account is cancelled
				OnClickListener listenerPositive = new OnClickListener() {
					public void onClick (View arg0) {
						Maquineta maquineta = mFlexUserSeller.getMaquineta();
						// Only the first registered phone is checked; an empty phone list makes
						// get(0) throw IndexOutOfBoundsException.
						Celular celular = maquineta.getCelulares().get(0);
						Estabelecimento estabelecimento = mFlexUserSeller.getEstabelecimento();
						// All six comparisons are exact String.equals, so a trailing space or
						// different case in any field gives the mismatch alert.
						if (login.equals(mFlexUserSeller.getLogin()) && password.equals(mFlexUserSeller.getSenha()) && dddTelefone.equals(celular.getDDD()) && telefone.equals(celular.getTelefone()) && numeroEstabelecimento.equals(estabelecimento.getNumero()) && numeroLogico.equals(maquineta.getNumeroLogico())) {
							// Only a completely empty reason is rejected; a reason of spaces
							// passes.
							if (!motivo.equals("")) {
								DAOFactory daoFactory = DAOFactory.getInstance(CloseAcccountActivity.this);
								// Pending sales are retried again right before the cancellation is
								// attempted.
								enviarVendasAnterioresD200(daoFactory);
								if (mConnectivity.isConnected()) {
									// Closes the confirmation dialog before the processing dialog
									// appears.
									UtilToast.dismissAlert();
				            		sendRequest(motivo);
								} else {
									UtilToast.showAlert(CloseAcccountActivity.this, R.string.text_errorConnection);
								}
							} else {
								UtilToast.showAlert(CloseAcccountActivity.this, R.string.text_enter_cause_motive);
							}
						} else {
							UtilToast.showAlert(CloseAcccountActivity.this, R.string.text_date_no_confer);
						}
					}
				};
				OnClickListener listenerNegative = new OnClickListener() {
					public void onClick (View v) {
						UtilToast.dismissAlert();
					}
				};
				// Nothing is validated or sent until the user picks the confirm button of this
				// dialog.
				UtilToast.showAlert(this, R.string.text_attention, R.string.text_conffirm_cancel_account, R.string.text_conffirm, listenerPositive, R.string.text_back, listenerNegative);
			break;
			default:
			break;
		}
	}
	
	/**
	 * The reason is the only payload; the factory supplies the CANCEL_ACCOUNT request and this
	 * activity receives its result callbacks.
	 */
	private void sendRequest(String motivo) {
		mProcessingDialog = ProcessingDialog.show(this, R.string.text_wait);
		Request<String, String> request = RequestFactory.getInstance(this).get(RequestType.CANCEL_ACCOUNT);
		request.setOnRequestListener(this);
		request.doRequest(motivo);
	}

	@Override
	public void onRequestFinished(String data) {
		if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
			mProcessingDialog.dismiss();
		}
		
		// The server's reply text is shown unchanged to the user.
		UtilToast.showAlert(this, data);
	}

	@Override
	public void onRequestError(Error e) {
		if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
			mProcessingDialog.dismiss();
		}
		
		// The error details are dropped and a fixed failure message is shown.
		UtilToast.showAlert(this, R.string.text_not_close_account);
	}
	
	private void enviarVendasAnterioresD200(DAOFactory daoFactory) {
		DAOVendaChipSenha  daoD200 = (DAOVendaChipSenha) daoFactory.getFactory(DAOFactory.DAO_CHIPSENHA);
		// Sales not yet sent; if none in the database, try the backup on the SD card
		List<VendaChipSenha> vendasAnteriores = daoD200.getAllFrom("enviado=?", new String[] { 0 + "" });
		// A null result and an empty list both fall back to the external-storage backup.
		if (vendasAnteriores != null && vendasAnteriores.size() > 0) {
			sendVendasAnteriores(daoD200, vendasAnteriores);
		} else {
			getVendasFromSDCard(daoD200);
		}
	}
	
	private void getVendasFromSDCard(final DAOVendaChipSenha daoD200) {
		// Runs on a background thread so file access and deserialization stay off the UI thread.
		new Thread () {
			@Override
			public void run() {
				super.run();
				FlexUser flexUser = FlexUser.getInstance();
				Estabelecimento estabelecimento = flexUser.getEstabelecimento();
				Maquineta maquineta = flexUser.getMaquineta();
				Celular celular = maquineta.getCelulares().get(0);
				String numeroEstabelecimento = estabelecimento.getNumero();
				String imei = celular.getIMEI();
				// Looking up the backup also creates its directory when it is missing.
				File dir = getDirFromSDCard(numeroEstabelecimento);
				File f = getFileFromSDCard(numeroEstabelecimento, imei, dir);
				// Without a backup file nothing is imported.
				if (f.exists()) {
					Object obj = Serializer.deserialize(f);
					// Only the list type is checked; its elements are cast to VendaChipSenha when
					// the loop reads them.
					if (obj != null && obj instanceof ArrayList) {
						@SuppressWarnings("unchecked")
						List<VendaChipSenha> vendasAnteriores = (ArrayList<VendaChipSenha>) obj;
						DAOVendaChipSenha dao = (DAOVendaChipSenha) DAOFactory.getInstance(CloseAcccountActivity.this).getFactory(DAOFactory.DAO_CHIPSENHA);
						for (VendaChipSenha venda : vendasAnteriores) {
							// Each restored sale is stored as a database row before the list is
							// passed on.
							dao.insertInto(venda);
						}
						sendVendasAnteriores(dao, vendasAnteriores);
					}
				}
			}
		}.start();
	}
	
	/**
	 * Builds the per-establishment folder, for example establishment 123 gives <external
	 * storage>/FLEXPAG/123.
	 */
	private File getDirFromSDCard(String numeroEstabelecimento) {
		File sdcard = Environment.getExternalStorageDirectory().getAbsoluteFile();
		File dir = new File(sdcard, "FLEXPAG" + File.separator + numeroEstabelecimento);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		return dir;
	}

	private File getFileFromSDCard(String numeroEstabelecimento, String imei, File dir) {
		// With IMEI 111 and establishment 123 the file is <external
		// storage>/FLEXPAG/123/111_123.fpg.
		String filePath = dir.getAbsolutePath() + File.separator + imei + "_" + numeroEstabelecimento + ".fpg";
		File file = new File(filePath);
		return file;
	}
	
	private void sendVendasAnteriores(DAOVendaChipSenha daoD200, List<VendaChipSenha> vendasAnteriores) {
		
	}
	
	/**
	 * Writes a snapshot of all unsent sales to the backup file that getVendasFromSDCard reads, on
	 * a background thread.
	 */
	private void gravarVendasSDCard() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// When external storage is not mounted, nothing is written.
				boolean sdActive = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
				if (sdActive) {
					DAOVendaChipSenha dao = (DAOVendaChipSenha) DAOFactory.getInstance(CloseAcccountActivity.this).getFactory(DAOFactory.DAO_CHIPSENHA);
					List<VendaChipSenha> vendasAnteriores = dao.getAllFrom("enviado=?", new String[] { 0 + "" });
					FlexUser flexUser = FlexUser.getInstance();
					Estabelecimento estabelecimento = flexUser.getEstabelecimento();
					Maquineta maquineta = flexUser.getMaquineta();
					Celular celular = maquineta.getCelulares().get(0);
					String numeroEstabelecimento = estabelecimento.getNumero();
					String imei = celular.getIMEI();
					File dir = getDirFromSDCard(numeroEstabelecimento);
					File file = getFileFromSDCard(numeroEstabelecimento, imei, dir);
					if (file.exists()) {
						// The old file is removed first so the new one holds only the current
						// snapshot.
						file.delete();
					}
					
					try {
						file.createNewFile();
						Serializer.serialize(vendasAnteriores, file);
					} catch (IOException e) {
						// An IOException while creating or writing the file is only printed; no
						// backup is left in that case.
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
}
