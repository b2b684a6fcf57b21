/*
 * Shows a transaction statement fetched for a date filter, lists its movements in an expandable
 * list with a balance footer, and lets the user print it over Bluetooth or send it as SMS, e-mail
 * or shared text. onCreate picks the statement type from the launching intent and, when connected,
 * requests the last seven days. The radio group, the date pickers and MesAnoDialog later build
 * day, month or period filters, and all of these requests go through doRequest. Responses arrive
 * in onRequestFinished, which replaces mHashMapReceipts and the adapter, then checks a hidden
 * radio button so any filter can be chosen again. mHashMapReceipts feeds the list, getMessage and
 * print, while mIsPrinting and mConnection carry the printer state between print and the
 * PrinterService callbacks.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.Extrato;
import br.com.pellelio.api.models.classes.ExtratoTipo;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Movimentacao;
import br.com.pellelio.api.models.classes.Saldo;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.AboutActivity;
import br.com.pellelio.flexpag.activitys.SupportActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.FaqActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.PrinterActivity;
import br.com.pellelio.flexpag.models.adapters.ExpandableStatmentAdapter;
import br.com.pellelio.flexpag.models.receivers.ConnectivityReceiver;
import br.com.pellelio.flexpag.models.services.PrinterService;
import br.com.pellelio.flexpag.models.singletons.Connectivity;
import br.com.pellelio.flexpag.models.views.MesAnoDialog;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.models.views.SmsDialog;
import br.com.pellelio.flexpag.utils.UtilReceipt;
import br.com.pellelio.flexpag.utils.UtilShared;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The activity is its own listener for view clicks, statement request results, connectivity
 * changes, filter radio changes and printer events, so each of those callbacks below updates the
 * same fields directly.
 */
public class StatmentActivity extends Activity implements View.OnClickListener, OnRequestListener<Extrato> ,ConnectivityReceiver.OnConnectivityListener,
	RadioGroup.OnCheckedChangeListener,PrinterService.OnPrinterListener {
	
	/**
	 * Rebuilt on every successful response, because onRequestFinished creates a new adapter around
	 * the new map rather than updating the old one.
	 */
	private ExpandableStatmentAdapter mAdapter;
	private ExpandableListView mListViewReceipts;
	
	/**
	 * Start and end of the period filter as dd/MM/yy text, set by the two period date pickers;
	 * both must be non-null before a period request is sent.
	 */
	private String mCalendarDE,mCalendarATE;
	private String mDeviceName;
    private String mMacAdress;
	
	/**
	 * Day, month (zero-based, as Calendar returns it) and year read once in onCreate; every date
	 * picker opens on this day.
	 */
	private int mDia,mAno,mMes;
	
	/**
	 * Parsed forms of mCalendarDE and mCalendarATE, used only to check that the start is strictly
	 * before the end.
	 */
	private Date mDataini,mDataF;
	
	private Button mButtonSend,mButtonBack,mButtonCalendarDia,mButtonCalendarDE;
	private Button mButtonCalendarATE;
	
	private ImageButton mButtonFiltar;
	
	private TextView mTextViewTotal,mTextViewDataDia,mTextViewCalendarDE;
	
	private TextView mTextViewCalendarATE;
	
	/**
	 * Original colours of the total label, kept so a non-negative balance can be shown normally
	 * again after a negative one turned the text red.
	 */
	private ColorStateList mTotalColors;
	
	/**
	 * Movements grouped under a header string; the keys become list groups in the adapter and
	 * group header lines in getMessage, and the whole map is the payload handed to the printer.
	 */
	private HashMap<String, List<Movimentacao>> mHashMapReceipts;
	
	private ImageView mImageViewSemTransacao;
	
	private LinearLayout mLinearLayoutDia,mLinearLayoutPeriodo,mLinearLayoutRadionButton;
	
	private LinearLayout mLinearLayoutSaldoTotal,mLinearLayoutNomeExtrato;
	
	private View mViewFooter;
	
	/**
	 * mIsVoltar is true while the filter panel is open and the filter button shows the back icon;
	 * mIsPrinting is true from onPrint until the print finish or error callback and blocks new
	 * print jobs.
	 */
	private boolean mIsVoltar=false,mIsPrinting;
	
	private RadioGroup mRadioGroup;
	
	/**
	 * Dialog for an ongoing print, kept apart from mProgressDialog so a print and a statement
	 * request each close their own dialog.
	 */
	private ProcessingDialog mProgress;
	
	private RadioButton mRadioButtonDia,mRadioButtonMes,mRadioButtonPeriodo,mRadioButtonFake;
	
	private Calendar mCalendar;
	
	/**
	 * Request code that ties the Bluetooth enable prompt to its result in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 554756;
	/**
	 * print() reads the printer name and address from this preferences file; when the address key
	 * is absent, the user is sent to PrinterActivity instead.
	 */
	private static final String SHARED_PREFERENCES_NAME = "MySharedPreferences";
	private static final String KEY_PRINTER_NAME = "sharedPreferences_printer_name";
	private static final String KEY_PRINTER_ADDRESS = "sharedPreferences_printer_address";
	
	private SharedPreferences mSharedPreferences;
	/**
	 * Created on the first print that finds a saved printer and kept for the life of the activity;
	 * onDestroy unbinds it when set.
	 */
	private ServiceConnection mConnection;
	private PrinterService mPrinterService;

	/**
	 * Options of the send chooser; the order matches the item indexes handled in onClick.
	 */
	private enum ClickType {
		PRINT, SMS, MAIL,COMPARTILHAR
	}
	
	private FlexUser mSeller;
	
	/**
	 * Statement kind chosen once in onCreate from the statmentType extra and reused by every later
	 * filter request.
	 */
	private RequestType mType;
	
	/**
	 * Wait dialog of the latest statement request; each doRequest replaces it.
	 */
	private ProcessingDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statment);
		
		// Mode 0 is Context.MODE_PRIVATE.
		mSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		
		mSeller = FlexUser.getInstance();
		mCalendar = Calendar.getInstance();
		
		// These are read before the initial request moves mCalendar back seven days, so the
		// pickers still open on today.
		mDia = mCalendar.get(Calendar.DAY_OF_MONTH);
		mMes = mCalendar.get(Calendar.MONTH);
		mAno = mCalendar.get(Calendar.YEAR);
		
		// onCheckedChanged on this group drives the day, month and period filters.
		mRadioGroup=getView(R.id.extratoRadioGroup_radioGroup_radio);
		mRadioGroup.setOnCheckedChangeListener(this);
		mRadioButtonDia=getView(R.id.extratoRadioGroup_radioButton_dia);
		mRadioButtonMes=getView(R.id.extratoRadioGroup_radioButton_mesAno);
		mRadioButtonPeriodo=getView(R.id.extratoRadioGroup_radioButton_periodo);
		mRadioButtonFake=getView(R.id.extratoRadioGroup_radioButton_fake);
		
		mButtonFiltar=getView(R.id.statment_imageButton_filtrar);
		mButtonBack=getView(R.id.statment_button_back);
		mButtonFiltar.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
		
		mButtonSend = getView(R.id.statment_button_send);
		mButtonSend.setOnClickListener(this);
		
		mButtonCalendarDia = getView(R.id.extratoRadioGroup_button_calendarDia);
		mButtonCalendarDE = getView(R.id.extratoRadioGroup_button_calendarDE);
		mButtonCalendarATE = getView(R.id.extratoRadioGroup_button_calendarATE);
		
		mButtonCalendarDia.setOnClickListener(this);
		mButtonCalendarDE.setOnClickListener(this);
		mButtonCalendarATE.setOnClickListener(this);
		
		mHashMapReceipts = new HashMap<String, List<Movimentacao>>();
		
		String mNomeFantasia = mSeller.getNome();
		
		if(mNomeFantasia==null)
		{
			Estabelecimento mEstabelecimento = mSeller.getEstabelecimento();
			
			if(mEstabelecimento.getNomeFantasia()==null)
				mEstabelecimento.getNome();
		}
		
		mTextViewCalendarDE = (TextView) findViewById(R.id.extratoRadioGroup_textView_calendarDE);
		mTextViewCalendarDE.setOnClickListener(this);
		mTextViewCalendarATE = (TextView) findViewById(R.id.extratoRadioGroup_textView_calendarATE);
		mTextViewCalendarATE.setOnClickListener(this);
		mTextViewDataDia = (TextView) findViewById(R.id.extratoRadioGroup_textView_dataDia);
		mLinearLayoutDia = (LinearLayout) findViewById(R.id.extratoRadioGroup_linearLayout_dia);
		mLinearLayoutPeriodo = (LinearLayout) findViewById(R.id.extratoRadioGroup_linearLayout_periodo);
		mLinearLayoutRadionButton = (LinearLayout) findViewById(R.id.statment_include_linearCheckButton);
		mLinearLayoutNomeExtrato =(LinearLayout) findViewById(R.id.statment_linearLayout_nomeExtrato);
		
		// The footer holding the balance total is inflated separately and attached below the list,
		// so its views are looked up on mViewFooter rather than on the activity.
		mViewFooter = getLayoutInflater().inflate(R.layout.footer_statment, null);
		mImageViewSemTransacao = (ImageView) findViewById(R.id.statment_imageView_semTransacao);
		mLinearLayoutSaldoTotal = (LinearLayout) mViewFooter.findViewById(R.id.statment_linearLayout_layoutBalance);
		mTextViewTotal = (TextView) mViewFooter.findViewById(R.id.statment_textView_total);
		mTotalColors = mTextViewTotal.getTextColors();
		
		mListViewReceipts = (ExpandableListView) findViewById(R.id.statment_expandableListView_list1);
		// Passing null removes the default expand arrow of each group.
		mListViewReceipts.setGroupIndicator(null);
		mListViewReceipts.addFooterView(mViewFooter);
		
		if (Connectivity.getInstance().isConnected()) 
		{
			// now is the same object as mCalendar, so the add below also moves mCalendar back
			// seven days.
			Calendar now = mCalendar;
			
			// The default view covers the last seven days: the end is today and the start is seven
			// days earlier, both in the dd/MM/yy form the other filters use.
			String dataFinal = new SimpleDateFormat("dd/MM/yy").format(now.getTime());	
			now.add(Calendar.DAY_OF_MONTH, -7);	
			String dataInicial= new SimpleDateFormat("dd/MM/yy").format (now.getTime());
	
			Extrato extrato = new Extrato();
			extrato.setFiltro(new String[]{dataInicial,dataFinal});
			extrato.setTipo(ExtratoTipo.PERIODO);
			// The statmentType extra picks the request: absent or 0 gives STATMENT_ASSOCIATE, 1
			// gives STATMENT_RECHARGE with the total hidden, and any other value finishes the
			// activity.
			int type = 0;
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				if (bundle.containsKey("statmentType")) {
					type = bundle.getInt("statmentType");
				}
			}
			
			if (type == 0) {
				mType = RequestType.STATMENT_ASSOCIATE;
			} else if (type == 1) {
				mType = RequestType.STATMENT_RECHARGE;
				mTextViewTotal.setVisibility(View.INVISIBLE);
			} else {
				finish();
			}
			doRequest(extrato,mType);
		}else{
			// Without a connection no request is sent, and the list stays empty until a filter is
			// chosen.
			toastConnection();
		}
	}
	
	private void toastConnection() {
		UtilToast.showAlert(this, R.string.text_errorConnection);
	}

	private void doRequest(Extrato extrato,RequestType type){
		
		// Every request shows mProgressDialog. It is dismissed in onRequestFinished, in
		// onRequestError, when connectivity is lost, or in onDestroy.
		if (type == null) {
			finish();
		}
		
		mProgressDialog = ProcessingDialog.show(this,R.string.text_wait);	
		Request<Extrato,Extrato> request=RequestFactory.getInstance(this).get(type);
		// Registering this activity routes the response back to onRequestFinished or
		// onRequestError.
		request.setOnRequestListener(this);
		request.doRequest(extrato);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps the dialog window from outliving the activity.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
		
		// mConnection is only set after print() has bound PrinterService, so activities that never
		// printed skip the unbind.
		if(mConnection!=null){
			unbindService(mConnection);
		}
	}
	
	/**
	 * Generic lookup whose return type is inferred from the variable it is assigned to; a
	 * mismatched view type surfaces as a ClassCastException at that assignment.
	 */
	@SuppressWarnings("unchecked")
	private <T> T getView(int id)
	{
		return (T) findViewById(id);
	}
	
	/**
	 * Builds the plain-text statement used by SMS, e-mail and share. Each group gets its header
	 * line, then one line per movement with status, description and formatted value separated by
	 * two spaces, then two blank lines; a final powered-by line closes it. An empty map yields an
	 * empty string, and groups come in HashMap iteration order, which need not match the list on
	 * screen.
	 */
	public String getMessage() {
	
		String mCompartilhar = "";
		String key = "";
		String statusStr = "";
	
		if(mHashMapReceipts.size() > 0){
			
			Iterator<String>  iterator = mHashMapReceipts.keySet().iterator();
			
			while (iterator.hasNext()) {
				
				String id= iterator.next();
				List<Movimentacao> vendas = mHashMapReceipts.get(id);
				
				for(Movimentacao movimentacao : vendas){
					
					String text = movimentacao.getDescricao();
					String value = Utils.currencyFormatToDouble(movimentacao.getValor());
					switch (movimentacao.getStatus()) {
					case DISPONIVEL:
						statusStr = UtilString.getText(this, R.string.text_statment_disponivel);
						break;
					case PAGO:
						statusStr = UtilString.getText(this, R.string.text_statment_pago);
						break;
					case CANCELADO:
						statusStr = UtilString.getText(this, R.string.text_statment_cancelado);
						break;
					}
					
					// key remembers the group already headed, so only the first movement of each
					// group writes the header; a group with three movements shows its header once,
					// followed by three lines.
					if(!key.equals("") && key.equals(id)){
						
						mCompartilhar += statusStr+"  "+text+ "  "+ value + "\n";
		
					}else{
						
						key = id;
						mCompartilhar += id + "\n";
						mCompartilhar += statusStr+"  "+text+ "  "+ value + "\n";
		
					}
				}
				mCompartilhar+= "\n\n";
			}
			mCompartilhar+= UtilString.getText(this, R.string.text_powered_pelleLio);
		}
		
		return mCompartilhar;
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId())
		{	
		
		case R.id.statment_button_back:
			finish();
			break;
		case R.id.statment_button_send:
			// The chooser is offered only when the last response had movements; otherwise a toast
			// says there is nothing to send.
			if (mHashMapReceipts != null && mHashMapReceipts.size() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(StatmentActivity.this);
				// The position of each label must match the index cases below, which map 0 to 3
				// onto print, SMS, e-mail and share.
				final CharSequence[] alertArray = { UtilString.getText(this, R.string.text_print),
						UtilString.getText(this, R.string.text_SMS), UtilString.getText(this, R.string.text_Email), "Compartilhar" };
				builder.setItems(alertArray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							SendStatment(ClickType.PRINT);
							break;
						case 1:
							SendStatment(ClickType.SMS);
							break;
						case 2:
							SendStatment(ClickType.MAIL);
							break;
						case 3:
							SendStatment(ClickType.COMPARTILHAR);
							break;
						}
					}

				});
				Dialog dialog = builder.create();
				dialog.show();
			} else {
				UtilToast.showAlert(this, R.string.text_not_exist_moviment);
			}
			break;
		case R.id.extratoRadioGroup_textView_calendarDE:
		case R.id.extratoRadioGroup_button_calendarDE:
			// Start-date picker: it formats the choice as dd/MM/yy and sends a period request only
			// when an end date exists and the start is strictly before it; with no end date yet it
			// only stores the start.
			DatePickerDialog.OnDateSetListener callBackDE =new DatePickerDialog.OnDateSetListener() 
			{
			      @Override
	              public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			      {
			    	  
			    	  String mDiaTotal = null;
			    	  String mMesTotal = null;
			    	  String anoTotal = null;
			    		
			    		// DatePicker months are zero-based, hence the increment before formatting.
			    		int mMesContado=monthOfYear;
			                                                        
			    		mMesContado++;
			    		
			    		String ano =String.valueOf(year);
			    		// Keeps the last two digits of the year, matching yy in the parse pattern
			    		// below; day and month are zero-padded, so day 5 of the first month
			    		// becomes 05/01 followed by the two year digits.
			    		anoTotal=ano.substring(2);
			    		
			    		if(dayOfMonth<10){
			    			mDiaTotal="0"+String.valueOf(dayOfMonth);
			    		}else{
			    			mDiaTotal=String.valueOf(dayOfMonth);
			    		}
			    		
			    		if(mMesContado<10){
			    			mMesTotal="0"+String.valueOf(mMesContado);
			    		}else{
			    			mMesTotal=String.valueOf(mMesContado);
			    		}
			    	  
			    		if(mDiaTotal!=null && mMesTotal!=null){
			    			mCalendarDE = mDiaTotal.concat("/").concat(mMesTotal).concat(
			    		            "/").concat(String.valueOf(anoTotal));
			    			mTextViewCalendarDE.setText(mCalendarDE);
			    		}

			    	  try {	
							// mDataF is set only by the end picker; mCalendarATE being non-null is
							// the check that an end date exists.
							mDataini = new SimpleDateFormat("dd/MM/yy").parse(mCalendarDE);
							
							if(mCalendarATE!=null){
								
								// before is strict, so a start equal to the end sends nothing, and
								// this picker shows no message for it.
								if(mDataini.before(mDataF))
								{
									Extrato extrato = new Extrato();
				    		    	extrato.setTipo(ExtratoTipo.PERIODO);
				    		    	extrato.setFiltro(new String[]{mCalendarDE,mCalendarATE});
				    		    	doRequest(extrato,mType);
								}
							}
							
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
	              }
	              
	        };
	        Dialog datePickerDialogDE = new DatePickerDialog(this, R.style.MyStyleDialog, callBackDE, mAno, mMes, mDia);
	        datePickerDialogDE.show();
			break;
		case R.id.extratoRadioGroup_textView_calendarATE:
		case R.id.extratoRadioGroup_button_calendarATE:
			// End-date picker: it formats the date the same way as the start picker. When a start
			// exists it parses the start again and either sends the period request or, for a start
			// on or after the end, shows the final-date alert.
			DatePickerDialog.OnDateSetListener callBackATE =new DatePickerDialog.OnDateSetListener() {
			      @Override
	              public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			      {

				    	  String mDiaTotal = null;
				    	  String mMesTotal = null;
				    	  String anoTotal = null;
				    		
				    		String ano =String.valueOf(year);
				    		anoTotal=ano.substring(2);
				    		
				    		int mesCont = monthOfYear + 1;
				    		
				    		if(dayOfMonth<10){
				    			mDiaTotal="0"+String.valueOf(dayOfMonth);
				    		}else{
				    			mDiaTotal=String.valueOf(dayOfMonth);
				    		}
				    		
				    		if(mesCont<10){
				    			mMesTotal="0"+String.valueOf(mesCont);
				    		}else{
				    			mMesTotal=String.valueOf(mesCont);
				    		}
			    	  
				    		mCalendarATE = mDiaTotal.concat("/").concat(mMesTotal).concat(
				    		            "/").concat(String.valueOf(anoTotal));
				    		mTextViewCalendarATE.setText(mCalendarATE);
				    			
				    	  try{	
				    		  
								mDataF = new SimpleDateFormat("dd/MM/yy").parse(mCalendarATE);
								
								if(mCalendarDE!=null){
									
									mDataini = new SimpleDateFormat("dd/MM/yy").parse(mCalendarDE);
									
									if(mDataini.before(mDataF))
									{
										Extrato extrato = new Extrato();
									    extrato.setTipo(ExtratoTipo.PERIODO);
									    extrato.setFiltro(new String[]{mCalendarDE,mCalendarATE});
									    doRequest(extrato,mType);
									}else{
										UtilToast.showAlert(StatmentActivity.this, UtilString.getText(StatmentActivity.this, R.string.text_statment_dataFinalMaiorIncial));
									}

								}
							}catch (ParseException e1) {
								e1.printStackTrace();
							}

	              }
	        };
			Dialog datePickerDialogATE = new DatePickerDialog(this, R.style.MyStyleDialog, callBackATE, mAno, mMes, mDia);
	        datePickerDialogATE.show();
			break;
		case R.id.extratoRadioGroup_button_calendarDia:
			showDiagPicker();	
			break;
		// Toggles between the filter panel and the statement title; mIsVoltar records which one is
		// showing, and the icon switches between back and search to match.
		case R.id.statment_imageButton_filtrar:
			
			if(!mIsVoltar){
				mLinearLayoutRadionButton.setVisibility(View.VISIBLE);
				mLinearLayoutNomeExtrato.setVisibility(View.GONE);
				mButtonFiltar.setImageResource(R.drawable.ic_bt_voltar);
				mIsVoltar=true;
			}else{
				mLinearLayoutRadionButton.setVisibility(View.GONE);
				mLinearLayoutNomeExtrato.setVisibility(View.VISIBLE);
				mButtonFiltar.setImageResource(R.drawable.ic_bt_lupa);
				mIsVoltar=false;
			}
			
			break;
	  }
	}
	
	/**
	 * Runs the option picked in the send chooser; every text option gets its content from
	 * getMessage.
	 */
	protected void SendStatment(ClickType click) {
		
		String statment;		
		
		switch (click) {
		case PRINT:
			// print only hands the job to the service or to PrinterActivity and then returns, so
			// this dialog closes right after; onPrint shows the progress of the printing itself
			// through mProgress.
			mProgressDialog = ProcessingDialog.show(this,R.string.text_wait);
			print(mHashMapReceipts);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			break;
		case SMS:
			
		     statment = getMessage();
		        
		     SmsDialog smsDialog = new SmsDialog(this,statment);
		     smsDialog.show();
	
			 break;
		case MAIL:
			
			statment = getMessage();
			
			// ACTION_SEND with text/plain lets any app that accepts text handle the statement, and
			// the chooser lists those apps.
			Intent i = new Intent(Intent.ACTION_SEND);  
			i.setType("text/plain"); 
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, "FLEXPAG - EXTRATO");
			i.putExtra(android.content.Intent.EXTRA_TEXT, statment);
			startActivity(Intent.createChooser(i, "Enviar e-mail"));
							
			 break;
		case COMPARTILHAR:
			
			 statment = getMessage();
			
			 UtilShared.shared(this, "FLEXPAG - EXTRATO", statment);
			
			 break;
	}
		
	}
				
	/**
	 * Sends the grouped movements to a printer, and does nothing while a print is running. With
	 * Bluetooth off it asks the user to enable it and resumes in onActivityResult. With a saved
	 * printer it binds PrinterService once and feeds it the job; without one it opens
	 * PrinterActivity with the same data so a printer can be chosen.
	 */
	private void print(HashMap<String, List<Movimentacao>> extrato) {
		if (!mIsPrinting) {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter.isEnabled()) {
				final Intent intent = new Intent();
				intent.putExtra("isExtrato",true);
				// The HashMap goes in as a Serializable extra, along with the isExtrato flag.
				intent.putExtra("extrato", extrato);
				
				if(mSharedPreferences.contains(KEY_PRINTER_ADDRESS)){
					
					this.mMacAdress = mSharedPreferences.getString(KEY_PRINTER_ADDRESS,null);
					this.mDeviceName = mSharedPreferences.getString(KEY_PRINTER_NAME, null);
					
					// The address key being present is not enough on its own; a missing name or
					// address shows the configuration error, and nothing is printed.
					if(mMacAdress==null || mDeviceName==null)
					{
						UtilToast.showAlert(this, R.string.text_problem_config_printer);
					}else{
					
						intent.setClass(this,PrinterService.class);
						
						intent.putExtra("EXTRA_MAC_ADDRESS", mMacAdress);
						intent.putExtra("ESTRA_DEVICE_NAME", mDeviceName);
						intent.putExtra("reemissao",true);
						
						// The first call binds the service and starts the job once connected; the
						// intent captured there belongs to that first call. Later calls use the
						// bound service directly, and do nothing if the connection has not
						// completed yet.
						if(mConnection==null){
							
							mConnection = new ServiceConnection() {
								
								public void onServiceDisconnected(ComponentName name) {
									if(mPrinterService !=null ){
										mPrinterService.stopSelf();
				        			}
								}
								public void onServiceConnected(ComponentName name, IBinder service) {
									mPrinterService = ((PrinterService.PrinterBinder)service).getService();
									// The service gets this activity as context and listener so it
									// can report back through onPrint, onPrintFinished and
									// onPrintError.
									mPrinterService.setContext(StatmentActivity.this);
									mPrinterService.setOnPrintListener(StatmentActivity.this);
									// onStartCommand is called directly on the bound instance
									// rather than through startService, with zero flags and a zero
									// start id.
									mPrinterService.onStartCommand(intent, 0 , 0);
								}
							};
							
							bindService(intent,mConnection, BIND_AUTO_CREATE);
							
						}else{
							
							if(mPrinterService!=null){
								mPrinterService.onStartCommand(intent, 0 , 0);
							}
						}
					}
				}else{
					
					intent.putExtra("reemissao", true);
					intent.setClass(StatmentActivity.this,PrinterActivity.class);
					
					startActivity(intent);	
				}
				
			} else {
				// The result of this system prompt arrives in onActivityResult under
				// REQUEST_ENABLE_BT.
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only an accepted Bluetooth prompt resumes printing; a refusal or any other request code
		// is ignored.
		if (requestCode == REQUEST_ENABLE_BT) {

			if (resultCode == RESULT_OK) {
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				boolean isEnabling = mBluetoothAdapter.enable();
				if (isEnabling) {
					// While the adapter is still turning on, printing waits one second; when it is
					// already on, it prints at once. In any other state the job is dropped.
					if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								print(mHashMapReceipts);
							}
						}, 1000);
					} else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
						print(mHashMapReceipts);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		Intent intent = new Intent();
		
		switch (item.getItemId()) {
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
		}
		
		// Returning the result of super keeps the default handling for items not matched above.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Handles a statement response: it closes the wait dialog, replaces the grouped movements and
	 * the adapter, expands every group, closes the filter panel and shows the balance, then resets
	 * the radio group.
	 */
	@Override
	public void onRequestFinished(Extrato data) {
		
		try {
			
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// Money and recharge statements have no balance footer; the recharge type also hid the
		// total in onCreate.
		if(mType==RequestType.STATMENT_MONEY || mType==RequestType.STATMENT_RECHARGE)
		{
			mLinearLayoutSaldoTotal.setVisibility(View.GONE); 
		}
		
		mHashMapReceipts = UtilReceipt.getHashMap(this, data);
		
		// An empty result swaps the list and the send button for the no-transactions image.
		if(mHashMapReceipts.size()==0)
		{
			mImageViewSemTransacao.setVisibility(View.VISIBLE);
			mListViewReceipts.setVisibility(View.GONE);
			mButtonSend.setVisibility(View.GONE);
		}else{
			mImageViewSemTransacao.setVisibility(View.GONE);
			mListViewReceipts.setVisibility(View.VISIBLE);
			mButtonSend.setVisibility(View.VISIBLE);
		}
		
		mAdapter = new ExpandableStatmentAdapter(mHashMapReceipts, this);	
		mListViewReceipts.setAdapter(mAdapter);
		
		// Groups are expanded by index from 0 to size minus one, which relies on the adapter
		// having one group per map key.
		for(int i=0; i < mHashMapReceipts.size(); i++)
	    {
	        mListViewReceipts.expandGroup(i);
	    }

		mLinearLayoutRadionButton.setVisibility(View.GONE);
		mLinearLayoutNomeExtrato.setVisibility(View.VISIBLE);
		mButtonFiltar.setImageResource(R.drawable.ic_bt_lupa);
		mIsVoltar=false;
		
		Saldo saldo = data.getSaldo();
		
		if(saldo!=null)
		{
			// Only the associate type makes the total visible again, since onCreate hid it for
			// recharge.
			if(mType==RequestType.STATMENT_ASSOCIATE)
			{
				mTextViewTotal.setVisibility(View.VISIBLE);
			}
			
			double total = saldo.getTotal();
			// Parentheses in the formatted value become a leading minus, so a string such as
			// (5,00) is shown as -5,00.
			String balance = Utils.currencyFormatToDouble(total).replaceAll("[(]","-").replaceAll("[)]","");
			if(total<0.00)
			{
				mTextViewTotal.setTextColor(Color.RED);
			}else{
				mTextViewTotal.setTextColor(mTotalColors);
			}
			mTextViewTotal.setText(balance);
		}else{
			mTextViewTotal.setVisibility(View.GONE);
		}
		
		// Checking the hidden option clears the visible ones, so choosing the same filter again
		// still triggers onCheckedChanged.
		checkRadioButtonFalse();
		
	}
	
	@Override
	public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error error) {
		
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		// The error also resets the radio group, so a failed filter can be retried by choosing it
		// again.
		UtilToast.showAlert(this, error.getMessage());
		checkRadioButtonFalse();
	}
	
	/**
	 * Only a lost connection is handled; reconnecting does not resend any request.
	 */
	@Override
	public void onConnectivityChanged(boolean connected) {
		if (!connected) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			UtilToast.showAlert(this, R.string.text_errorConnection);
		}
	}
	
	/**
	 * Opens a picker on the day saved in onCreate. On a choice it sends a single-day request whose
	 * filter is that day as dd/MM/yy, then shows the day in the label.
	 */
	private void showDiagPicker(){
		
		 // Instancia o listener para tratar o evento de data selecionada.
	    DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
	          @Override
	          public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	        	 
	        	  String daytotalString = null;
	        	  Extrato extrato = new Extrato();
	    		  extrato.setTipo(ExtratoTipo.DIA);
	        	  
	        	  String mDiaTotal = null;
	    	      String mMesTotal = null;
	    	      String anoTotal = null;
	    		
	    		  if(dayOfMonth<10){
	    			mDiaTotal="0"+String.valueOf(dayOfMonth);
	    		  }else{
	    			mDiaTotal=String.valueOf(dayOfMonth);
	    		  }
	    		 
	    		  if(monthOfYear + 1 <10){
	    			mMesTotal="0"+String.valueOf(monthOfYear +1 );
	    		  }else{
	    			mMesTotal=String.valueOf(monthOfYear + 1);
	    		  }
	    		
	    		  String ano =String.valueOf(year);
	    		  anoTotal=ano.substring(2);
	    		
	    		  if(mDiaTotal!=null && mMesTotal!=null){
	    			  daytotalString = mDiaTotal + "/" + mMesTotal + "/" + anoTotal;
	    			  extrato.setFiltro(new String[]{daytotalString});
	    		  }
	    		  doRequest(extrato,mType);
	    		  mTextViewDataDia.setText(daytotalString);
	          }
	     };

	   
	    DatePickerDialog datePickerDialogDia = new DatePickerDialog(this, R.style.MyStyleDialog, callBack, mAno, mMes, mDia);
	    datePickerDialogDia.show();
	}
	

	/**
	 * Radio selections drive the filters: day opens the picker at once, month opens MesAnoDialog
	 * and requests mes/ano, period only reveals the start and end fields, and the hidden option
	 * resets the look. The button images are swapped by hand on each change.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
        switch (group.getId()) {
        
        case R.id.extratoRadioGroup_radioGroup_radio:
     	   
        	switch (checkedId) {
			case R.id.extratoRadioGroup_radioButton_dia:
				
				showDiagPicker();
				
				mRadioButtonDia.setButtonDrawable(R.drawable.radio_button_on);
				mRadioButtonMes.setButtonDrawable(R.drawable.radio_button);
				mRadioButtonPeriodo.setButtonDrawable(R.drawable.radio_button);
				
				mLinearLayoutPeriodo.setVisibility(View.GONE);
				mLinearLayoutDia.setVisibility(View.VISIBLE);
				
				break;

			case R.id.extratoRadioGroup_radioButton_mesAno:
				
         		MesAnoDialog.OnMonthListener listener = new MesAnoDialog.OnMonthListener() {
					@Override
					public void onMonthSet(String mes, String ano) {
						Extrato extrato = new Extrato();
						extrato.setTipo(ExtratoTipo.MES);
						// The filter is month and year joined by a slash, exactly as MesAnoDialog
						// passes them.
						extrato.setFiltro(new String[]{mes+"/"+ano});
						doRequest(extrato,mType);
					}
				};
				MesAnoDialog mesAnoDialog = new MesAnoDialog(this, listener);
				mesAnoDialog.show();
				
				mRadioButtonDia.setButtonDrawable(R.drawable.radio_button);
				mRadioButtonMes.setButtonDrawable(R.drawable.radio_button_on);
				mRadioButtonPeriodo.setButtonDrawable(R.drawable.radio_button);
				
				mLinearLayoutPeriodo.setVisibility(View.GONE);
				mLinearLayoutDia.setVisibility(View.GONE);
				
				break;

			case R.id.extratoRadioGroup_radioButton_periodo:
				mRadioButtonDia.setButtonDrawable(R.drawable.radio_button);
				mRadioButtonMes.setButtonDrawable(R.drawable.radio_button);
				mRadioButtonPeriodo.setButtonDrawable(R.drawable.radio_button_on);
				
				mLinearLayoutPeriodo.setVisibility(View.VISIBLE);
				mLinearLayoutDia.setVisibility(View.GONE);
				break;
				
			case R.id.extratoRadioGroup_radioButton_fake:
				mRadioButtonDia.setButtonDrawable(R.drawable.radio_button);
				mRadioButtonMes.setButtonDrawable(R.drawable.radio_button);
				mRadioButtonPeriodo.setButtonDrawable(R.drawable.radio_button);
				mRadioButtonFake.setButtonDrawable(R.drawable.radio_button_on);
				
				mLinearLayoutPeriodo.setVisibility(View.GONE);
				mLinearLayoutDia.setVisibility(View.GONE);
				
				break;

			}
        }
	}
	
	/**
	 * Selecting the hidden button fires onCheckedChanged with its id, which resets the drawables
	 * and hides the day and period panels.
	 */
	public void checkRadioButtonFalse()
	{
		mRadioButtonFake.setChecked(true);
	}
	
	@Override
	public void onPrint() {
		// PrinterService raises this when a job starts; mIsPrinting then blocks print() until the
		// finish or error callback.
		mProgress = ProcessingDialog.show(this, R.string.text_printing);
		mIsPrinting = true;
	}
	
	@Override
	public void onPrintFinished(PrinterService.PrinterStatus status) {
		
		// The print state ends whatever status is reported; the status itself is not inspected.
		if ((mProgress != null) && mProgress.isShowing()) {
			mProgress.dismiss();
		}
		
		mIsPrinting = false;
		
	}
	
	@Override
	public void onPrintError() {
		
		if ((mProgress != null) && mProgress.isShowing()) {
			mProgress.dismiss();
		}
		
		mIsPrinting = false;
	
		UtilToast.showAlert(this, R.string.text_error_print);
	}
	
}
