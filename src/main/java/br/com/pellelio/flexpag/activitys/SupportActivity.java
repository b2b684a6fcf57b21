package br.com.pellelio.flexpag.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Patrocinador;
import br.com.pellelio.api.models.classes.Ticket;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.dao.DAO;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.dao.DAOFlexUser;
import br.com.pellelio.flexpag.models.receivers.ConnectivityReceiver;
import br.com.pellelio.flexpag.models.singletons.Connectivity;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.utils.Util;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.List;

/**
 * Support screen: shows the Android version and IMEI, and, when an account is stored, the
 * establishment number and sponsor contact. It also opens a support ticket, email, site or sponsor
 * call.
 */
public class SupportActivity extends Activity implements View.OnClickListener, OnRequestListener<Ticket>,
		CompoundButton.OnCheckedChangeListener{
	
	private static final String SITE = "http://www.pagapp.example/";
	private final static String SHARED_PREFERENCES_NAME = "MySharedPreferences";
	
	private Dialog mAlertDialog;
	private TextView mTextViewAndroidVersion;
	private String mAndroidVersion;
	private Spinner mSpinnerTipoSuporte;
	
	private ProcessingDialog mProcessingDialog;
	private Connectivity mConnectivity;
	private ConnectivityReceiver mConnReceiver;
	private SharedPreferences mSharedPreferences;
	private FlexUser mSeller;
	
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		setContentView(R.layout.activity_support);
		
		/**
		 * Inicializa o sharedPreferences
		 */
		mSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		
		/**
		 * Inicializando a Singleton de conectividade
		 */
		mConnectivity = Connectivity.getInstance();
		// Seeds the singleton with the current state. The receiver created below passes later
		// changes to it, and isConnected() is read from it before a ticket is sent.
		mConnectivity.onConnectivityChanged(Connectivity.hasConectivity(this));
		
		/**
		 * Instanciando o recever de conectividade
		 */
		mConnReceiver = new ConnectivityReceiver();
		mConnReceiver.setOnConnectivityStatusListener(mConnectivity);
		
		
		Button buttonChamadaSuporte = (Button) findViewById(R.id.support_button_chamadaSuporte);
		Button buttonMail = (Button) findViewById(R.id.support_button_email);
		Button buttonPatrociadorPhone = (Button) findViewById(R.id.support_button_ligarPatrocinador);
		Button buttonSite = (Button) findViewById(R.id.support_button_site);
		Button buttonBack= (Button) findViewById(R.id.btnBack);
		
		mTextViewAndroidVersion = (TextView) findViewById(R.id.support_textView_androidVersion);
		mAndroidVersion = String.valueOf(Build.VERSION.RELEASE);
		mTextViewAndroidVersion.setText(UtilString.getText(this, R.string.text_version_android_point).concat(
				" " + mAndroidVersion));
		
		/*
		 * Associando o metodo de cada botao
		 */
		buttonChamadaSuporte.setOnClickListener(this);
		buttonMail.setOnClickListener(this);
		buttonSite.setOnClickListener(this);
		buttonBack.setOnClickListener(this);

		buttonPatrociadorPhone.setOnClickListener(this);
		
		/**
		 * Buscar os dados da Conta
		 * Caso tenha algum dado, atualiza na tela do support
		 */
		DAO<FlexUser> userDAO = (DAO<FlexUser>) DAOFactory.getInstance(this).getFactory(DAOFactory.DAO_SELLER);
		List<FlexUser> list = userDAO.getAllFrom(DAOFlexUser.TABLE_NAME);
		// Only the first stored FlexUser is used. With none, mSeller stays null and the support
		// and sponsor sections keep their layout visibility.
		if(list != null && !list.isEmpty()){
			mSeller = list.get(0);
			
			LinearLayout mLinerLayoutSuporte = getView(R.id.support_linearLayout_suporte);
			mLinerLayoutSuporte.setVisibility(View.VISIBLE);
		}
		
		/*
		 * Instanciando o linearlayout do imei para exibir ao cliente
		 */
		LinearLayout linearIdentificador = getView(R.id.support_linearLayout_imei);
		linearIdentificador.setVisibility(View.VISIBLE);
		
		String imei;
		String imeiMasc;
		
		//recebe o gerenciedor do tratamento do telefone.
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		//recebe o imei do telefone
		imei = telephonyManager.getDeviceId();
		//mascara para deixar separado por . ex.: 000.000.000.000.000
		imeiMasc = addMascaraImei(imei);
		//instanciando o textview da maquineta para exibir o imei
		TextView textViewMaquineta = getView(R.id.support_textView_imei);
		textViewMaquineta.setText(imeiMasc);
		
		//VERIFICAÇÃO SE TEM ALGUMA CONTA LOGADA NO APP
		if(mSeller != null){
			Estabelecimento e = mSeller.getEstabelecimento();
			if(e != null){ //verifica se o estabelecimento é diferente de null
				String estab = e.getNumero(); //busca o número do estabelecimento
				
				//Instanciando o text do numero do estabelecimento 
				TextView textViewEstab = getView(R.id.support_textView_estab);
				textViewEstab.setText(estab); //insere o número do estabelecimento no text
			}
			
			/**
			 * LinearLayout para exibir os dados do patrocinador
			 */
			LinearLayout mLinerLayoutPatrocinador = getView(R.id.support_linearLayout_patrocinador);
			// The sponsor block is hidden first and shown only when the sponsor has both a name
			// and a phone. The DDD is shown as it is, even if null.
			mLinerLayoutPatrocinador.setVisibility(View.GONE);
			
			/**
			 * Verifica se o patrocinador é diferente de null
			 */
			Patrocinador patrocinador = mSeller.getPatrocinador();
			if(patrocinador != null){
				Celular celularPat =  patrocinador.getCelular(); // Numero do celular do patrocinador.
				
				String sponsorName 	= patrocinador.getNome();
				String sponsorPhone = celularPat.getTelefone();
				String sponsorDDD 	= celularPat.getDDD(); 
				
				if(sponsorName != null && sponsorPhone != null){
					mLinerLayoutPatrocinador.setVisibility(View.VISIBLE);	
					
					TextView mTextViewSponsorName = getView(R.id.support_textView_nomePatrocinador);
					TextView mTextViewSponsorDDD = getView(R.id.support_textView_txtDDD);
					TextView mTextViewSponsorPhone = getView(R.id.support_textView_txtPhone);
					
					mTextViewSponsorName.setText(sponsorName);
					mTextViewSponsorDDD.setText(sponsorDDD);
					mTextViewSponsorPhone.setText(sponsorPhone);	
				}else{
					mLinerLayoutPatrocinador.setVisibility(View.GONE);
				}
			}else{
				mLinerLayoutPatrocinador.setVisibility(View.GONE);
			}
		}
		/*
		 *	ATUALIZAR A VERSÃO DO NAME DA VERSÃO NO TEXTVIEW
		 */
		TextView textViewVersionName = (TextView) findViewById(R.id.support_textView_versionName);
		String versionName = Utils.getAppVersion(this);
		if(versionName != null){
			textViewVersionName.setText(UtilString.getText(this, R.string.text_version_point)
					.concat(" " + versionName ));
		}else{
			// Clears the label when the app version cannot be read.
			textViewVersionName.setText("");
		}
	}
	
	/**
	 * Metodo para adicionar machara no imei da maquineta 
	 */
	private String addMascaraImei(String imei){
		// Splits the IMEI into dot-separated groups of three, e.g. "123456789012345" becomes
		// "123.456.789.012.345". Anything after the 12th character stays in the last group. A null
		// value or one shorter than 12 characters throws inside the try, and "" is returned.
		String imeiMasc = "";
		try {
			imeiMasc = imei.substring(0, 3).concat(".").concat(imei.substring(3, 6).concat("."))
							.concat(imei.substring(6, 9).concat(".")).concat(imei.substring(9, 12).concat("."))
							.concat(imei.substring(12));
		} catch (Exception e) {
		}
		return imeiMasc;
	}
	
	@SuppressWarnings("unchecked")
	private <T> T getView(int id){
		return (T) findViewById(id);
	}

	
	/*
	 * Metodo de ação (non-Javadoc)
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.support_button_ligarPatrocinador:
			//ligação do paptrocinador
			Celular celularPat = mSeller.getPatrocinador().getCelular(); // Numero do celular do patrocinador.
			
			//recupera a posicao da operadora salva na shared preferences
			int position = mSharedPreferences.getInt("operadora",0); 
			// The stored "operadora" index (default 0) selects a prefix from R.array.ddds. The
			// dialed URI is tel:<prefix><sponsor DDD><number>, so the index must be within the
			// array.
			String ddd = (String) UtilString.getTextArray(this, R.array.ddds)[position];
			
			Uri uri = Uri.parse("tel:" + ddd + celularPat.getDDD() + celularPat.getTelefone());
			Intent intent2 = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent2);  
			break;
		case R.id.support_button_chamadaSuporte:
			
			/*
			 * Instanciando o AlertDialog e alocando uma view para 
			 * exibir a interface correspondente para fazer uma chamada de suporte. 
			 */
			mAlertDialog = new Dialog(this, R.style.MyStyleDialog);
			mAlertDialog.setContentView(R.layout.dialog_chamada_suporte);
			
			mSpinnerTipoSuporte = (Spinner) mAlertDialog.findViewById(R.id.chamadaSuporte_spinner_tipoSuporte);
			// The selected position is sent through setAdministrativoSuporte, so this order sets
			// the value sent: 0 to 3 in the order listed.
			String[] types = new String[]{"Administratrivo", "Técnico", "Financeiro", "Sugestões"};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_dropdown_item,android.R.id.text1 ,types); 
			mSpinnerTipoSuporte.setAdapter(adapter);
			
			final EditText editTextTitulo = (EditText) mAlertDialog.findViewById(R.id.chamadaSuporte_editText_titulo);
			final EditText editTextMensagem = (EditText) mAlertDialog.findViewById(R.id.chamadaSuporte_editText_mensagem);
			Button buttonVoltar = (Button) mAlertDialog.findViewById(R.id.chamadaSuporte_button_voltar);
			Button buttonEnviar = (Button) mAlertDialog.findViewById(R.id.chamadaSuporte_button_Enviar);
			
			/*
			 * Botão voltar ativado , retorna a activity do suporte.
			 */
			buttonVoltar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mAlertDialog.dismiss();
				}
			});
			/*
			 * Botão enviar ativado para fazer a chamada de suporte.
			 */
			buttonEnviar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					/*
					 * Variavel que pega que pegar o id do item selecionado
					 * caso não tenha nenhum item selecionado o valor retornado é -1;
					 */
					int posicaoTipoSuporte = mSpinnerTipoSuporte.getSelectedItemPosition();
					
					
					/*
					 * Coletando o texto contido na editText.
					 */
					String titulo = editTextTitulo.getText().toString();
					String mensagem = editTextMensagem.getText().toString();
					
					/*
					 * Verificando se os campos obrigatorios foram 
					 * preenchidos
					 */
					if(!titulo.equals("") &&
						!mensagem.equals("") && posicaoTipoSuporte != -1){
						/*
						 * Abrindo o proccessdialog indicar que o contato foi 
						 * realizado com sucesso, e que deve aguarda a resposta do servidor
						 */		
						mAlertDialog.dismiss();
						// The processing dialog is closed in onRequestFinished or onRequestError, or
						// at once when there is no connection.
						mProcessingDialog = ProcessingDialog.
												show(SupportActivity.this, R.string.text_wait, false);
						/*
						 * Instancia o objeto ticket e seta todos os valores
						 */
						Ticket ticket = new Ticket();
						ticket.setTitulo(titulo);
						ticket.setProblema(mensagem);
						ticket.setAdministrativoSuporte(posicaoTipoSuporte);
						
						/*
						 * Verifica a conectividade
						 */
						if(mConnectivity.isConnected()){
							/*
							 * Envia chamada de suporte para o servidor
							 */
							RequestFactory requestFactory = RequestFactory.getInstance(SupportActivity.this);
							Request<Ticket, Ticket> request = requestFactory.get(RequestType.SUPPORT);
							
							// The result comes back through onRequestFinished or onRequestError on
							// this activity.
							request.setOnRequestListener(SupportActivity.this);
							request.doRequest(ticket);
						}else{
							/*
							 * Não tem conexão com a internet porém
							 * é necessário ter (wi-fi)
							 */		
							mProcessingDialog.dismiss();
							UtilToast.showAlert(SupportActivity.this, R.string.text_errorConnection);
						}
					}else{
						/*
						 * Mensagem de exibição que deve se preencher o campos corretamente;
						 */
						UtilToast.showAlert(SupportActivity.this,
								R.string.Preenchar_os_campos_corretamente);
					}
				}
			});
			mAlertDialog.show();
			break;
		case R.id.support_button_email:
			/*
			 * Intent para enviar um e-mail ao SAC
			 */
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "PAGAPP - SAC");
			
			/*
			 * Adiciona os dados do contato no corpo do e-mail
			 */
			if(mSeller != null){
				String message = Util.getBody(SupportActivity.this, mSeller);
				// Contact details are added only when an account is stored. The leading blank
				// lines leave space above them for the user's own text.
				intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n" + "Informações do Contato:\n" + message);
			}
			
			startActivity(Intent.createChooser(intent, "Enviar e-mail"));
			break;
		case R.id.support_button_site:
			/*
			 * Abrindo o site no navegador atual
			 */
			Intent intentSite = new Intent(Intent.ACTION_VIEW,
					Uri.parse(SITE));
			startActivity(intentSite);  
			break;
			
		case R.id.btnBack:
			finish();
			break;
		}
	}


	@Override
	public void onRequestFinished(Ticket data) {
		// Guards against a dialog that was never shown or is already closed.
		if(mProcessingDialog != null && mProcessingDialog.isShowing()){
			mProcessingDialog.dismiss();
		}
		
		/*
		 * Exibi o Toast informando que a chamada
		 * de suporte foi concluida com sucesso.
		 */
		UtilToast.showAlert(SupportActivity.this,
				UtilString.getText(this, R.string.text_support_suporteChamada)
				.concat(" " + String.valueOf(data.getProtocolo())));
	}

	
	@Override
	public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e) {
		/*
		 * Mensagem de erro no envio da chamada de suporte
		 */
		if(mProcessingDialog != null && mProcessingDialog.isShowing()){
			mProcessingDialog.dismiss();
		}
		
		UtilToast.showAlert(this, e.getMessage());
	}


	/**
	 * Required by CompoundButton.OnCheckedChangeListener; no check changes are handled here.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}
}
