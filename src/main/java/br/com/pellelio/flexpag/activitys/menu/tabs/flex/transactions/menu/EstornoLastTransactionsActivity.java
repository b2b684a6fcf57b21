/*
 * Lists the recent sales that can still be reversed and sends a reversal for the one the user
 * confirms. When online, onCreate asks for LAST_PAYMMENTS with the hour window as a string.
 * onRequestFinished keeps the sales that pass isEstornavel and shows them grouped, with every
 * group expanded. A child click stores the sale in mVenda and shows a confirm alert; its positive
 * button calls doCancelRequest, which sends mVenda and, on success, opens ConfirmationActivity
 * with the returned sale. A ProcessingDialog covers each request and is dismissed on every outcome
 * and in onDestroy.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import br.com.pellelio.api.models.classes.Comprovante;
import br.com.pellelio.api.models.classes.ComprovanteStatus;
import br.com.pellelio.api.models.classes.ComprovanteTipo;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.ConfirmationActivity;
import br.com.pellelio.flexpag.models.adapters.ExpandableComprovantesAdapter;
import br.com.pellelio.flexpag.models.singletons.Connectivity;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.utils.UtilDates;
import br.com.pellelio.flexpag.utils.UtilReceipt;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lists the card sales that can still be reversed (status DISPONIVEL, under 18 hours old, as FAQ 15
 * states), asks for confirmation and sends CANCEL_PAYMENT; the result opens ConfirmationActivity.
 */
public class EstornoLastTransactionsActivity extends Activity implements View.OnClickListener, ExpandableListView.OnChildClickListener, OnRequestListener<List<Venda>> {

	/**
	 * Used both as the request parameter ("18") and in the local age check, so the server window
	 * and the client filter stay the same.
	 */
	private static final int PRAZO_ESTORNO_HORAS = 18;
	private Button mButtonBack;
	private ExpandableListView mCancellationListView;
	private ProcessingDialog mProgressDialog;
	/**
	 * The sale picked in onChildClick. doCancelRequest reads it, so it is always set before the
	 * confirm button can run.
	 */
	private Venda mVenda;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estorno_last_transactions);

		mCancellationListView = (ExpandableListView) findViewById(R.id.estornoLastTransactions_expandableListView_list);
		// A null indicator hides the expand arrows; the groups are all expanded after loading
		// anyway.
		mCancellationListView.setGroupIndicator(null);
		mCancellationListView.setOnChildClickListener(this);

		mButtonBack = (Button) findViewById(R.id.estornoLastTransactions_button_back);
		mButtonBack.setOnClickListener(this);

		// When offline, only an alert is shown. The list stays empty and nothing retries.
		if (Connectivity.hasConectivity(this)) {
			mProgressDialog = ProcessingDialog.show(this, R.string.text_wait);
			Request<String, List<Venda>> request = RequestFactory.getInstance(this).get(RequestType.LAST_PAYMMENTS);
			request.setOnRequestListener(this);
			request.doRequest(String.valueOf(PRAZO_ESTORNO_HORAS));
		} else {
			UtilToast.showAlert(this, R.string.text_errorConnection);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing if the screen is destroyed while a request is pending,
		// so its window is not left attached.
		dismissProgress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.estornoLastTransactions_button_back:
			finish();
			break;
		}
	}

	@Override
	public void onRequestFinished(List<Venda> data) {
		dismissProgress();
		// A null response is treated like an empty one and ends in the "no sales" alert.
		List<Venda> vendas = new ArrayList<Venda>();
		if (data != null) {
			for (Venda venda : data) {
				if (isEstornavel(venda.getComprovante())) {
					vendas.add(venda);
				}
			}
		}
		if (vendas.isEmpty()) {
			UtilToast.showAlert(this, "Não há vendas que possam ser estornadas.");
			return;
		}
		// UtilReceipt.getHashMap groups the filtered sales for the adapter; each group is then
		// expanded so every sale is visible without a tap.
		ExpandableComprovantesAdapter adapter = new ExpandableComprovantesAdapter(UtilReceipt.getHashMap(vendas), this);
		mCancellationListView.setAdapter(adapter);
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			mCancellationListView.expandGroup(i);
		}
	}

	@Override
	public void onRequestError(Error error) {
		dismissProgress();
		UtilToast.showAlert(this, error.getMessage());
	}

	/**
	 * Only typed or swiped card sales go through CANCEL_PAYMENT; chip sales have their own path.
	 */
	private boolean isEstornavel(Comprovante comprovante) {
		// The null checks come before any field is read. The age test is strict: with a sale at
		// 09:00, a difference of 17 hours at 02:00 the next day passes, and a difference of 18 is
		// excluded.
		return comprovante != null && comprovante.getData() != null
				&& comprovante.getStatus() == ComprovanteStatus.DISPONIVEL
				&& comprovante.getTipo() == ComprovanteTipo.CARTAO_CREDITO
				&& UtilDates.getDifHora(comprovante.getData().getTime(), Calendar.getInstance().getTime()) < PRAZO_ESTORNO_HORAS;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The cast requires the adapter's children to be Venda objects, as the list built in
		// onRequestFinished gives.
		mVenda = (Venda) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
		// getComprovante is not null here, because isEstornavel only lets sales with a receipt
		// into the list.
		String mensagem = "Deseja realmente estornar a venda de " + Utils.currencyFormatToDouble(mVenda.getValorTotal())
				+ " (autorização " + mVenda.getComprovante().getCodigoAutorizacao() + ")?";
		View.OnClickListener listenerPositive = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilToast.dismissAlert();
				doCancelRequest();
			}
		};
		View.OnClickListener listenerNegative = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilToast.dismissAlert();
			}
		};
		UtilToast.showAlert(this, R.string.text_attention, mensagem, R.string.text_conffirm, listenerPositive, R.string.text_back, listenerNegative);
		// Returning true marks the click as handled.
		return true;
	}

	private void doCancelRequest() {
		// Connectivity is checked again because time may have passed since the list was loaded.
		if (!Connectivity.hasConectivity(this)) {
			UtilToast.showAlert(this, R.string.text_errorConnection);
			return;
		}
		mProgressDialog = ProcessingDialog.show(this, R.string.text_wait);
		Request<Venda, Venda> request = RequestFactory.getInstance(this).get(RequestType.CANCEL_PAYMENT);
		request.setOnRequestListener(new OnRequestListener<Venda>() {

			@Override
			public void onRequestFinished(Venda data) {
				dismissProgress();
				Intent intent = new Intent(EstornoLastTransactionsActivity.this, ConfirmationActivity.class);
				// ConfirmationActivity gets the sale returned by the server under the key
				// "extra_venda".
				intent.putExtra("extra_venda", data);
				startActivity(intent);
				// The reversed sale must not be offered again.
				finish();
			}

			@Override
			public void onRequestError(Error error) {
				dismissProgress();
				// On an error the screen stays open with its list, so the user can pick the sale
				// again to retry.
				UtilToast.showAlert(EstornoLastTransactionsActivity.this, error.getMessage());
			}
		});
		request.doRequest(mVenda);
	}

	private void dismissProgress() {
		// The isShowing check makes repeated calls harmless, for example one from a request
		// callback and one from onDestroy.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
