/*
 * Shows the signed-in user's account balance: name, today's date, and the available, blocked and
 * total amounts with the time sent back by the balance request. onCreate starts that request
 * against the FlexUser singleton when online, or only shows an alert when offline.
 * onRequestFinished then formats each amount and marks negatives in red. The wait dialog opened by
 * doRequest is closed on result, error, connection loss or destroy.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.FlexUser;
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
import br.com.pellelio.flexpag.models.receivers.ConnectivityReceiver;
import br.com.pellelio.flexpag.models.singletons.Connectivity;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BalanceActivity extends Activity implements View.OnClickListener, OnRequestListener<Saldo>, ConnectivityReceiver.OnConnectivityListener{
	
	private Button mButtonBack;
	
	private TextView mTextViewAvailableBalance;
	private TextView mTextViewBloquedBalance;
	private TextView mTextViewTotalBalance;
	private TextView mTextViewDate;
	private TextView mTextViewHora;
	private TextView mTextViewName;
	
	private FlexUser mSeller;
	
	private ProcessingDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);
		
		mSeller = FlexUser.getInstance();
		
		if (Connectivity.getInstance().isConnected()) {	
			// onRequestFinished writes to the text views assigned below, so the reply must arrive
			// after onCreate has finished.
			doRequest();
		}else{
			// Offline at start, no request is made and the amount fields keep their layout text,
			// and there is no retry.
			toastConnection();
		}

		mTextViewAvailableBalance 	= getView(R.id.balance_textView_available);	
		mTextViewBloquedBalance 	= getView(R.id.balance_textView_bloqued);
		mTextViewTotalBalance 		= getView(R.id.balance_textView_total);
		
		mButtonBack = getView(R.id.balance_button_back);
		
		mTextViewDate = getView(R.id.balance_textView_date);
		mTextViewHora = getView(R.id.balance_textView_hour);
		
		mTextViewName = getView(R.id.balance_textView_name);
		
		String nome = mSeller.getNome();
		
		// When the user has no personal name, the establishment's name is used, so a user with
		// neither a name nor an establishment ends in an exception here.
		if (nome == null) {
			
			Estabelecimento e = mSeller.getEstabelecimento();
			
			nome = e.getNome();
		}
		
		Calendar calendar = Calendar.getInstance();
		
		Date date = new Date(calendar.getTimeInMillis());
		
		// Date is taken from the device clock, while the time shown comes from the server reply.
		@SuppressLint("SimpleDateFormat") SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yy");
		
		String stringDate = sf.format(date);
		
		mTextViewName.setText(nome);
		mTextViewDate.setText(stringDate);
		
		

		mButtonBack.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving its activity window when the screen
		// closes mid-request.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	private void toastConnection(){
		UtilToast.showAlert(this, R.string.text_errorConnection);
	}
	@SuppressWarnings("unchecked")
	private void doRequest() {
		
		mProgressDialog = ProcessingDialog.show(this, R.string.text_wait);

		RequestFactory rf = RequestFactory.getInstance(this);

		Request<FlexUser, Saldo> r = (Request<FlexUser, Saldo>) rf
				.get(RequestType.BALANCE_ASSOCIATE);

		

		r.setOnRequestListener(this);

		r.doRequest(mSeller);

	}
	
	@SuppressWarnings("unchecked")
	private <T> T getView(int id) {
		return (T) findViewById(id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.balance_button_back:
			finish();
			break;
		default:
			break;
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		Intent dispatcher = new Intent();
		
		switch (item.getItemId()) {
		case R.id.support:
			dispatcher.setClass(this, SupportActivity.class);
			startActivity(dispatcher);
			break;
			
		case R.id.about:
			dispatcher.setClass(this, AboutActivity.class);
			startActivity(dispatcher);
			break;
		case R.id.faq:
			dispatcher.setClass(this, FaqActivity.class);
			startActivity(dispatcher);
			break;
	
		default:
			break;
		}
		
		// Every branch falls through to the superclass result, even after starting an activity.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestFinished(Saldo data) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		double _availableBallance 	= data.getDisponivel();
		double _bloquedBallance 	= data.getBloqueado();
		double _totalBallance 		= data.getTotal();
		
		String _textHora 			= data.getHora();
		
		String availableBallance 	= Utils.currencyFormatToDouble(_availableBallance);
		String bloquedBallance 		= Utils.currencyFormatToDouble(_bloquedBallance);
		String totalBallance 		= Utils.currencyFormatToDouble(_totalBallance);
		
		// negative amounts come in parentheses; show them with a minus sign instead
		availableBallance = availableBallance.replaceAll("[(]", "-").replaceAll("[)]", "");
		bloquedBallance = bloquedBallance.replaceAll("[(]", "-").replaceAll("[)]", "");
		totalBallance = totalBallance.replaceAll("[(]", "-").replaceAll("[)]", "");

		// Red is applied only to negative values. Zero and positive values keep the layout colour.
		if (_availableBallance < 0) {
			mTextViewAvailableBalance.setText(availableBallance);
			mTextViewAvailableBalance.setTextColor(Color.RED);
		}else{
			mTextViewAvailableBalance.setText(availableBallance);
		}
		
		if (_bloquedBallance < 0) {
			mTextViewBloquedBalance.setTextColor(Color.RED);
			mTextViewBloquedBalance.setText(bloquedBallance);

		} else {
			mTextViewBloquedBalance.setText(bloquedBallance);
		}

		if (_totalBallance < 0) {

			mTextViewTotalBalance.setTextColor(Color.RED);
			mTextViewTotalBalance.setText(totalBallance);

		}else{
			mTextViewTotalBalance.setText(totalBallance);
		}
		
		
		mTextViewHora.setText(_textHora);
		
	}

	@Override
	public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		UtilToast.showAlert(this, e.getMessage());
		
	}

	/**
	 * Only losing the connection is handled: the wait dialog is closed and an alert shown.
	 * Regaining it does not resend the request.
	 */
	@Override
	public void onConnectivityChanged(boolean isConnected) {
		if(!isConnected){

			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			UtilToast.showAlert(this, R.string.text_errorConnection);
			}
		}

}
