/*
 * Runs a two-page mobile top-up flow. Operators are loaded from local storage or, at most once per
 * calendar day, from the server, and their buttons are revealed. The user types the DDD and number
 * twice, picks an operator and confirms, and the flipper then moves to a sorted list of top-up
 * values. Continuing from that list may ask for a sub-account digit. It then either hands the
 * Recarga to the card payment screen, or asks for the user's password and sends a sale paid from
 * the balance. mRecarga is the shared state each step reads and replaces: operator list, selected
 * operator, phone, chosen value and payment type.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.recharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Cliente;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Operadora;
import br.com.pellelio.api.models.classes.OperadoraEnum;
import br.com.pellelio.api.models.classes.Plano;
import br.com.pellelio.api.models.classes.Recarga;
import br.com.pellelio.api.models.classes.RecargaTipo;
import br.com.pellelio.api.models.classes.Taxas;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.AboutActivity;
import br.com.pellelio.flexpag.activitys.SupportActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.FaqActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.SuccessPaymentActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.normal.PaycardActivity;
import br.com.pellelio.flexpag.models.adapters.AdapterValoresRecarga;
import br.com.pellelio.flexpag.models.callbacks.OnDDDListener;
import br.com.pellelio.flexpag.models.dao.DAO;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.dao.DAOOperadoras;
import br.com.pellelio.flexpag.models.geolocation.Geolocation;
import br.com.pellelio.flexpag.models.receivers.ConnectivityReceiver;
import br.com.pellelio.flexpag.models.singletons.Connectivity;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.models.watchers.PhoneWatcher2;
import br.com.pellelio.flexpag.models.watchers.RechargeWatcher;
import br.com.pellelio.flexpag.utils.UtilPlots;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;
import br.com.pellelio.flexpag.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for every button, the item listener for the value list and the DDD
 * callback target, so onClick dispatches on view id and also calls itself to chain steps.
 */
public class RechargeMobileActivity extends Activity implements OnClickListener, OnDDDListener,
		OnItemClickListener
{
	
	private TextView mTextViewTitulo;
	private Button mButtonImgVivo, mButtonImgOi, mButtonImgClaro, mButtonImgTim, mButtonImgNextel,
			mButtonImgBrasilTelecom;
	private Button mButtonBack;
	private Button mButtonProsseguir;
	private ImageView mImageViewBall1, mImageViewBall2;
	private ProcessingDialog mProcessingDialog;
	/**
	 * Payment-mode flags read by doRecarga and showValores. The confirmation dialog sets the card
	 * flag, and when neither flag is true doRecarga does nothing.
	 */
	protected boolean mIsRecargaCartao = false, mIsRecargaSaldo = false;
	private EditText mEditTextDddRequest, mEditTextTelefone;
	private EditText mEditTextDddConfirmacao, mEditTextTelefoneConfirmacao;
	/**
	 * Shared top-up state, either created locally or taken whole from server responses, so any
	 * step may replace it. It is null until operators have been loaded, and operator clicks are
	 * ignored while it is.
	 */
	private Recarga mRecarga;
	/**
	 * Phone built by showValores and later read by doSaldoRequest for the sale's client and
	 * description, so the balance path needs showValores to have run first.
	 */
	protected Celular mCelular;
	private ConnectivityReceiver mConnReceiver;
	private Connectivity mConnectivity;
	private EditText mEditTextPassword;
	/**
	 * Password dialog of the balance path, kept as a field so doSaldoRequest can close it.
	 */
	protected Dialog mDialogView;
	private ListView mListViewValores;
	private Button mButtonContatos;
	/**
	 * Request code matched in onActivityResult to recognise the contact picker's reply.
	 */
	private static final int CONTACT_PICKER_RESULT = 1001;
	private Button mButtonNumPreferido;
	private LinearLayout mLinearLayoutNumeroPreferido;
	/**
	 * Favourite number read from preferences in onResume; its first two characters are treated as
	 * the DDD.
	 */
	private String mNumeroPreferido;
	private SharedPreferences mSharedPreferences;
	private LinearLayout mLinearLayout;
	private static final String SHARED_PREFERENCES_NAME = "MySharedPreferences";
	/**
	 * LAST_UPDATE stores the day of the last operator download as dd/MM text, with no year.
	 */
	private static final String LAST_UPDATE = "lastUpdate";
	private static final String KEY_NUMERO_PREFERIDO = "numeroPreferido";
	/**
	 * Stores an int from 0 to 5 that selects the favourite operator's button; 100 is the default
	 * used when reading it, meaning nothing is stored.
	 */
	private static final String OPERADORA_NUMERO_PREDILETO = "operadoraNumeroPredileto";
	/**
	 * Page 0 is where the number is entered and page 1 shows the value list;
	 * getCurrentViewOnFlipper, showValores and onBackPressed move between them.
	 */
	private ViewFlipper mViewFlipper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_recharge);
		
		mConnectivity = Connectivity.getInstance();
		// Seeds the shared connectivity state with the current status before the receiver's
		// listener is attached.
		mConnectivity.onConnectivityChanged(Connectivity.hasConectivity(this));
		mConnReceiver = new ConnectivityReceiver();
		mConnReceiver.setOnConnectivityStatusListener(mConnectivity);
		
		mTextViewTitulo = (TextView) findViewById(R.id.recharge1_textView_titulo);
		
		mViewFlipper = (ViewFlipper) findViewById(R.id.recharge_viewFlipper_flip);
		
		mEditTextDddConfirmacao = (EditText) findViewById(R.id.recharge1_editText_DDD);
		mEditTextTelefone = (EditText) findViewById(R.id.recharge1_editText_telefone);
		
		mEditTextTelefoneConfirmacao = (EditText) findViewById(R.id.recharge1_editText_telefoneConfirmacao);
		mEditTextDddRequest = (EditText) findViewById(R.id.recharge1_editText_DDDrequest);
		mEditTextDddRequest.addTextChangedListener(new RechargeWatcher(this));
		// Focus moves from DDD to number, then to the confirmation DDD and the confirmation
		// number, matching the order in which the user types the pair twice.
		mEditTextDddRequest.setNextFocusDownId(R.id.recharge1_editText_telefone);
		mEditTextTelefone.setNextFocusDownId(R.id.recharge1_editText_DDD);
		mEditTextDddConfirmacao.setNextFocusDownId(R.id.recharge1_editText_telefoneConfirmacao);
		
		// Each number field gets its own PhoneWatcher2. onClick compares the raw texts of the two
		// fields, so whatever formatting the watcher applies must come out the same for both.
		mEditTextTelefone.addTextChangedListener(new PhoneWatcher2(mEditTextTelefone));
		mEditTextTelefoneConfirmacao.addTextChangedListener(new PhoneWatcher2(mEditTextTelefoneConfirmacao));
		
		mImageViewBall1 = (ImageView) findViewById(R.id.recharge_imageView_ball1);
		mImageViewBall2 = (ImageView) findViewById(R.id.recharge_imageView_ball2);
		
		mLinearLayout = (LinearLayout) findViewById(R.id.recharge1_linearLayout_linear);
		mLinearLayout.setVisibility(View.VISIBLE);
		
		mButtonNumPreferido = (Button) findViewById(R.id.recharge1_button_numeroPreferido);
		mButtonNumPreferido.setOnClickListener(this);
		mLinearLayoutNumeroPreferido = (LinearLayout) findViewById(R.id.recharge1_lynear_numeroPreferido);
		mButtonImgTim = (Button) findViewById(R.id.recharge1_button_tim);
		mButtonImgVivo = (Button) findViewById(R.id.recharge1_button_vivo);
		mButtonImgClaro = (Button) findViewById(R.id.recharge1_button_claro);
		mButtonImgOi = (Button) findViewById(R.id.recharge1_button_oi);
		mButtonImgNextel = (Button) findViewById(R.id.recharge1_button_nextel);
		mButtonImgBrasilTelecom = (Button) findViewById(R.id.recharge1_button_sercontel);
		mButtonContatos = (Button) findViewById(R.id.recharge1_button_contacts);
		mButtonImgTim.setOnClickListener(this);
		mButtonImgVivo.setOnClickListener(this);
		mButtonImgClaro.setOnClickListener(this);
		mButtonImgOi.setOnClickListener(this);
		mButtonImgNextel.setOnClickListener(this);
		mButtonImgBrasilTelecom.setOnClickListener(this);
		mButtonContatos.setOnClickListener(this);
		
		// A header row labelled with the value, service fee and total columns. As a header it
		// takes list position 0, which onItemClick skips.
		View headerView = getLayoutInflater().inflate(R.layout.adapter_tableview, null);
		// Coloca a cor do LinearLayout como laranja
		LinearLayout headerLayout = (LinearLayout) headerView.findViewById(R.id.adapterTable_linearLayout);
		
		// Registra o HeaderView
		TextView plotText = (TextView) headerView.findViewById(R.id.tableview_textView_plot);
		TextView priceText = (TextView) headerView.findViewById(R.id.tableview_textView_pricePlot);
		TextView totalText = (TextView) headerView.findViewById(R.id.tableview_textView_totalPrice);
		
		plotText.setText(UtilString.getText(RechargeMobileActivity.this, R.string.text_rechargeMobile_recarga));
		priceText.setText(UtilString.getText(RechargeMobileActivity.this, R.string.text_rechargeMobile_servico));
		totalText.setText(UtilString.getText(RechargeMobileActivity.this,
				R.string.text_rechargeMobile_valorTotal));
		
		// Altera a cor dos HeaderView
		plotText.setTextColor(Color.WHITE);
		priceText.setTextColor(Color.WHITE);
		totalText.setTextColor(Color.WHITE);
		
		headerLayout.setBackgroundColor(Color.parseColor("#FF8133"));
		
		mListViewValores = (ListView) findViewById(R.id.recharge2_listView_valores);
		mListViewValores.setCacheColorHint(Color.TRANSPARENT);
		mListViewValores.setBackgroundColor(Color.TRANSPARENT);
		
		// Added before any adapter is set (showValores sets it later), which older ListView
		// versions require for header views.
		mListViewValores.addHeaderView(headerView);
		
		mListViewValores.setOnItemClickListener(this);
		
		mButtonBack = (Button) findViewById(R.id.recharge_button_Back);
		mButtonProsseguir = (Button) findViewById(R.id.recharge_button_continue);
		
		mButtonBack.setOnClickListener(this);
		mButtonProsseguir.setOnClickListener(this);
		
		// Lógica para atualizar a operadora se passar mais de 1 dia
		boolean updateOperadoras = true;
		
		// Obtendo as SharedPreferences
		mSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		
		// Última data que a operadora foi a update
		String lastUpdate = mSharedPreferences.getString(LAST_UPDATE, null);
		
		// Downloading is the default. Only a saved date that parses and equals today's day and
		// month switches to the local database. Example: a saved "05/03" on 5 March skips the
		// download; on 6 March, or after a parse failure, the download runs.
		if (lastUpdate != null)
		{
			try
			{
				// Data salva nas preferências
				Date date = ((new SimpleDateFormat("dd/MM")).parse(lastUpdate));
				
				// Calendário original, salvo
				Calendar lastUpd = Calendar.getInstance();
				// The pattern has no year, so the parsed date falls in 1970. Only day of month and
				// month are compared below, so a value saved on the same date a year earlier also
				// counts as today.
				lastUpd.setTime(date);
				
				// Calendário retirado do sistema
				Calendar now = Calendar.getInstance();
				
				// Verifica se dia e mês do sistema são os mesmos do salvo nas
				// preferências
				if (now.get(Calendar.DAY_OF_MONTH) == lastUpd.get(Calendar.DAY_OF_MONTH)
						&& now.get(Calendar.MONTH) == lastUpd.get(Calendar.MONTH))
					updateOperadoras = false;
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		
		// When the local table is empty the download runs anyway, so every start either has stored
		// operators or tries to fetch them.
		if (updateOperadoras)
			doUpdateOperadoras();
		else
		{
			DAOFactory daoFactory = DAOFactory.getInstance(this);
			DAO<Operadora> dao = (DAO<Operadora>) daoFactory.getFactory(DAOFactory.DAO_OPERADORA);
			
			List<Operadora> operadoras = dao.getAllFrom(null);
			
			if (operadoras != null && operadoras.size() > 0)
			{
				mLinearLayout.setVisibility(View.VISIBLE);
				// A fresh Recarga holds the stored operators; the selected operator, phone and
				// value are filled in by later steps.
				mRecarga = new Recarga();
				mRecarga.setOperadoras(operadoras);
				configureOperadoras(operadoras);
			}
			else
				doUpdateOperadoras();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Número preferido
		mNumeroPreferido = mSharedPreferences.getString(KEY_NUMERO_PREFERIDO, null);
		
		if (mNumeroPreferido != null && !mNumeroPreferido.equals(""))
			mLinearLayoutNumeroPreferido.setVisibility(View.VISIBLE);
		else
			mLinearLayoutNumeroPreferido.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Only reveals buttons and never hides them, so buttons for operators missing from the list
	 * keep whatever visibility the layout gives them. Constants other than the six handled ones
	 * are ignored.
	 */
	private void configureOperadoras(List<Operadora> operadoras)
	{
		for (Operadora operadora : operadoras)
		{
			OperadoraEnum operadoraTipo = operadora.getOperadoraTipo();
			switch (operadoraTipo)
			{
				case TIM:
					mButtonImgTim.setVisibility(View.VISIBLE);
					break;
				case VIVO:
					mButtonImgVivo.setVisibility(View.VISIBLE);
					break;
				case CLARO:
					mButtonImgClaro.setVisibility(View.VISIBLE);
					break;
				case OI:
					mButtonImgOi.setVisibility(View.VISIBLE);
					break;
				case NEXTEL:
					mButtonImgNextel.setVisibility(View.VISIBLE);
					break;
				case BRASIL_TELECOM:
					mButtonImgBrasilTelecom.setVisibility(View.VISIBLE);
					break;
				
				default:
					break;
			}
		}
	}
	
	/**
	 * Downloads the operator list while a wait dialog is shown. The response replaces mRecarga,
	 * which is what later steps read.
	 */
	private void doUpdateOperadoras()
	{
		mProcessingDialog = ProcessingDialog.show(this, R.string.text_wait, false);
		FlexUser flexUser = FlexUser.getInstance();
		
		RequestFactory requestFactory = RequestFactory.getInstance(this);
		
		Request<FlexUser, Recarga> request = requestFactory.get(RequestType.SEEK_OPERATORS);
		request.setOnRequestListener(new OnRequestListener<Recarga>()
		{
			
			@Override
			public void onRequestFinished(Recarga data)
			{
				// Each callback dismisses the wait dialog first, whatever the outcome.
				if (mProcessingDialog != null && mProcessingDialog.isShowing())
					mProcessingDialog.dismiss();
				
				// A null response only closes the dialog. mRecarga stays as it was, possibly null,
				// and in that case operator clicks do nothing.
				if (data != null)
				{
					List<Operadora> operadoras = data.getOperadoras();
					
					if (operadoras != null && operadoras.size() > 0)
					{
						DAOFactory daoFactory = DAOFactory.getInstance(RechargeMobileActivity.this);
						DAO<Operadora> dao = (DAO<Operadora>) daoFactory.getFactory(DAOFactory.DAO_OPERADORA);
						
						for (Operadora operadora : operadoras)
						{
							// Stores only operators not yet present, so repeated downloads do not
							// duplicate rows; rows that already exist are left as they were.
							if (!dao.existAt(operadora))
								dao.insertInto(operadora);
						}
						
						configureOperadoras(operadoras);
						
						// Pegando hora do sistema
						Calendar now = Calendar.getInstance();
						
						// Adicionando o dia e o mês para salvar
						String lastUpdate = (new SimpleDateFormat("dd/MM")).format(now.getTime());
						
						// Salvando data da att
						mSharedPreferences.edit().putString(LAST_UPDATE, lastUpdate).commit();
						
						// The response becomes the shared state along with its operator list. The
						// date saved just above makes the next onCreate on the same day read the
						// database instead.
						mRecarga = data;
						
						mLinearLayout.setVisibility(View.VISIBLE);
					}
					else
						UtilToast.showAlert(RechargeMobileActivity.this,
								R.string.text_rechargeMobile_operadoresIndisponiveis);
				}
			}
			
			@Override
			public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e)
			{
				if (mProcessingDialog != null && mProcessingDialog.isShowing())
					mProcessingDialog.dismiss();
				
				// The special-cased error id and the default branch do the same thing: an alert
				// showing the server's message, whose OK button closes the screen.
				int codeError = e.getErrorId();
				switch (codeError)
				{
					case 9999:
						OnClickListener listener = new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								finish();
							}
						};
						
						UtilToast.showAlert(RechargeMobileActivity.this, R.string.text_attention,
								e.getMessage(), R.string.text_ok, listener);
						break;
					
					default:
						
						OnClickListener listenerOk = new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								finish();
							}
						};
						
						UtilToast.showAlert(RechargeMobileActivity.this, R.string.text_attention,
								e.getMessage(), R.string.text_ok, listenerOk);
						break;
				}
			}
		});
		
		request.doRequest(flexUser);
		
	}
	
	/**
	 * Loads the values for the chosen operator and DDD, from the local database when it has them
	 * and otherwise from the server. Either way it ends by filling the value list and flipping to
	 * page 1. A DDD shorter than two characters does nothing at all.
	 */
	private void doRequestValores(final String ddd, final String numeroTelefone,
			final Operadora operadora)
	{
		
		// Muda o texto do titulo
		mTextViewTitulo
				.setText(UtilString.getText(this, R.string.text_enter_ddd_for_recharge));
		
		if (ddd != null && ddd.length() > 1)
		{
			
			operadora.setDDD(ddd);
			
			// The DDD is set on the operator before the lookup, so the lookup receives it together
			// with the operator.
			DAOOperadoras daoOperadoras = (DAOOperadoras) DAOFactory.getInstance(this).getFactory(
					DAOFactory.DAO_OPERADORA);
			
			List<Double> valores = daoOperadoras.getValores(operadora);
			
			if (valores != null && valores.size() > 0)
			{
				operadora.setValores(valores);
				mRecarga.setOperadoraSelecionada(operadora);
				
				showValores(valores);
				showValores(operadora, ddd, numeroTelefone);
			}
			else
			{
				
				// Only the DDD is sent here; the full number is attached later by showValores.
				Celular celular = new Celular();
				celular.setDDD(ddd);
				
				mRecarga.setOperadoraSelecionada(operadora);
				mRecarga.setCelular(celular);
				
				mProcessingDialog = ProcessingDialog.show(this, R.string.text_wait, false);
				
				Request<Recarga, Recarga> request = RequestFactory.getInstance(this).get(
						RequestType.RECHARGE_BEGIN);
				request.setOnRequestListener(new OnRequestListener<Recarga>()
				{
					
					@Override
					public void onRequestFinished(Recarga data)
					{
						if (mProcessingDialog != null && mProcessingDialog.isShowing())
							mProcessingDialog.dismiss();
						
						// The server's Recarga replaces the shared state, so its selected operator
						// is used from here on and is given the DDD again.
						mRecarga = data;
						
						Operadora operadoraSelecionada = mRecarga.getOperadoraSelecionada();
						
						operadoraSelecionada.setDDD(ddd);
						
						List<Double> valores = operadoraSelecionada.getValores();
						
						if (valores != null && valores.size() > 0)
						{
							DAO<Operadora> dao = (DAO<Operadora>) DAOFactory.getInstance(
									RechargeMobileActivity.this).getFactory(DAOFactory.DAO_OPERADORA);
							
							// Updates the stored operator with what the server returned, including
							// the values that are about to be shown.
							dao.updateAt(operadoraSelecionada);
							
							showValores(valores);
							showValores(operadora, ddd, numeroTelefone);
						}
						else
						{
							// No values for this DDD: an alert is shown and the screen stays on
							// page 0.
							UtilToast
									.showAlert(
											RechargeMobileActivity.this,
											R.string.text_rechargeMobile_operadoresIndisponiveisDDD);
						}
					}
					
					@Override
					public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e)
					{
						if (mProcessingDialog != null && mProcessingDialog.isShowing())
							mProcessingDialog.dismiss();
						
						OnClickListener listenerOK = new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								finish();
							}
						};
						
						UtilToast.showAlert(RechargeMobileActivity.this, R.string.text_attention,
								e.getMessage(), R.string.text_ok, listenerOK);
					}
				});
				// The request carries mRecarga with the selected operator and the DDD-only phone
				// set just above.
				request.doRequest(mRecarga);
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Dismissing here keeps the wait dialog from outliving the activity whose window it
		// belongs to.
		if (mProcessingDialog != null && mProcessingDialog.isShowing())
			mProcessingDialog.dismiss();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main_login, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// All three items open a screen without closing this one; other items go straight to the
		// superclass.
		Intent intent = new Intent();
		switch (item.getItemId())
		{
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
			default:
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(final View view)
	{
		switch (view.getId())
		{
			case R.id.recharge_button_Back:
				finish();
				break;
			case R.id.recharge_button_continue:
				
				// What Continue does depends on the page: on page 0 it validates and confirms the
				// number, and on page 1 it completes the payment.
				int page = getCurrentViewOnFlipper();
				
				// With no Recarga loaded nothing happens; with no operator selected an alert asks
				// for one.
				if (mRecarga != null)
				{
					final Operadora operadoraSelecionada = mRecarga.getOperadoraSelecionada();
					
					if (operadoraSelecionada != null)
					{
						
						if (page == 0)
						{
							// Rejects an empty DDD, or a number that is empty once parentheses and
							// hyphens are removed. It also rejects a confirmation pair whose raw
							// texts differ from the first pair. In each case the operator
							// highlight is cleared.
							if (mEditTextDddRequest.getText().toString().equals("")
									|| mEditTextTelefone.getText().toString()
											.replaceAll("[\\(\\-\\)]", "").equals("")
									|| !mEditTextDddConfirmacao
											.getText()
											.toString()
											.equals(mEditTextDddRequest.getText().toString())
									|| !mEditTextTelefoneConfirmacao
											.getText()
											.toString()
											.equals(mEditTextTelefone.getText().toString()))
							{
								setImageButton(null);
								UtilToast
										.showAlert(
												this,
												R.string.Preenchar_os_campos_corretamente_numero_confirmacao_divergente);
							}
							else
							{
								
								final String ddd = mEditTextDddRequest.getText().toString();
								// Spaces are removed as well, so check receives digits only, e.g.
								// "98765-4321" becomes "987654321".
								final String numeroTelefone = mEditTextTelefone.getText().toString()
										.replaceAll("[\\(\\-\\) ]", "");
								if (check(numeroTelefone))
								{
									// Confirming selects card payment, then either reuses the
									// operator's values or fetches them for this DDD; both routes
									// end on page 1.
									OnClickListener listenerPositive = new OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											mIsRecargaCartao = true;
											
											Operadora operadora = mRecarga
													.getOperadoraSelecionada();
											
											List<Double> valores = operadora.getValores();
											
											if (valores == null || valores.size() == 0)
												doRequestValores(ddd, numeroTelefone, operadora);
											else
											{
												showValores(valores);
												showValores(operadoraSelecionada, ddd,
														numeroTelefone);
											}
											
										}
									};
									
									// Going back clears the highlight and closes the alert,
									// leaving the typed number in place.
									OnClickListener listenerNegative = new OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											setImageButton(null);
											UtilToast.dismissAlert();
										}
									};
									
									// The message shows the DDD in parentheses, the number and the
									// operator's enum name for the user to check.
									UtilToast.showAlert(
											this,
											R.string.text_attention,
											UtilString.getText(RechargeMobileActivity.this,
													R.string.text_rechargeMobile_confirmeDados)
													+ " ("
													+ ddd
													+ ") "
													+ numeroTelefone
													+ " "
													+ UtilString
															.getText(
																	RechargeMobileActivity.this,
																	R.string.text_rechargeMobile_operadora)
													+ " "
													+ operadoraSelecionada.getOperadoraTipo()
															.name(), R.string.text_conffirm,
											listenerPositive, R.string.text_back, listenerNegative);
								}
								else
								{
									UtilToast.showAlert(this,
											R.string.Preenchar_os_campos_corretamente_recarga);
								}
							}
							
						}
						else
						{
							// A sub-account length of zero pays at once; any other length first
							// asks for that many digits in showDigito.
							int tamSubAccount = operadoraSelecionada.getSubAccount();
							if (tamSubAccount == 0)
								doRecarga();
							else
								showDigito();
						}
					}
					else
					{
						UtilToast.showAlert(this, R.string.text_rechargeMobile_selecioneOperadora);
					}
				}
				break;
			case R.id.recharge1_button_contacts:
				doLaunchContactPicker();
				break;
			case R.id.recharge1_button_numeroPreferido:
				if (mNumeroPreferido != null && !mNumeroPreferido.equals(""))
				{
					// Assumes the stored value has at least two characters. E.g. "11987654321"
					// becomes DDD "11" and number "987654321", and both field pairs are filled, so
					// the confirmation check passes.
					String ddd = mNumeroPreferido.substring(0, 2);
					String num = mNumeroPreferido.substring(2);
					
					mEditTextDddConfirmacao.setText(ddd);
					mEditTextDddRequest.setText(ddd);
					mEditTextTelefone.setText(num);
					mEditTextTelefoneConfirmacao.setText(num);
					
					// Procurando operadora predileta
					int operadoraNumeroPredileto = mSharedPreferences.getInt(
							OPERADORA_NUMERO_PREDILETO, 100);
					// 100 means nothing is stored. Each of 0 to 5 picks a button through its own
					// order, and clicking that button runs the normal selection path, which also
					// presses Continue.
					if (operadoraNumeroPredileto != 100)
					{
						switch (operadoraNumeroPredileto)
						{
							case 0:// Claro
								onClick(mButtonImgClaro);
								break;
							case 1:// Tim
								onClick(mButtonImgTim);
								break;
							case 2:// Oi
								onClick(mButtonImgOi);
								break;
							case 3:// Vivo
								onClick(mButtonImgVivo);
								break;
							case 4:// Nextel
								onClick(mButtonImgNextel);
								break;
							case 5:// Brasil Telecom
								onClick(mButtonImgBrasilTelecom);
								break;
							default:
								break;
						}
					}
				}
				break;
			default:
				
				// The highlight is set even when mRecarga is null, in which case the click then
				// does nothing else.
				setImageButton(view);
				
				if (mRecarga == null)
					break;
				
				List<Operadora> operadoras = mRecarga.getOperadoras();
				
				// Each operator button maps to a fixed position that is compared with the enum
				// ordinal below, so these numbers depend on OperadoraEnum's declaration order. -1
				// means the click came from none of the known buttons.
				int position = -1;
				switch (view.getId())
				{
					case R.id.recharge1_button_vivo:
						position = 0;// Position da operadora no array
						break;
					
					case R.id.recharge1_button_claro:
						position = 1;
						break;
					case R.id.recharge1_button_oi:
						position = 2;
						break;
					case R.id.recharge1_button_tim:
						position = 3;
						break;
					case R.id.recharge1_button_nextel:
						position = 4;
						break;
					case R.id.recharge1_button_sercontel:
						position = 5;
						break;
					
				}
				
				if (position != -1)
				{
					// Every operator is checked and each match overwrites the selection, so with
					// duplicates the last one wins; with no match the previous selection stays.
					for (Operadora operadora : operadoras)
						if (operadora.getOperadoraTipo().ordinal() == position)
							mRecarga.setOperadoraSelecionada(operadora);
				}
				else
				{
					UtilToast
							.showAlert(
									this,
									"Algum problema ocorreu na hora de selecionar a recarga. Por favor, entre em contato com o suporte técnico.");
					break;
				}
				
				// Pressing Continue in code runs the page-0 validation right after the choice, so
				// picking an operator with a valid number goes straight to the confirmation
				// dialog.
				onClick(mButtonProsseguir);
				
				break;
		}
	}
	
	/**
	 * Records the phone on mRecarga and moves to page 1. It closes any open alert, such as the
	 * confirmation dialog that triggered it, and marks the second step indicator.
	 */
	private void showValores(Operadora operadora, String ddd, String numeroTelefone)
	{
		UtilToast.dismissAlert();
		
		mCelular = new Celular();
		mCelular.setDDD(ddd);
		mCelular.setTelefone(numeroTelefone);
		
		mRecarga.setCelular(mCelular);
		
		operadora.setDDD(ddd);
		
		clearBalls();
		mImageViewBall2.setImageResource(R.drawable.load_bola_laranja);
		mViewFlipper.showNext();
	}
	
	/**
	 * Any child other than the first counts as page 1, which with two pages is the only other one.
	 */
	private int getCurrentViewOnFlipper()
	{
		View current = mViewFlipper.getCurrentView();
		
		int page;
		if (current == mViewFlipper.getChildAt(0))
			page = 0;
		else
			page = 1;
		
		return page;
	}
	
	/**
	 * Null resets all six buttons to their normal background. A known button id gets its "_on"
	 * background while the other five are reset, and any other id resets all six.
	 */
	private void setImageButton(View v)
	{
		if (v == null)
		{
			mButtonImgVivo.setBackgroundResource(R.drawable.bt_operadora_vivo);
			mButtonImgOi.setBackgroundResource(R.drawable.bt_operadora_oi);
			mButtonImgClaro.setBackgroundResource(R.drawable.bt_operadora_claro);
			mButtonImgTim.setBackgroundResource(R.drawable.bt_operadora_tim);
			mButtonImgNextel.setBackgroundResource(R.drawable.bt_operadora_nextel);
			mButtonImgBrasilTelecom.setBackgroundResource(R.drawable.bt_operadora_sercomtel);
			
			return;
		}
		
		switch (v.getId())
		{
			case R.id.recharge1_button_vivo:
				mButtonImgVivo.setBackgroundResource(R.drawable.bt_operadora_vivo_on);
				
				mButtonImgOi.setBackgroundResource(R.drawable.bt_operadora_oi);
				mButtonImgClaro.setBackgroundResource(R.drawable.bt_operadora_claro);
				mButtonImgTim.setBackgroundResource(R.drawable.bt_operadora_tim);
				mButtonImgNextel.setBackgroundResource(R.drawable.bt_operadora_nextel);
				mButtonImgBrasilTelecom.setBackgroundResource(R.drawable.bt_operadora_sercomtel);
				break;
			
			case R.id.recharge1_button_claro:
				mButtonImgClaro.setBackgroundResource(R.drawable.bt_operadora_claro_on);
				
				mButtonImgVivo.setBackgroundResource(R.drawable.bt_operadora_vivo);
				mButtonImgOi.setBackgroundResource(R.drawable.bt_operadora_oi);
				mButtonImgTim.setBackgroundResource(R.drawable.bt_operadora_tim);
				mButtonImgNextel.setBackgroundResource(R.drawable.bt_operadora_nextel);
				mButtonImgBrasilTelecom.setBackgroundResource(R.drawable.bt_operadora_sercomtel);
				break;
			
			case R.id.recharge1_button_oi:
				mButtonImgOi.setBackgroundResource(R.drawable.bt_operadora_oi_on);
				
				mButtonImgVivo.setBackgroundResource(R.drawable.bt_operadora_vivo);
				mButtonImgClaro.setBackgroundResource(R.drawable.bt_operadora_claro);
				mButtonImgTim.setBackgroundResource(R.drawable.bt_operadora_tim);
				mButtonImgNextel.setBackgroundResource(R.drawable.bt_operadora_nextel);
				mButtonImgBrasilTelecom.setBackgroundResource(R.drawable.bt_operadora_sercomtel);
				break;
			
			case R.id.recharge1_button_tim:
				mButtonImgTim.setBackgroundResource(R.drawable.bt_operadora_tim_on);
				
				mButtonImgVivo.setBackgroundResource(R.drawable.bt_operadora_vivo);
				mButtonImgOi.setBackgroundResource(R.drawable.bt_operadora_oi);
				mButtonImgClaro.setBackgroundResource(R.drawable.bt_operadora_claro);
				mButtonImgNextel.setBackgroundResource(R.drawable.bt_operadora_nextel);
				mButtonImgBrasilTelecom.setBackgroundResource(R.drawable.bt_operadora_sercomtel);
				break;
			
			case R.id.recharge1_button_nextel:
				mButtonImgNextel.setBackgroundResource(R.drawable.bt_operadora_nextel_on);
				
				mButtonImgVivo.setBackgroundResource(R.drawable.bt_operadora_vivo);
				mButtonImgOi.setBackgroundResource(R.drawable.bt_operadora_oi);
				mButtonImgClaro.setBackgroundResource(R.drawable.bt_operadora_claro);
				mButtonImgTim.setBackgroundResource(R.drawable.bt_operadora_tim);
				mButtonImgBrasilTelecom.setBackgroundResource(R.drawable.bt_operadora_sercomtel);
				break;
			
			case R.id.recharge1_button_sercontel:
				mButtonImgBrasilTelecom.setBackgroundResource(R.drawable.bt_operadora_sercomtel_on);
				
				mButtonImgVivo.setBackgroundResource(R.drawable.bt_operadora_vivo);
				mButtonImgOi.setBackgroundResource(R.drawable.bt_operadora_oi);
				mButtonImgClaro.setBackgroundResource(R.drawable.bt_operadora_claro);
				mButtonImgTim.setBackgroundResource(R.drawable.bt_operadora_tim);
				mButtonImgNextel.setBackgroundResource(R.drawable.bt_operadora_nextel);
				break;
			
			default:
				mButtonImgVivo.setBackgroundResource(R.drawable.bt_operadora_vivo);
				mButtonImgOi.setBackgroundResource(R.drawable.bt_operadora_oi);
				mButtonImgClaro.setBackgroundResource(R.drawable.bt_operadora_claro);
				mButtonImgTim.setBackgroundResource(R.drawable.bt_operadora_tim);
				mButtonImgNextel.setBackgroundResource(R.drawable.bt_operadora_nextel);
				mButtonImgBrasilTelecom.setBackgroundResource(R.drawable.bt_operadora_sercomtel);
				break;
		}
	}
	
	/**
	 * The reply arrives in onActivityResult under CONTACT_PICKER_RESULT.
	 */
	public void doLaunchContactPicker()
	{
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Util.RESULT_CLOSE from any started screen closes this one too; other results that are
		// not OK are only logged.
		if (resultCode == Util.RESULT_CLOSE)
			finish();
		else if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case CONTACT_PICKER_RESULT:
					// All four fields are cleared first, so a contact without a usable number
					// leaves them empty.
					mEditTextTelefone.setText("");
					mEditTextDddRequest.setText("");
					mEditTextTelefoneConfirmacao.setText("");
					mEditTextDddConfirmacao.setText("");
					
					Cursor cursor = null;
					String phone = "";
					try
					{
						// The picked contact's id is the last path segment and is used to query
						// its phone rows, of which only the first is used. A null intent or cursor
						// ends in the catch with phone still empty.
						Uri result = data.getData();
						String id = result.getLastPathSegment();
						
						cursor = getContentResolver().query(Phone.CONTENT_URI, null,
								Phone.CONTACT_ID + "=?", new String[] { id }, null);
						
						if (cursor.getCount() > 0)
						{
							int phoneIdx = cursor.getColumnIndex(Phone.DATA);
							
							if (cursor.moveToFirst())
								phone = cursor.getString(phoneIdx).replaceAll("[ \\-\\(\\)+]", "");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						if (cursor != null)
							cursor.close();
						
						if (phone.length() > 0)
						{
							// Trims prefixes so that a DDD and number remain. "02111987654321" (14
							// digits, leading 0) drops three characters to "11987654321";
							// "011987654321" drops one to "11987654321"; "5511987654321" drops
							// "55" to "11987654321".
							if (phone.charAt(0) == '0' && phone.length() >= 13)
								phone = phone.substring(3);
							else if (phone.charAt(0) == '0')
								phone = phone.substring(1);
							else if (phone.startsWith("55") && phone.length() >= 12)
								phone = phone.substring(2);
							
							// Up to 9 digits are taken as a number without DDD, and the DDD fields
							// stay empty. Longer values split into a two-digit DDD and the rest,
							// e.g. "11987654321" into "11" and "987654321".
							if (phone.length() <= 9)
							{
								mEditTextTelefone.setText(phone);
								mEditTextTelefoneConfirmacao.setText(phone);
							}
							else
							{
								String ddd = phone.substring(0, 2);
								
								String telefone = phone.substring(2);
								
								mEditTextDddRequest.setText(ddd);
								mEditTextDddConfirmacao.setText(ddd);
								
								mEditTextTelefone.setText(telefone);
								mEditTextTelefoneConfirmacao.setText(telefone);
							}
						}
					}
					
					break;
				
				default:
					break;
			}
		}
		else
			Log.w("FlexPag", "Warning: activity result not ok");
	}
	
	/**
	 * Asks for verification digits whose count is the operator's sub-account length; e.g. a length
	 * of 1 limits the field to one digit. OK stores the digits on the operator and proceeds to
	 * doRecarga; Cancel only closes the dialog.
	 */
	private void showDigito()
	{
		final Dialog dialog = new Dialog(this, R.style.MyStyleDialog);
		dialog.setContentView(R.layout.dialog_password);
		
		Button buttonOk = (Button) dialog.findViewById(R.id.password_button_ok);
		Button buttonCancel = (Button) dialog.findViewById(R.id.password_button_cancel);
		
		final EditText mEditTextSubAccount = (EditText) dialog
				.findViewById(R.id.password_editText_password);
		
		final Operadora operadora = mRecarga.getOperadoraSelecionada();
		
		int max = operadora.getSubAccount();
		InputFilter[] filters = { new InputFilter.LengthFilter(max) };
		
		mEditTextSubAccount.setHint(UtilString.getText(RechargeMobileActivity.this,
				R.string.text_rechargeMobile_digitoVerificador));
		mEditTextSubAccount.setFilters(filters);
		mEditTextSubAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		buttonOk.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String digVerificador = mEditTextSubAccount.getText().toString();
				
				// The text is stored as typed, even when empty, since the filter only caps its
				// length.
				operadora.setDigitoVerificador(digVerificador);
				
				mRecarga.setOperadoraSelecionada(operadora);
				
				mEditTextSubAccount.setText("");
				
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				
				doRecarga();
			}
		});
		
		buttonCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
		
		dialog.show();
		
	}
	
	/**
	 * Dispatches on the payment flags. The card flag wins if both are set, and with neither set
	 * nothing happens.
	 */
	private void doRecarga()
	{
		if (mIsRecargaCartao)
			doRecargaCartaoCredito();
		else if (mIsRecargaSaldo)
			doRecargaSaldo();
		
	}
	
	/**
	 * Offers payment choices by user type. VENDEDOR users get the balance option only when
	 * podeRecargaPeloSaldo allows it, ASSOCIADO and CREDENCIADOR users always get both, and any
	 * other type sees no dialog. The chosen index sets the flags (0 card, 1 balance), then values
	 * are reused or fetched as in the confirmation dialog.
	 */
	private void showItems(final Operadora operadoraSelecionada, final String ddd,
			final String numeroTelefone)
	{
		final FlexUser flexUser = FlexUser.getInstance();
		
		String[] items;
		switch (flexUser.getTipo())
		{
			
			case VENDEDOR:
				if (flexUser.podeRecargaPeloSaldo())
				{
					items = new String[] { "Pagar c/ Cartão de Crédito", "Pagar c/ Saldo" };
				}
				else
				{
					items = new String[] { "Pagar c/ Cartão de Crédito" };
				}
				break;
			case ASSOCIADO:
			case CREDENCIADOR:
				items = new String[] { "Pagar c/ Cartão de Crédito", "Pagar c/ Saldo" };
				break;
			
			default:
				return;
		}
		
		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				mIsRecargaCartao = (which == 0);
				mIsRecargaSaldo = (which == 1);
				
				Operadora operadora = mRecarga.getOperadoraSelecionada();
				List<Double> valores = operadora.getValores();
				
				if (valores == null || valores.size() == 0)
				{
					doRequestValores(ddd, numeroTelefone, operadora);
				}
				else
				{
					showValores(valores);
					showValores(operadoraSelecionada, ddd, numeroTelefone);
				}
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, ocl);
		
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Balance payment: sets the type and opens a password dialog. A matching password sends the
	 * sale, while a wrong one shows a toast and leaves the dialog open. The field is cleared after
	 * every attempt.
	 */
	private void doRecargaSaldo()
	{
		
		mRecarga.setTipo(RecargaTipo.SALDO);
		
		mDialogView = new Dialog(this, R.style.MyStyleDialog);
		mDialogView.setContentView(R.layout.dialog_password);
		
		Button mButtonOk = (Button) mDialogView.findViewById(R.id.password_button_ok);
		Button mButtonCancel = (Button) mDialogView.findViewById(R.id.password_button_cancel);
		
		mEditTextPassword = (EditText) mDialogView.findViewById(R.id.password_editText_password);
		
		mButtonOk.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String password = mEditTextPassword.getText().toString();
				
				if (isPasswordValid(password))
					doSaldoRequest();
				
				else
					UtilToast.showToast(getBaseContext(), R.string.text_password_incorrect);
				
				mEditTextPassword.setText("");
			}
		});
		
		mButtonCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mDialogView != null && mDialogView.isShowing())
					mDialogView.dismiss();
			}
		});
		
		mDialogView.show();
	}
	
	/**
	 * Card payment happens in PaycardActivity, which receives the whole Recarga under
	 * "extra_recarga". This screen finishes so that Back does not return to it.
	 */
	private void doRecargaCartaoCredito()
	{
		
		mRecarga.setTipo(RecargaTipo.CARTAO_CREDITO);
		
		Intent intent = new Intent(this, PaycardActivity.class);
		intent.putExtra("extra_recarga", mRecarga);
		startActivity(intent);
		
		finish();
	}
	
	/**
	 * Required by OnDDDListener. It does nothing, so DDD notifications have no effect on this
	 * screen.
	 */
	@Override
	public void onDDD(String ddd)
	{
	
	}
	
	/**
	 * Builds a one-instalment sale for the chosen value and sends it. On success the result screen
	 * gets the returned sale and the phone as DDD followed by number, e.g. "11" + "987654321"
	 * gives "11987654321".
	 */
	private void doSaldoRequest()
	{
		
		// The wait dialog is reused when one already exists, as it does after the operator
		// download.
		if (mProcessingDialog == null)
			mProcessingDialog = ProcessingDialog.show(this, R.string.text_processing);
		else
			mProcessingDialog.show();
		
		if (mDialogView != null && mDialogView.isShowing())
			mDialogView.dismiss();
		
		mRecarga.setTipo(RecargaTipo.SALDO);
		
		FlexUser flexUser = FlexUser.getInstance();
		Plano plano = flexUser.getPlano();
		Taxas taxas = plano.getTaxas();
		Cliente cliente = new Cliente();
		cliente.setCelular(mCelular);
		
		// Criando o id da recarga para fins de identificacao
		long idRequest = System.currentTimeMillis();
		
		Operadora operadora = mRecarga.getOperadoraSelecionada();
		
		Venda venda = new Venda();
		
		// Total and net total are both the bare value, in line with the value list, which shows no
		// fee unless paying by card.
		venda.setValorTotal(mRecarga.getValor());
		venda.setValorTotalLiquido(mRecarga.getValor());
		venda.setDescricao(UtilString.getText(this, R.string.text_rechargeMobile_recarga) + " "
				+ operadora.getOperadoraTipo().name() + " - (" + mCelular.getDDD() + ") "
				+ mCelular.getTelefone());
		venda.setLocalidade(Geolocation.getInstance().getLocalidade());
		venda.setParcelas(1);
		// The current time in milliseconds, taken above, serves as the request id.
		venda.setRequestId(idRequest);
		venda.setTaxa(taxas);
		venda.setUsuario(flexUser);
		venda.setCliente(cliente);
		venda.setRecarga(mRecarga);
		
		RequestFactory requestFactory = RequestFactory.getInstance(this);
		
		Request<Venda, Venda> request = requestFactory.get(RequestType.RECHARGE);
		
		request.setOnRequestListener(new OnRequestListener<Venda>()
		{
			@Override
			public void onRequestFinished(Venda data)
			{
				if (mProcessingDialog != null && mProcessingDialog.isShowing())
					mProcessingDialog.dismiss();
				
				String phone = mCelular.getDDD() + mCelular.getTelefone();
				
				Intent intent = new Intent(RechargeMobileActivity.this,
						SuccessPaymentActivity.class);
				intent.putExtra("extra_venda", data);
				intent.putExtra("CELULAR_CLIENTE", phone);
				startActivity(intent);
				finish();
			}
			
			@Override
			public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e)
			{
				if (mProcessingDialog != null && mProcessingDialog.isShowing())
					mProcessingDialog.dismiss();
				
				// Any error shows the server's message, and OK closes the screen, so the user must
				// start the top-up again.
				OnClickListener listenerOK = new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					}
				};
				
				UtilToast.showAlert(RechargeMobileActivity.this, R.string.text_attention,
						e.getMessage(), R.string.text_ok, listenerOK);
			}
		});
		
		request.doRequest(venda);
	}
	
	/**
	 * Compares the typed text exactly with the password held by FlexUser; case and whitespace both
	 * count.
	 */
	private boolean isPasswordValid(String password)
	{
		boolean isValid = false;
		
		if (password.equals(FlexUser.getInstance().getSenha()))
			isValid = true;
		
		return isValid;
	}
	
	/**
	 * Accepts a number of at least 8 characters that matches one listed pattern in full. Callers
	 * pass digits only, so the digit-only patterns decide. "987654321" matches the 9-digit pattern
	 * starting 6 to 9, "1198765432" the 10-digit one starting 1 to 9, and "12345678" matches none.
	 * "9876543" is rejected by length before any pattern is tried.
	 */
	private boolean check(String phoneNumber)
	{
		boolean isChecked = false;
		
		int phoneNumberLength = phoneNumber.length();
		if (!phoneNumber.equals("") && phoneNumberLength >= 8)
		{
			
			List<Pattern> patterns = new ArrayList<Pattern>();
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
			patterns.add(Pattern.compile("[6-9]{1}[0-9]{3}-[0-9]{4}"));
			patterns.add(Pattern.compile("[6-9]{1}[0-9]{3}-[0-9]{5}"));
			
			patterns.add(Pattern.compile("[6-9]{1}[0-9]{4}-[0-9]{5}"));
			patterns.add(Pattern.compile("[6-9]{1}[0-9]{4}-[0-9]{4}"));
			patterns.add(Pattern.compile("[6-9]{1}[0-9]{7}"));
			patterns.add(Pattern.compile("[6-9]{1}[0-9]{9}"));
			
			for (Pattern pattern : patterns)
			{
				if (pattern.matcher(phoneNumber).matches())
				{
					isChecked = true;
					break;
				}
			}
		}
		
		return isChecked;
	}
	
	/**
	 * On page 1, Back returns to number entry and marks the first indicator; on page 0 it leaves
	 * the screen as usual.
	 */
	@Override
	public void onBackPressed()
	{
		int page = getCurrentViewOnFlipper();
		if (page == 1)
		{
			clearBalls();
			mImageViewBall1.setImageResource(R.drawable.load_bola_laranja);
			mViewFlipper.showPrevious();
		}
		else
			super.onBackPressed();
	}
	
	private void clearBalls()
	{
		mImageViewBall1.setImageResource(R.drawable.load_bola_branca);
		mImageViewBall2.setImageResource(R.drawable.load_bola_branca);
	}
	
	/**
	 * Sorts the list it receives in place, ascending, and makes the smallest value the default.
	 * The list is shown with the card fee only when paying by card. Example: [30.0, 10.0, 20.0]
	 * becomes [10.0, 20.0, 30.0] and the value is set to 10.0. An empty or null list leaves the
	 * adapter and the value unchanged.
	 */
	private void showValores(List<Double> valores)
	{
		if (valores != null && valores.size() > 0)
		{
			// Ordenar a ordem dos valores na lista
			Collections.sort(valores, new Comparator<Double>()
			{
				@Override
				public int compare(Double lhs, Double rhs)
				{
					return lhs.compareTo(rhs);
				}
			});
			
			// Setando valor minimo na recarga
			mRecarga.setValor(valores.get(0));
			
			double taxa = mIsRecargaCartao ? UtilPlots.TAXA_RECARGA : 0;
			
			AdapterValoresRecarga adapter = new AdapterValoresRecarga(this, valores, taxa);
			mListViewValores.setAdapter(adapter);
		}
	}
	
	/**
	 * Position 0 is the header, so item n is value index n - 1; tapping position 2 of [10.0, 20.0,
	 * 30.0] selects 20.0. The value is read from the selected operator's list, which must be in
	 * the same order as the adapter's.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View convertView, int position, long id)
	{
		if (position != 0)
		{
			@SuppressWarnings("unchecked")
			AdapterValoresRecarga adapterValores = ((AdapterValoresRecarga) ((HeaderViewListAdapter) adapter
					.getAdapter()).getWrappedAdapter());
			// The header-wrapping adapter is unwrapped to reach the value adapter, which marks the
			// row and is then refreshed so the mark is drawn.
			adapterValores.setSelected((position - 1));
			
			@SuppressWarnings("unchecked")
			AdapterValoresRecarga adapterValor = ((AdapterValoresRecarga) ((HeaderViewListAdapter) adapter
					.getAdapter()).getWrappedAdapter());
			adapterValor.notifyDataSetChanged();
			
			Operadora operadora = mRecarga.getOperadoraSelecionada();
			List<Double> valores = operadora.getValores();
			double valorSelecionado = valores.get(position - 1).doubleValue();
			
			mRecarga.setValor(valorSelecionado);
			
			mTextViewTitulo.setText(UtilString.getText(this,
					R.string.text_enter_ddd_and_number_phone_recharge));
		}
	}
}
