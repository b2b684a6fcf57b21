/*
 * Presents a menu of transaction buttons, each opening a report or operation screen. onCreate
 * binds the buttons to this class as their click listener. It then shows or hides them by the user
 * type held in the FlexUser singleton, and if no type is set the screen closes at once. onClick
 * maps each button id to a target activity. The statement button first asks for a statement type
 * in a dialog and starts its screen from there. The options menu opens support, about and FAQ
 * screens, and a lost connection dismisses any progress dialog and shows an alert.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.FlexUserTipo;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.AboutActivity;
import br.com.pellelio.flexpag.activitys.SupportActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.FaqActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu.ActivityMapsVendas;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu.BalanceActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu.ComprovantesLastTransactionsActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu.EstornoLastTransactionsActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu.IncomingActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu.RelatorioAnaliticoActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu.RelatorioDiarioActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu.StatmentActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu.TransfersActivity;
import br.com.pellelio.flexpag.models.receivers.ConnectivityReceiver;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.utils.UtilToast;

public class TransactionsActivity extends Activity implements View.OnClickListener,
		ConnectivityReceiver.OnConnectivityListener {

	private Button mButtonBalance;

	private Button mButtonMaps;

	private Button mButtonReceipts;

	private Button mButtonStatment;

	private Button mButtonEstorno;

	private Button mButtonRecebiveis;

	private Button mButtonBack;

	private Button mButtonTransfers;

	private Button mButtonRelatorioVendas;

	private Button mButtonRelatorioAnalitico;

	/**
	 * Singleton read once in onCreate; only its type is used, to pick which buttons are visible.
	 */
	private FlexUser mSeller;

	private Dialog mDialog;

	private ProcessingDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfers);

		// getView infers the cast from the assigned field's type, so it works the same as the
		// explicit casts below.
		mButtonBalance = getView(R.id.transfers_button_saldo);
		mButtonReceipts = getView(R.id.transfers_button_comprovante);
		mButtonStatment = getView(R.id.transfers_button_extrato);
		mButtonEstorno = getView(R.id.transfers_button_estorno);
		mButtonBack = (Button) findViewById(R.id.transfers_button_back);
		mButtonRecebiveis = (Button) findViewById(R.id.transfers_button_recebiveis);
		mButtonRelatorioVendas = (Button) findViewById(R.id.transfers_button_relatorioVendas);
		mButtonTransfers = (Button) findViewById(R.id.transfers_button_transfers);
		mButtonMaps = (Button) findViewById(R.id.transfers_button_relatorioVendasMaps);
		mButtonRelatorioAnalitico = (Button) findViewById(R.id.transfers_button_relatorioVendasAnalitico);

		Button buttonRelatorioDiario = (Button) findViewById(R.id.transfers_button_relatorio_diario);
		buttonRelatorioDiario.setOnClickListener(this);

		mButtonBalance.setOnClickListener(this);
		mButtonReceipts.setOnClickListener(this);
		mButtonStatment.setOnClickListener(this);
		mButtonEstorno.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
		mButtonRecebiveis.setOnClickListener(this);
		mButtonRelatorioVendas.setOnClickListener(this);
		mButtonTransfers.setOnClickListener(this);
		mButtonMaps.setOnClickListener(this);
		mButtonRelatorioAnalitico.setOnClickListener(this);

		mSeller = FlexUser.getInstance();

		FlexUserTipo userTipo = mSeller.getTipo();

		// With no user type the screen is closed; the click listeners are already bound but the
		// visibility rules below are skipped.
		if (userTipo != null) {

			switch (userTipo) {

			// Both types fall through to the same rules: receivables are hidden, and the buttons
			// not named here keep the visibility set in the layout.
			case CREDENCIADOR:
			case ASSOCIADO:

				mButtonBalance.setVisibility(View.VISIBLE);
				mButtonReceipts.setVisibility(View.VISIBLE);
				mButtonStatment.setVisibility(View.VISIBLE);
				mButtonEstorno.setVisibility(View.VISIBLE);

				mButtonRecebiveis.setVisibility(View.GONE);
				break;

			// A seller keeps receipts visible among the buttons named here; the maps and daily
			// report buttons are not touched and keep their layout visibility.
			case VENDEDOR:

				mButtonReceipts.setVisibility(View.VISIBLE);

				mButtonBalance.setVisibility(View.GONE);
				mButtonStatment.setVisibility(View.GONE);
				mButtonEstorno.setVisibility(View.GONE);
				mButtonRecebiveis.setVisibility(View.GONE);
				mButtonRelatorioVendas.setVisibility(View.GONE);
				mButtonTransfers.setVisibility(View.GONE);
				mButtonRelatorioAnalitico.setVisibility(View.GONE);
			  break;
			// Any other type leaves every button exactly as the layout defines it.
			default:
			break;
			}

		} else {
			finish();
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

		// Delegates to super even after an item was handled, so the return value comes from the
		// superclass rather than always being true.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Unchecked generic cast: a wrong target type fails with a ClassCastException at the caller's
	 * assignment, not inside this method.
	 */
	@SuppressWarnings("unchecked")
	private <T> T getView(int id) {

		return (T) findViewById(id);
	}

	@Override
	public void onClick(View view) {

		// Stays null for cases that navigate on their own or do nothing; the check at the end
		// starts an activity only when one was chosen.
		Intent intent = null;

		switch (view.getId()) {

		case R.id.transfers_button_saldo:

			intent = new Intent();
			intent.setClass(this, BalanceActivity.class);

			break;

		case R.id.transfers_button_extrato:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// The chosen item's index becomes the "statmentType" extra, for example 0 for credit
			// card and 1 for mobile top-up.
			CharSequence[] items = new CharSequence[] { "Cartão de Crédito",
					"Recarga de Celular" };

			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// This local intent shadows the outer one, which stays null, so the final
					// check starts nothing for the statement button.
					Intent intent = new Intent();

					intent.putExtra("statmentType", which);
					intent.setClass(TransactionsActivity.this,
							StatmentActivity.class);

					startActivity(intent);
				}
			});

			builder.create().show();

			break;

		case R.id.transfers_button_recebiveis:

			intent = new Intent();
			intent.setClass(this, IncomingActivity.class);
			break;

		case R.id.transfers_button_estorno:

			intent = new Intent();
			intent.setClass(this, EstornoLastTransactionsActivity.class);
			break;

		case R.id.transfers_button_comprovante:

			intent = new Intent();
			intent.setClass(this, ComprovantesLastTransactionsActivity.class);
			break;

		case R.id.transfers_button_relatorio_diario:

			intent = new Intent();
			intent.setClass(this, RelatorioDiarioActivity.class);
			break;

		case R.id.transfers_button_transfers:

			intent = new Intent(this, TransfersActivity.class);
			break;

		case R.id.transfers_button_relatorioVendasMaps:

			intent = new Intent(this, ActivityMapsVendas.class);
			break;

		case R.id.transfers_button_relatorioVendasAnalitico:

			intent = new Intent(this, RelatorioAnaliticoActivity.class);
			break;

		case R.id.transfers_button_relatorioVendas:

			// No report screen is available for this button here, so intent stays null.
			break;

		// Closes the menu; intent is still null, so nothing else is started.
		case R.id.transfers_button_back:

			finish();
			break;

		default:

			// Any click id without a case here crashes the app, so a new button bound to this
			// listener needs its own case.
			throw new RuntimeException("***** FATAL ERROR *****");
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onConnectivityChanged(boolean isConnected) {

		// Only a loss of connectivity is handled; regaining the connection triggers nothing.
		if (!isConnected) {

			// Checked for null because the progress dialog may never have been created on this
			// screen.
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			UtilToast.showAlert(this, R.string.text_errorConnection);
		}
	}
}
