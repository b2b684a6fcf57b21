package br.com.pellelio.flexpag.models.threads;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.callbacks.ReaderCallBackIDTech2;
import br.com.pellelio.flexpag.models.dao.ProfileDatabase;
import br.com.pellelio.flexpag.models.singletons.CardReader;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.utils.UtilDebug;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Thread usada pra efetuar o AutoConfig da leitora.
 */
public class AutoConfigThread extends Thread implements uniMagReaderMsg {	

	/**
	 * Callbacks run on different threads: onAutoConfigStarted runs on the Timer thread, and
	 * onExecuteReaderDemo runs from a click on the alert.
	 */
	public interface OnAutoConfigListener {
		
		/**
		 * Executado logo apos o AutoConfig ser iniciado
		 */
		public void onAutoConfigStarted();
		
		/**
		 * Executado se o AutoConfig ocorreu com sucesso
		 */
		public void onAutoConfigSucess();
		
		/**
		 * Executado se o AutoConfig falhou ou excedeu o tempo
		 */
		public void onAutoConfigTimeout();
		
		/**
		 * Executado quando o usuario escolhe testar a leitora apos o AutoConfig
		 */
		public void onExecuteReaderDemo();
	}
	
	/**
	 * ProgressDialog
	 */
	private ProcessingDialog mProgress;

	/**
	 * CardReader
	 */
	private uniMagReader mCardReader;
	
	/**
	 * Estabelece a conexão com o Banco de Dados
	 */
	private ProfileDatabase mProfileDatabase;

	/**
	 * Path + Nome do arquivo XML
	 */
	private String mXmlPath;

	/**
	 * Context da thread
	 */
	private Context mContext;

	/**
	 * Handler da UI Thread
	 */
	private Handler mHandler;
	
	/**
	 * Variavel usada para indicar se a leitura foi executada com sucesso
	 */
	private boolean mIsOkay;
	
	/**
	 * Listener de sucesso
	 */
	private OnAutoConfigListener mListener;
	
	/**
	 * Flag que indica se o CardReader existe e está registrado
	 */
	private boolean mRegistered = false;
	
	/**
	 * Flag que indica se a execucao e de AutoConfig
	 */
	private boolean mIsAutoConfig = true;
	
	/**
	 * Construtor
	 */
	public AutoConfigThread(Context context, Handler handler, OnAutoConfigListener listener) {
		// The reader is created and its listener registered here, in the constructor, even if
		// start() is never called.
		mHandler = handler;
		mContext = context;
		mListener = listener;
		initializeCardReader();
		initializeDatabase();
		
		// A null listener is swapped for a no-op one, so no callback site needs a null check.
		if(mListener == null){
			mListener = new DefaultAutoConfigListener();
		}
	}

	/**
	 * Inicializa o Banco de Dados
	 */
	private void initializeDatabase(){
		mProfileDatabase = new ProfileDatabase(mContext);
		mProfileDatabase.initializeDB();
	}

	/**
	 * Builds a SHUTTLE reader that reports back to this object, and resolves the XML path that
	 * startAutoConfig will use later.
	 */
	private void initializeCardReader() {
		mCardReader = new uniMagReader(this, mContext,
				uniMagReader.ReaderType.SHUTTLE);

		// Retorna o caminho do arquivo XML
		mXmlPath = ReaderCallBackIDTech2.getXMLFileFromRaw(mContext);
		
		mCardReader.setVerboseLoggingEnable(true);
		// The flag is set so that the dismiss runnable unregisters the reader once the AutoConfig
		// ends.
		mRegistered = true;
		mCardReader.registerListen();
	}

	/**
	 * Quando a Thread eh chamada executa o AutoConfig da leitora
	 */
	@Override
	public void run() {
		// run() only posts the dialog and schedules the work, so this thread ends almost at once.
		// The AutoConfig itself starts 2000 ms later on the Timer's own thread, after the progress
		// dialog has been posted.
		super.run();

		// Executa o Dialog de processamento da demo do CardReader
		mHandler.post(runnable_ProgressDialog);

		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				timer.cancel();
				// Metodo que inicia o AutoConfig da leitora
				mCardReader.startAutoConfig(mXmlPath, true);
				// This is called on the Timer thread right after startAutoConfig returns, not
				// through the Handler.
				mListener.onAutoConfigStarted();
			}
		};
		timer.schedule(timerTask, 2000);
	}

	/**
	 * Nao concede a permissao solicitada pelo Reader
	 */
	@Override
	public boolean getUserGrant(int what, String msg) {
		// Returning false declines every grant request the reader makes.
		return false;
	}

	/**
	 * Executado ao final do AutoConfig
	 * @param structConfigParameters - StructConfigParameters contendo os dados do AutoConfig
	 */
	@Override
	public void onReceiveMsgAutoConfigCompleted(StructConfigParameters structConfigParameters) {
		// Remove o processamento da demo do CardReader
		mHandler.post(runnable_dismiss_ProgressDialog);
		
		// Success means that parameters were returned.
		if (structConfigParameters != null) {
			mHandler.post(runnable_toast_success_autoconfig);
			UtilDebug.debug("!------ (msgAutoConfigCompleted) AUTO-CONFIG EXECUTADO COM SUCESSO, UM PERFIL FOI ENCONTRADO ------!");

			// Define a inicialização do Banco de Dados
			mProfileDatabase.closeDB();
			mProfileDatabase.initializeDB();
			// Define o perfil da configuração de autoconfig
			mProfileDatabase.setProfile(structConfigParameters);
			// Salva o resultado em um Banco de dados
			mProfileDatabase.insertResultIntoDB();
			// Fecha o Banco de Dados
			mProfileDatabase.closeDB();
			
			// Define o profile encontrado para execução do CardReader
			CardReader cardReader = CardReader.getInstance(mContext);
			// The same parameters are saved to the database and also handed to the CardReader
			// singleton, so the reader uses them without reading them back.
			cardReader.setProfile(structConfigParameters);
			
			// The listener runs on the caller's thread; the success alert appears only when the
			// Handler runs the posted runnable.
			mListener.onAutoConfigSucess();
		} else {
			mProfileDatabase.closeDB();
			mHandler.post(runnable_toast_unsuccess_autoconfig);
			mListener.onAutoConfigTimeout();
		}
	}

	/**
	 * Executado para progresso do AutoConfig (ainda desconhecido o seu uso)
	 * @param progress - int
	 */
	@Override
	public void onReceiveMsgAutoConfigProgress(int progress) {
		// This overload does not set mIsOkay; only the three-argument one does.
		UtilDebug.debug("!------ (msgAutoConfigProgress1) VALOR DO PROGRESSO DO AUTO-CONFIG (" + progress + ") ------!");
	}

	/**
	 * Executado para progresso do AutoConfig, com o resultado e o nome do perfil testado
	 * @param progress - int	
	 * @param result double
	 * @param profileName String
	 */
	@Override
	public void onReceiveMsgAutoConfigProgress(int progress, double result, String profileName) {
		// mIsOkay is never reset on this instance. A retry builds a new AutoConfigThread, so each
		// attempt starts from false.
		mIsOkay = true;
		UtilDebug.debug("!------ (msgAutoConfigProgress2) PERCENTAGEM (" + progress + ") RESULTADO (" + result
				+ ") NOME DO PERFIL (" + profileName + ") ------!");
	}

	/**
	 * Executado ao receber um cartao
	 * @param flag byte
	 * @param cardData byte[]
	 */
	@Override
	public void onReceiveMsgCardData(byte flag, byte[] cardData) {
	}

	/**
	 * Executado ao final de um comando
	 * @param cmd int
	 * @param result byte[]
	 */
	@Override
	public void onReceiveMsgCommandResult(int cmd, byte[] result) {
	}

	/**
	 * Executado ao conectar o CardReader
	 */
	@Override
	public void onReceiveMsgConnected() {
	}

	/**
	 * Executado ao desconectar o CardReader
	 */
	@Override
	public void onReceiveMsgDisconnected() {
	}

	/**
	 * Executado ao ocorrer algum erro no AutoConfig
	 * @param status int
	 * @param statusStr String
	 */
	@Override
	public void onReceiveMsgFailureInfo(int status, String statusStr) {
		// Remove o processamento da demo do CardReader
		mHandler.post(runnable_dismiss_ProgressDialog);
		
		// Failures are logged, then the database is closed, an alert is posted and the listener is
		// notified.
		switch (status) {
		case 0:
			UtilDebug.debug("!------ (FailureInfo) XML NAO COMPATIVEL COM O SDK ------!");
			break;
		case 2:
			UtilDebug.debug("!------ (FailureInfo) APARELHO NAO SUPORTADO PELO SDK ------!");
			break;
		case 7:
			UtilDebug.debug("!------ (FailureInfo) OCORREU UM ERRO NO DOWNLOAD DO XML ------!");
			break;
		case 5:
			UtilDebug.debug("!------ (FailureInfo) NAO FOI POSSIVEL INICIALIZAR O XML ------!");
			break;
		case 4:
			UtilDebug.debug("!------ (FailureInfo) ARQUIVO DE XML NAO EXISTE ------!");
			break;
		case 6:
			UtilDebug.debug("!------ (FailureInfo) OCORREU UM ERRO NA LEITURA DO XML ------!");
			break;
		case 3:
			UtilDebug.debug("!------ (FailureInfo) NOME DO ARQUIVO DO XML INCORRETO ------!");
			break;
		default:
			UtilDebug.debug("!------ (FailureInfo) UNKNOWN ERROR ------!");

		}
		
		mProfileDatabase.closeDB();
		mHandler.post(runnable_toast_unsuccess_autoconfig);
		mListener.onAutoConfigTimeout();
	}

	/**
	 * Executado ao falhar na leitura do SDCard
	 * @param msg String
	 */
	@Override
	public void onReceiveMsgSDCardDFailed(String msg) {
	}

	/**
	 * Executado ao ocorrer um timeout do AutoConfig
	 * @param msg String
	 */
	@Override
	public void onReceiveMsgTimeout(String msg) {
		// Remove o processamento da demo do CardReader
		mHandler.post(runnable_dismiss_ProgressDialog);
		
		// Para o AutoConfig (necessario para poder executar um novo)
		mCardReader.stopAutoConfig();
		mProfileDatabase.closeDB();
		// The listener hears of the timeout before the alert runnable is posted.
		mListener.onAutoConfigTimeout();
		
		// Executa o Toast de erro, logo em seguida
		if(mIsAutoConfig){
			// mIsAutoConfig is initialised to true and never reassigned, so only this branch runs.
			mHandler.post(error_timeout_config);
		}else{
			mHandler.post(erroAutoConfig_dialog);
		}
		
		UtilDebug.debug("!------ (msgTimeout) " + msg + " ------!");
	}

	/**
	 * Executado quando aguardando a conexao do CardReader
	 */
	@Override
	public void onReceiveMsgToConnect() {
	}

	/**
	 * Executado quando esperando um cartao
	 */
	@Override
	public void onReceiveMsgToSwipeCard() {
	}

	/**
	 * Executado ao processar um cartao
	 */
	@Override
	public void onReceiveMsgProcessingCardData() {
	}

	/**
	 * Executado enquanto calibrando o CardReader
	 */
	@Override
	public void onReceiveMsgToCalibrateReader() {
	}
	
	/**
	 * Criacao do runnable para executar o Dialog de processamento da demo do CardReader
	 */
	private Runnable runnable_ProgressDialog = new Runnable() {

		@Override
		public void run() {
			// mProgress is written on the Handler's thread, the same thread that the dismiss
			// runnable reads it on.
			mProgress = ProcessingDialog.show(mContext,
					R.string.text_config_reader);
		}
	};

	/**
	 * Remove o Dialog de processamento da demo do CardReader
	 */
	private Runnable runnable_dismiss_ProgressDialog = new Runnable() {

		@Override
		public void run() {
			// Both runnables go through the same Handler, and the show is posted first, so it has
			// already run when this runs. Exceptions from dismiss are printed and swallowed, so
			// unregistration below still happens.
			try {
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(mRegistered){
				mCardReader.unregisterListen();
			}
		}
	};

	/**
	 * Executa mensagem de sucesso do AutoConfig.
	 */
	private Runnable runnable_toast_success_autoconfig = new Runnable() {

		@Override
		public void run() {
			// Cria o Listener "Sim" do Dialog
			View.OnClickListener buttonPositive = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UtilToast.dismissAlert();
					// The "Test" button hands control to the listener to run the reader demo.
					mListener.onExecuteReaderDemo();
				}
			};
			
			// Cria o Listener "Não" do Dialog
			View.OnClickListener buttonNegative = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UtilToast.dismissAlert();
				}
			};
			
			UtilToast.showAlert(mContext, R.string.text_attention, R.string.text_config_reader_sucess, R.string.text_test, buttonPositive, R.string.text_no, buttonNegative);
		}
	};

	/**
	 * Executa mensagem de erro do AutoConfig.
	 */
	private Runnable runnable_toast_unsuccess_autoconfig = new Runnable() {

		@Override
		public void run() {
			
			View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UtilToast.dismissAlert();
				}
			};
			
			UtilToast.showAlert(mContext, R.string.text_attention, R.string.text_not_config_reader_remove_and_insert, R.string.text_ok, listener);
		}
	};
	
	/**
	 * Executa mensagem de erro para equipamento não compatível.
	 */
	private Runnable erroAutoConfig_dialog = new Runnable() {
		
		@Override
		public void run() {
			Toast.makeText(mContext, R.string.text_equipment_not_supported, Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Executa mensagem e o respectivo Dialog do timeout durante o AutoConfig
	 * 
	 */
	private Runnable error_timeout_config = new Runnable() {

		@Override
		public void run() {
			
			// Cria o Listener "Sim" do Dialog
			View.OnClickListener buttonPositive = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UtilToast.dismissAlert();
					
					// A retry builds a fresh thread with the same context, handler and listener.
					// The reader is created and registered again, and mIsOkay starts as false.
					AutoConfigThread configThread = new AutoConfigThread(mContext, mHandler, mListener);
					configThread.start();
				}
			};
			
			// Cria o Listener "Não" do Dialog
			View.OnClickListener buttonNegative = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UtilToast.dismissAlert();
				}
			};
			
			UtilToast.showAlert(mContext, R.string.text_attention, R.string.text_not_config_reader_remove_and_insert, R.string.text_retry, buttonPositive, R.string.text_no, buttonNegative);		
		}
	};

	/**
	 * Implementacao default para as callbacks do listener
	 */
	private class DefaultAutoConfigListener implements OnAutoConfigListener {

		/**
		 * No-op listener used when the constructor gets null.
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
		}
	}
}
