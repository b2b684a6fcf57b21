package br.com.pellelio.flexpag.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.pellelio.api.models.classes.CartaoCredito;
import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Localidade;
import br.com.pellelio.api.models.classes.Maquineta;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.dao.DAO;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.geolocation.Geolocation;
import br.com.pellelio.flexpag.models.receivers.ConnectivityReceiver;
import br.com.pellelio.flexpag.models.receivers.HeadsetReceiver;
import br.com.pellelio.flexpag.models.singletons.CardReader;
import br.com.pellelio.flexpag.models.singletons.Connectivity;
import br.com.pellelio.flexpag.models.threads.AutoConfigThread;
import br.com.pellelio.flexpag.models.threads.GeocodeThread;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.models.watchers.PhoneWatcher;
import br.com.pellelio.flexpag.utils.PermissionUtil;
import br.com.pellelio.flexpag.utils.Util;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public class ValidationActivity extends Activity implements View.OnClickListener, OnRequestListener<Boolean>, ConnectivityReceiver.OnConnectivityListener, GeocodeThread.OnGeocoderListener, AutoConfigThread.OnAutoConfigListener, HeadsetReceiver.OnHeadsetPlugged, HeadsetReceiver.OnCardReaderListener
{
	private boolean mIsClosing = false;
	private boolean mTermosAceitos;
	private boolean mIsPlugged = false;
	
	private EditText mEditTextEsta;
	private EditText mEditTextLogic;
	private EditText mEditTextPhone;
	
	private Geolocation mGeolocation;
	private SharedPreferences mSharedPreferences;
	
	private ConnectivityReceiver mConnReceiver;
	private HeadsetReceiver mHeadsetReceiver;
	private IntentFilter mFilterConn;
	
	private AutoConfigThread mThread;
	
	private AlertDialog mAlertDialogTermoContrato;

	private Connectivity mConnectivity;
	private ProcessingDialog mProcessingDialog;
	private Request<FlexUser, Boolean> mRequest;
	
	private View.OnClickListener mListener;
	
	private CardReader mCardReader;
	private Handler mHandler;
	
	/**
	 * Ouvindo a localidade para o estabelecimento, local ativo/registrado
	 */
	private String mAddress;
	
	private final static String SHARED_PREFERENCES_NAME = "MySharedPreferences";
	
	@Override
	protected void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

		// Inflando o seu layout
		setContentView(R.layout.activity_validation);
		
		// Obtendo as configurações do aplicativo
		mSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);

		// Obtendo o endereço da localidade atual em segundo plano
		GeocodeThread thread = new GeocodeThread(this);
		thread.setOnGeocoderListener(this);
		thread.start();
		
		// Obtendo qualquer localidade disponível para o registro de software
		mGeolocation = Geolocation.getInstance(this);
		
		// Usado para executar a Thread responsável pela leitura do cartao
		mHandler = new Handler();
		
		// Usado para identificar o estado da Internet do aparelho
		mConnectivity = Connectivity.getInstance();
		// Seeds the singleton with the current state, so isConnected() is valid before the first
		// connectivity broadcast arrives.
		mConnectivity.onConnectivityChanged(Connectivity.hasConectivity(this));

		// Usado para identificar o estado da Internet do aparelho
		mFilterConn = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		mConnReceiver = new ConnectivityReceiver();
		// The receiver reports changes to the Connectivity singleton, not directly to this
		// activity.
		mConnReceiver.setOnConnectivityStatusListener(mConnectivity);

		// Obtendo os elementos para validação das informações do POS
		mEditTextEsta = (EditText) getView(R.id.validation_editText_establishment);
		mEditTextLogic = (EditText) getView(R.id.validation_editText_logic);
		mEditTextPhone = (EditText) getView(R.id.validation_editText_phone);
		mEditTextPhone.addTextChangedListener(new PhoneWatcher(mEditTextPhone));

		Button buttonSend = (Button) getView(R.id.validation_button_send);
		Button buttonFinish = (Button) getView(R.id.validation_button_close);
		Button buttonPreCadastro = (Button) getView(R.id.validation_button_preCadastro);

		// Adicionando os caminhos de saída para o cliente
		buttonSend.setOnClickListener(this);
		buttonFinish.setOnClickListener(this);
		buttonPreCadastro.setOnClickListener(this);
		
		PermissionUtil.init(this);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		registerReceiver(mConnReceiver, mFilterConn);
		mGeolocation.requestUpdates();
		
		/**
		 * Usado para obter a ação do headset, se está plugado na tomada ou não
		 */
		if(mHeadsetReceiver == null)
		{
			mHeadsetReceiver = new HeadsetReceiver(this);
		}	
		registerReceiver(this.mHeadsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Pedido interrompido chega com listas vazias
		if(permissions.length > 0 && grantResults.length > 0 && Objects.equals(permissions[0], Manifest.permission.READ_PHONE_STATE)) {
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				UtilToast.showToast(this, "Você precisa liberar a permissão para utilizar o aplicativo.");
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// This pairs with the registerReceiver call in onResume.
		if(mConnReceiver != null)
			unregisterReceiver(mConnReceiver);
		
		mGeolocation.removeUpdates();
		
		// Desbloqueado a tela de bloqueio
		if(mIsClosing)
			sendBroadcast(new Intent("br.com.pellelio.flexpag.receivers.LockerReceiver.UNLOCK"));
		
		if(mCardReader != null)
		{
			mCardReader.unregister();
		}
	}
	
	/**
	 * Liberando o receptor do headset ao destruir a atividade
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(mHeadsetReceiver != null)
		{
			// Desregistrando o receptor, caso registrado pelo sistema
			unregisterReceiver(mHeadsetReceiver);
		}
	}
	
	/**
	 * Executando ao pressionar o botão 'back' do aparelho
	 */
	@Override
	public void onBackPressed()
	{
		mIsClosing = true;
		super.onBackPressed();
	}
	
	/**
	 * Carrega o termo de contrato
	 */
	private void loadTermo()
	{
		String estabNumber = mEditTextEsta.getText().toString().trim();
		String logicNumber = mEditTextLogic.getText().toString().trim();
		String phoneNumber = mEditTextPhone.getText().toString().trim();
		
		// Através da pre-validação analisa se as informações estão corretas
		if(check(estabNumber, logicNumber, phoneNumber))
		{
			// Deixando somente números
			phoneNumber = phoneNumber.replaceAll("[(\\-) ]", "");
			
			// Takes the first two digits as the area code and the rest as the number. For example,
			// "(11) 98765-4321" becomes "11987654321", giving area code "11" and number
			// "987654321".
			final String areaCodeStr = phoneNumber.substring(0, 2);
			final String phoneNumerStr = phoneNumber.substring(2);
			// These final copies let the alert listeners below capture the values. phoneNumber is
			// reassigned above, so it cannot be captured directly.
			final String estabNumberStr = estabNumber;
			final String logicNumberStr = logicNumber;
				
			// Verificando se o GPS está habilitado
			boolean statusOfGPS = ((LocationManager)getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
			// Without GPS the user can open the location settings or go on without it. Either way,
			// the request is only sent while connected.
			if(statusOfGPS)
			{	
				if(mConnectivity.isConnected())
					sendRequest(estabNumberStr, logicNumberStr, phoneNumerStr, areaCodeStr);
				else
				{
					// Exibindo uma mensagem para falta de rede
					UtilToast.showAlert(this, R.string.text_errorConnection);
				}
			}
			else 
			{
				// Listener usado para a abertura da página de configuração de localização do aparelho
				View.OnClickListener listenerPositive = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UtilToast.dismissAlert();
						
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, 1);			
					}
				};
				// Listener usado para a continuação da chamada do registro do software sem o dados da localização do aparelho
				View.OnClickListener listenerNegative = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UtilToast.dismissAlert();
						if(mConnectivity.isConnected())
							sendRequest(estabNumberStr, logicNumberStr, phoneNumerStr, areaCodeStr);
						else
						{
							// Exibindo uma mensagem para falta de rede
							UtilToast.showAlert(ValidationActivity.this, R.string.text_errorConnection);
						}
					}
				};
				
				// Alertando para o gps desabilitado e habilitando manualmente
				UtilToast.showAlert(this, R.string.text_attention, R.string.text_GPS_disabled, R.string.text_yes, listenerPositive, R.string.text_no, listenerNegative);
			}
		}
		else
		{
			// Exibe um aviso para o usuário para o preenchimento dos campos
			UtilToast.showAlert(this, UtilString.getText(this, R.string.text_validation_informacoesInvalidas));
		}
	}
	
	/**
	 * Excuta a ação apropriada ao clique dos botões
	 */
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.validation_button_send:
				// READ_PHONE_STATE is needed because sendRequest reads the device IMEI. After the
				// permission is granted, the user has to tap send again.
				if (!PermissionUtil.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
					UtilToast.showToast(this, "Você precisa liberar as permissão para utilizar o aplicativo.");
					PermissionUtil.request(this, Manifest.permission.READ_PHONE_STATE);
				}
				else {
					// This checks the raw text. loadTermo checks again with trimmed values, so
					// both checks must pass before a request goes out.
					boolean status = check(mEditTextEsta.getText().toString(), mEditTextLogic.getText().toString(), mEditTextPhone.getText().toString());
					if(status)
						loadTermo();
					else
						UtilToast.showAlert(this, R.string.Preenchar_os_campos_corretamente);
				}
				// Configurando e abrindo o termo de contrato do aplicativo
				break;
			case R.id.validation_button_close:
				mIsClosing = true;
				finish();
				// Destruindo a actividade atual
				break;
			case R.id.validation_button_preCadastro:
				// Executando o teste de compatibilidade se o dispositivo for compaitível
				testeCompatibilidade();
				break;
			default:
				break;
		}
	}
	
	private void openPreCadastro(){
		Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
        myIntent.setData(Uri.parse("https://www.vendor.example/registration.php"));
        startActivity(Intent.createChooser(myIntent, "Escolha o navegador"));
	}
	
	/**
	 * Envia a requisição para validação
	 */
	private void sendRequest(String estabNumber, String logicNumber, String phoneNumber, String areaCode)
	{
		// The IMEI is validated first. If it is invalid, no request is sent and support is
		// suggested.
		String imei = Util.getImei(this);
		boolean imeiIsValido = Util.isIMEIValido(imei);
		/**
		 * Exibindo informações para o cliente
		 */
		if(imeiIsValido){
			mProcessingDialog = ProcessingDialog.show(ValidationActivity.this, R.string.text_wait, false);

			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String IMEI = telephonyManager.getDeviceId();

			// Criando um estabelecimento númerico para analise
			// (listar o estabelecimento que foi informado pelo usuário)
			Estabelecimento estabelecimento = new Estabelecimento();
			estabelecimento.setNumero(estabNumber);

			// The location may be null, and the machine then gets no activation location. mAddress
			// may still be null if the geocode thread has not finished yet.
			Localidade localAtivacao = mGeolocation.getLocalidade();
			if (localAtivacao != null) {
				// Adicioando endereço a localidade de ativação do POS
				localAtivacao.setEndereco(mAddress);
			}

			Celular celularIten = new Celular();
			celularIten.setDDD(areaCode);
			celularIten.setIMEI(IMEI);
			celularIten.setTelefone(phoneNumber);
			List<Celular> celulares = new ArrayList<>();
			celulares.add(celularIten);

			Maquineta maquineta = new Maquineta();
			maquineta.setNumeroLogico(logicNumber);
			maquineta.setLocalHabilitacao(localAtivacao);
			maquineta.setCelulares(celulares);

			// Fills the shared FlexUser singleton, which onRequestFinished reads back after the
			// license request.
			FlexUser flexUser = FlexUser.getInstance();
			flexUser.setEstabelecimento(estabelecimento);
			flexUser.setMaquineta(maquineta);

			mRequest = RequestFactory.getInstance(this).get(RequestType.LICENSE);
			mRequest.setOnRequestListener(this);
			// The result arrives in onRequestFinished, and failures arrive in onRequestError.
			mRequest.doRequest(flexUser);
		}else{
			UtilToast.showAlert(this, "Contate o suporte com os dados de ativação e imei do aparelho.");
		}
	}

	private boolean check(String estabNumber, String logicNumber, String phoneNumber)
	{
		boolean isChecked = false;
		// Obtendo o tamanho do telefone fornecido
		int phoneNumberLength = phoneNumber.length();
		/**
		 * Validação estabelecimento, número lógico e telefone
		 */
		if(	(!estabNumber.equals("") && !logicNumber.equals("") && !phoneNumber.equals("")) && phoneNumberLength >= 8)
		{
			// Retirando os caracteres não numéricos e o DDD
			phoneNumber = phoneNumber.replaceAll("[()\\- ]", "");
			// What is left after the area code must fully match one pattern. Only the digits-only
			// patterns can match here, because hyphens were stripped on the line above.
			phoneNumber = phoneNumber.substring(2);
			/**
			 * Validaão do TELEFONE
			 * OBS.: [1-9]{1} => Não aceita números iniciados com 0
			 */
			List<Pattern> patterns = new ArrayList<>();
			// Accepts 10 or 11 digits starting with 1-9, or 8 or 9 digits starting with 6-9. For
			// example, "987654321" matches [6-9]{1}[0-9]{8}.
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
			/**
			 * Validação do NUMERO DE TELEFONE
			 */
			for (Pattern pattern : patterns) {
				if (pattern.matcher(phoneNumber).matches()) {
					isChecked = true;
					break;
				}
			}
		}
		return isChecked;
	}
	
	/**
	 * Obtendo cada view referente a sua id
	 * @param id do elemento de interface de usuário desejado
	 * @return retorna a objeto View pré-conhecido
	 */
	@SuppressWarnings("unchecked")
	private <T> T getView(int id)
	{
		// A wrong target type surfaces as a ClassCastException at the caller's assignment.
		return (T) findViewById(id);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.activity_validation, menu);
		return true;
	}

	/**
	 * Criando menu para o suporte
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		Intent intent = new Intent();
		// The testeCompatibilidade item opens the pre-registration page. The compatibility test
		// itself runs from the preCadastro button.
		if (item.getItemId() == R.id.support)
		{
			intent.setClass(this, SupportActivity.class);
			startActivity(intent);
		}
		else if (item.getItemId() == R.id.testeCompatibilidade)
		{
			openPreCadastro();					
		}
		else
		{
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void testeCompatibilidade()
	{
		// mIsPlugged comes from the headset receiver. Without a plugged reader, the user only gets
		// an alert.
		if(mIsPlugged)
		{			
			// Compatibilidade
			mCardReader = CardReader.getInstance(this);
			mCardReader.setContext(this);
			mCardReader.setOnCardReaderListener(this);
			// Demo mode makes the swipe a test read instead of a payment.
			mCardReader.getReaderCallback().setDemo(true);
			mCardReader.register();
			
			/**
			 * Analisando se já existe um perfil para o dispositivo
			 */
			if(mCardReader.hasPerfil())
			{
				if(mCardReader.isConfigured())
				{
					mCardReader.swipe();
				}
				else
				{
					// Without a stored configuration, the reader is configured before swiping.
					mCardReader.configure();
					mCardReader.swipe();
				}
			}
			else
			{
				/**
				 * Auto Configuração através da Demo
				 */
					mThread = new AutoConfigThread(this, mHandler, this);
					mThread.start();
			}		
		}
		else
		{
			final View.OnClickListener listenerOK = new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					UtilToast.dismissAlert();
				}
			};
			UtilToast.showAlert(this, R.string.text_attention, R.string.text_validation_insiraLeitor, R.string.text_ok, listenerOK);
		}
	}

	@Override
	public void onPlugged(boolean isPlugged) {
		mIsPlugged = isPlugged;
	}
	
	@Override
	public void onRequestFinished(Boolean data) 
	{
		if(data)
		{
			FlexUser flexUser = FlexUser.getInstance();
			
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);

			// Inserindo o usuário
			DAO<FlexUser> flexUserDAO = (DAO<FlexUser>) DAOFactory.getInstance(this).getFactory(260);
			// Inserts the user the first time, otherwise updates the stored one. A credit card
			// bundle received by this activity is forwarded to login only on first insert.
			if(!flexUserDAO.existAt(flexUser))
			{
				
				flexUserDAO.insertInto(flexUser);
				
				/**
				 * Identificando se existe alguma recepção de cartão de crédito
				 */
				Bundle bundle = getIntent().getExtras();
				if(bundle != null)
				{
					if(bundle.containsKey("extra_cartaoCredito"))
					{
						/**
						 * Reenviando os dados do cartão de crédito
						 */
						Bundle cartaoCreditoBundle = bundle.getBundle("extra_cartaoCredito");
						
						/**
						 * Excutando o Login Activity para o usuário efutar o login
						 */
						intent.putExtra("extra_cartaoCredito", cartaoCreditoBundle);
					}
				}
			}
			else
			{
				// Como encontramos um usuário, atualizaremos o mesmo
				flexUserDAO.updateAt(flexUser);
			}
			
			startActivity(intent);
			finish();			
		}
		else 
		{
			// mListener is only assigned in onRequestError.
			UtilToast.showAlert(this, R.string.app_name, R.string.text_errorStatus, R.string.text_back, mListener);
		}
	}

	@Override
	public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e)
	{
		// Ao ocorrer algum problema devemos descartar a interface
		if(mProcessingDialog != null && mProcessingDialog.isShowing())
			mProcessingDialog.dismiss();
		
		mListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilToast.dismissAlert();
			}
		};
		
		UtilToast.showAlert(this, R.string.app_name, e.getMessage(), R.string.text_back, mListener);
	}
	
	@Override
	public void onConnectivityChanged(boolean isConnected)
	{
		if(!isConnected)
		{
			// Ao ocorrer algum problema devemos descartar a interface
			if(mProcessingDialog != null && mProcessingDialog.isShowing())
				mProcessingDialog.dismiss();
			
			/**
			 * A interface só poderá ser exibida caso não haja conexão com a internet.
			 */
			UtilToast.showAlert(this, R.string.text_errorConnection);
		}
	}
	
	@Override
	public void onAutoConfigStarted()
	{
	}
	
	@Override
	public void onAutoConfigSucess()
	{
	}
	
	@Override
	public void onAutoConfigTimeout()
	{
	}

	@Override
	public void onGeocoderFinished(String address)
	{
		// This may arrive after sendRequest has run, in which case the address is not attached to
		// that request.
		mAddress = address;
	}
	
	@Override
	public void onExecuteReaderDemo()
	{
		mCardReader.register();
		mCardReader.getReaderCallback().setDemo(true);
		
		/**
		 * Analisando se já existe um perfil para o dispositivo
		 */
		if(mCardReader.hasPerfil())
		{
			if(mCardReader.isConfigured())
			{
				/**
				 * Excutando a leitura da demo
				 */
				mCardReader.swipe();
			}
			else
			{
				// In this path the reader is only configured, with no swipe after it.
				mCardReader.configure();
			}
		}
	}
	
	@Override
	public void onSwipe(CartaoCredito cartaoCredito) {
		// Finalizado o serviço de leitura de cartões
		CardReader.clear();
		mCardReader.unregister();
		
		// Obtendo os dados da leitura feita pelo aplicativo amigavel do cartão de crédito
		final String titular = cartaoCredito.getTitular();
		final String numero = cartaoCredito.getNumero();
		final String dataValidadeMes = cartaoCredito.getMesValidade();
		final String dataValidadeAno = cartaoCredito.getAnoValidade();
		/**
		 * Executando a Thread para exibir a interface de usuário
		 */
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Listener para fechar o alerta
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UtilToast.dismissAlert();
					}
				};
				
				/**
				 * Exibindo informações de sucesso para a leitura apropriada do cartão
				 */
				UtilToast.showAlert(ValidationActivity.this, R.string.text_grats, 
						UtilString.getText(ValidationActivity.this, R.string.text_tabDispositivos_leituraFeita) + " "+ numero + 
						"\n" + UtilString.getText(ValidationActivity.this, R.string.text_valid) + ": " + dataValidadeMes + "/" + dataValidadeAno +
						UtilString.getText(ValidationActivity.this, R.string.text_tabDispositivos_titular)  + " " + titular, R.string.text_ok, listener);
			}
		});
	}

	@Override
	public void onManual() {
		CardReader.clear();
		mCardReader.unregister();
	}
}
