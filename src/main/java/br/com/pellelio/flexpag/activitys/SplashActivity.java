package br.com.pellelio.flexpag.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.dao.DAO;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.dao.DAOFlexUser;
import br.com.pellelio.flexpag.models.services.TransacaoGroupService;
import br.com.pellelio.flexpag.utils.PermissionUtil;
import br.com.pellelio.flexpag.utils.Util;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import stone.application.StoneStart;
import stone.application.interfaces.StoneCallbackInterface;
import stone.providers.ActiveApplicationProvider;
import stone.user.UserModel;

/**
 * Splash screen: shows the stored plan image, then after SPLASH_DELAY forwards to
 * ValidationActivity when no account is stored, otherwise to LoginActivity.
 */
public class SplashActivity extends Activity {
	
	private static final String NOME_PLANO = "nome_plano";    public static final String STONE_CODE = "YOUR_STONE_CODE";
	
	private static final String SHARED_PREFERENCES_NAME = "MySharedPreferences";
	private static final int SPLASH_DELAY = 2000;
	
	private ImageView mImageViewNomePlano;
	private boolean mIsPayment;
	private FlexUser mSeller;
	private Handler mHandler;
	
	/*
	 * Metodo onCreate do ciclo de vida da activity
	 */
	
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		setContentView(R.layout.activity_splash);
		
		/*
		 * Se a permissão não foi dada, não inicializa o crittercism
		 */
		if (PermissionUtil.hasPermission(this, Manifest.permission.READ_PHONE_STATE)
				&& getResources().getBoolean(R.bool.release)) {
			/*
			 * Iniciando a api do crittercism
			 */
			Util.initCrittercism(getApplicationContext());
		}
	
		/**
		 * Envia o broadcast de bloqueio para o LockerReceiver
		 */
		Intent i = new Intent("br.com.pellelio.flexpag.receivers.LockerReceiver.LOCK");
		sendBroadcast(i);
		
		/**
		 * Ativa o recevier do sos sms
		 */
		Util.startBroadCastSosSms(this);
	
		mImageViewNomePlano 	= getView(R.id.splash_imageView_conta);
		SharedPreferences mSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		/**
		 * Validar se existe alguma conta logada
		 */
		DAO<FlexUser> flexUserDAO = (DAO<FlexUser>) DAOFactory.getInstance(this).getFactory(DAOFactory.DAO_SELLER);
		List<FlexUser> list = flexUserDAO.getAllFrom(DAOFlexUser.TABLE_NAME);
		if(list != null && !list.isEmpty()){
			// Only the first stored FlexUser is used. A null or empty list leaves mSeller null,
			// which skips Stone setup and routes to ValidationActivity.
			mSeller = list.get(0);
			
			String nomeFantasia = mSharedPreferences.getString("nomeFantasia", null);			
			// The name is always replaced from preferences, so it becomes null when "nomeFantasia"
			// was never saved.
			mSeller.getEstabelecimento().setNomeFantasia(nomeFantasia);	
			/**
			 * Valida o stoneMobile
			 */

			validateStoneMobile();			
		}
		
		/*
		 * Verifica o nome do plano que foi feito login
		 * e exibe a imagem onde apresenta o nome do plano da conta referente
		 */
		final int id = mSharedPreferences.getInt(NOME_PLANO, 0);
		// 0 is the default meaning no plan was saved; any other value is used directly as a
		// drawable resource id.
		if(id != 0){
			mImageViewNomePlano.setVisibility(View.VISIBLE);
			mImageViewNomePlano.setImageResource(id);
		}
		
		Bundle bundle = getIntent().getExtras();
		mIsPayment = bundle != null && bundle.containsKey("extra_cartaoCredito");
		mHandler = new Handler();
		// mRunnable reads mSeller and mIsPayment, so both must be set before this post; it runs on
		// the main thread 2000 ms later.
		mHandler.postDelayed(mRunnable, SPLASH_DELAY);
	}
	
	private final transient Runnable mRunnable = new Runnable() {			
		@Override
		public void run() {
			Intent i = new Intent();
			
			if(mIsPayment){
				Bundle bundle = getIntent().getExtras();
				// All incoming extras are copied to the next activity, so payment data is passed
				// on whichever screen is opened.
				i.putExtras(bundle);
				// The caller's result comes from LoginActivity
				i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				
				bundle = bundle.getBundle("extra_cartaoCredito"); //pegar o bundle cartao de credito
				
				// TransacaoGroupService starts only when the nested "extra_cartaoCredito" bundle
				// has "extra_compesa"; navigation happens either way.
				if(bundle != null && bundle.containsKey("extra_compesa")){
					String compesa = bundle.getString("extra_compesa");
					Intent it = new Intent(SplashActivity.this, TransacaoGroupService.class);
					it.putExtra("extra_compesa", compesa);
					startService(it); //Chama o service TransacaoGroupService
				}
			}
			
			if(mSeller == null){
				i.setClass(SplashActivity.this, ValidationActivity.class);				
			}else{
				i.setClass(SplashActivity.this, LoginActivity.class);
			}
			startActivity(i);
			// Finishing removes the splash from the back stack.
			finish();
		}
	};

	/*
	 * Metodo do ciclo de vida da activity, chamado quando
	 * a resposta de uma permissão é efetivada.
	 *
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the first permission/result pair is checked. A denial shows a toast but does not
		// stop the app, and Crittercism still starts in release builds.
		if(permissions.length > 0 && grantResults.length > 0 &&
				Objects.equals(permissions[0], Manifest.permission.READ_PHONE_STATE) &&
				grantResults[0] != PackageManager.PERMISSION_GRANTED){
			// exibir msg: voce precisa liberar a permissão para utilizar o aplicativo.
			UtilToast.showToast(this, "Você precisa liberar a permissão para utilizar o aplicativo.");
		}

		if (getResources().getBoolean(R.bool.release)) {
			/*
			 * Iniciando a api do crittercism
			 */
			Util.initCrittercism(getApplicationContext());
		}
	}

	/**
	 * Empty on purpose: back is ignored so the splash cannot be left before the delayed forward.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	@Override
	protected void onDestroy() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mRunnable);
		}
		super.onDestroy();
	}
	
	@SuppressWarnings("unchecked")
	private <T> T getView(int id) {
		return (T) findViewById(id);
	}
	
	/**
	 * Valida o StoneMobile
	 */
	private void validateStoneMobile(){
		List<UserModel> user = StoneStart.init(this);
		SharedPreferences preferences 	= getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		boolean stoneChip 				= preferences.getBoolean("stone-chip", false);
		
		// When "stone-chip" is true, Stone setup already succeeded or a user was found, and
		// nothing runs again.
		if(!stoneChip){
			// A null list means no Stone user is set up yet. Activation runs in the background
			// behind a dialog, and its result is saved in "stone-chip" so a failure is retried on
			// the next launch.
			if (user == null) {
	            List<String> stoneCodeList = Arrays.asList(STONE_CODE);
	            final ActiveApplicationProvider activeApp = new ActiveApplicationProvider(this, stoneCodeList);
	            activeApp.setActivity(this);
	            activeApp.setDialogMessage("Configurando o aplicativo...");
	            activeApp.setDialogTitle("Aguarde");
	            activeApp.setWorkInBackground(true);
	            activeApp.setConnectionCallback(
	                    new StoneCallbackInterface() {

	                        public void onSuccess() {// quando a autenticacao for efetuada com sucesso
	                            preferences.edit().putBoolean("stone-chip", true).apply();
	                        }

	                        public void onError() {//algo inesperado aconteceu em tempo de autenticacao
	                            preferences.edit().putBoolean("stone-chip", false).apply();
	                        }
	                    }
	            );

	            activeApp.execute();
	        } else {
	            preferences.edit().putBoolean("stone-chip", true).apply();
	        }
		}
	}
}
