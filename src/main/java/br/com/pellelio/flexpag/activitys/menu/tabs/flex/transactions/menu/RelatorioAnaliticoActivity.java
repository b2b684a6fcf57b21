/*
 * Fetches the analytic sales report through a typed remote request and shows it in an expandable
 * list. onCreate shows a wait dialog, wires the back button, then gets the
 * RELATORIO_VENDA_ANALITICA request from RequestFactory and fires it with no input. The listener
 * either builds an ExpandableRelatorioVendaAdapter from the returned list and expands its first
 * group, or shows an error alert. Both callbacks and onDestroy dismiss the wait dialog when it is
 * still showing, so it closes however the screen ends.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import br.com.pellelio.api.models.classes.RelatorioVendaAnalitica;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.adapters.ExpandableRelatorioVendaAdapter;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.List;

/**
 * Activity responsável em apresentar a relatório análiticao de vendas
 *
 */
public class RelatorioAnaliticoActivity  extends Activity implements View.OnClickListener{

	/**
	 * view referente ao botão voltar 
	 */
	private Button mButtonBack;
	
	/**
	 * Lista de relatório analitico
	 */
	private ExpandableListView mListViewRelatorio;
	
	/**
	 * Adapter da lista de relatório
	 */
	private ExpandableRelatorioVendaAdapter mExpandableRelatorioVendaAdapter;
	
	/**
	 * Lista de relatório a ser buscado
	 */
	private List<RelatorioVendaAnalitica> mAnaliticas;
	
	/**
	 * Dialog de aguarde
	 */
	protected ProcessingDialog mProcessingDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relatorio_vendas_analitico);
		
		// The dialog is shown before the request starts, so it covers the whole wait until a
		// callback or onDestroy closes it.
		this.mProcessingDialog = ProcessingDialog.show(this, R.string.text_wait, false);
		
		mListViewRelatorio = (ExpandableListView) findViewById(R.id.relatorioVenda_list_analitica);
		
		mButtonBack = (Button) findViewById(R.id.relatorioVenda_button_back);
		
		mButtonBack.setOnClickListener(this);
		
		RequestFactory mRequestFactory = RequestFactory.getInstance(this);
		
		// The factory returns a request keyed only by RequestType; the cast fixes its types to
		// Void input and a list of RelatorioVendaAnalitica as output.
		@SuppressWarnings("unchecked")
		Request<Void, List<RelatorioVendaAnalitica>> request = (Request<Void, List<RelatorioVendaAnalitica>>) mRequestFactory.get(RequestType.RELATORIO_VENDA_ANALITICA);
		request.setOnRequestListener(new OnRequestListener<List<RelatorioVendaAnalitica>>() {

			@Override
			public void onRequestFinished(List<RelatorioVendaAnalitica> data) {

				// The isShowing check skips a dismiss call on a dialog that is no longer showing.
				if(mProcessingDialog != null && mProcessingDialog.isShowing())
				{
					mProcessingDialog.dismiss();
				}
				
				mAnaliticas = data;
				// The adapter is built from the fetched list on each response, and the list is
				// also kept in mAnaliticas.
				mExpandableRelatorioVendaAdapter = new ExpandableRelatorioVendaAdapter(RelatorioAnaliticoActivity.this, mAnaliticas);
				mListViewRelatorio.setAdapter(mExpandableRelatorioVendaAdapter);
				// Only the first group starts expanded
				if (mAnaliticas.size() > 0) {
					// The size check keeps expandGroup(0) from running on an empty list, which has
					// no group 0.
					mListViewRelatorio.expandGroup(0);	
				}
			}

			@Override
			public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error error) {

				if(mProcessingDialog != null && mProcessingDialog.isShowing())
				{
					mProcessingDialog.dismiss();
				}
				
				// On error no adapter is set, so the list stays empty and only the alert is shown.
				UtilToast.showAlert(RelatorioAnaliticoActivity.this, "Erro ao gerar relatório, Tente novamente mais tarde!");
			}
		});
		
		// null matches the Void input type; the result arrives through the listener set above, not
		// as a return value.
		request.doRequest(null);
		
	}
	
	/**
	 * onResume and onPause only delegate; onDestroy also closes a wait dialog still showing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps the dialog from outliving the activity if it is
		// destroyed while the request is still pending.
		if(mProcessingDialog != null && mProcessingDialog.isShowing())
		{
			mProcessingDialog.dismiss();
		}
		super.onDestroy();
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.relatorioVenda_button_back:
			{
				finish();
				break;
			}
		}
	}
}
