/*
 * Shows the stock product list, first from the local DAO and then from the web service, and writes
 * what the service returns back into the local table. onResume picks the path: with cached
 * products it shows them and refreshes without a dialog; otherwise it shows a progress dialog
 * while downloading. onRequestFinished replaces the list and inserts or updates every product on a
 * background thread. The search field filters only that downloaded list. Users of type VENDEDOR
 * are never shown the add-product controls.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.estoque;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.FlexUserTipo;
import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.AboutActivity;
import br.com.pellelio.flexpag.activitys.SupportActivity;
import br.com.pellelio.flexpag.models.adapters.ExpandableGerenciamentoEstoque;
import br.com.pellelio.flexpag.models.dao.DAO;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.utils.UtilReplaces;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Gerencia produtos do estoque
 * @see Activity
 * @see View.OnClickListener
 * @see OnRequestListener
 */
public class GerenciamentoEstoqueActivity extends Activity
implements View.OnClickListener , OnRequestListener<List<Produto>>, TextWatcher{

	private Button mButtonBack;
	private ExpandableListView mExpandableListView;
	/**
	 * Last list returned by the web service; search filters only this list, so typing has no
	 * effect until a request has finished.
	 */
	private List<Produto> mListaProduto;
	/**
	 * Filtered copy built by onTextChanged, or the same object as mListaProduto when no filtering
	 * is done.
	 */
	private List<Produto> mProdutosLista;
	private LinearLayout mLinearLayoutAdicionar;
	private LinearLayout mLinearLayoutTitulo;
	private EditText mEditTextPesquisa;
	/**
	 * Set only when a request shows a dialog and kept afterwards, so the callbacks check isShowing
	 * before dismissing.
	 */
	private ProcessingDialog mProgressDialog;

	/**
	 * Executa ao criar Activity
	 * Inicia views da tela
	 * Adiciona listener
	 * Verifica permissões de acesso do Usuário
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gerenciamento_estoque);
		mButtonBack = (Button) findViewById(R.id.gerenciamentoEstoque_button_back);
		mButtonBack.setOnClickListener(this);
		
		mLinearLayoutAdicionar  = (LinearLayout) findViewById(R.id.button_add_Produto);
		mLinearLayoutTitulo  = (LinearLayout) findViewById(R.id.gerenciamentoEstoque_LinearLayout_1);
		mLinearLayoutAdicionar.setOnClickListener(this);

		mExpandableListView = (ExpandableListView) findViewById(R.id.gerenciamentoEstoque_expandableListView_estoque_of);
		mExpandableListView.setGroupIndicator(null);

		ImageButton buttonPesquisar  = (ImageButton) findViewById(R.id.listaEstpque_imageButton_pesquisar);
		buttonPesquisar.setOnClickListener(this);
		
		mEditTextPesquisa = (EditText) findViewById(R.id.editText1);  
		mEditTextPesquisa.addTextChangedListener(this);     
		
		FlexUser flexUser = FlexUser.getInstance();
		FlexUserTipo tipo = flexUser.getTipo();
		
		// Vendors lose both the add button and its caption; the search toggle in onClick applies
		// the same rule when it restores the button.
		if(tipo == FlexUserTipo.VENDEDOR)
		{
			mLinearLayoutAdicionar.setVisibility(View.GONE);
			TextView txt = (TextView) findViewById(R.id.gerenciamentoEstoque_textView_createDevice);
			txt.setVisibility(View.GONE);
		}
	}
	   
	
	/**
	 * Recarregar ao voltar
	 */
	@Override
	protected void onResume() {
		super.onResume();

		
		DAO<Produto> instanceDao = (DAO<Produto>) DAOFactory.getInstance(this).getFactory(DAOFactory.DAO_PRODUTOS); 
		List<Produto> produtos = instanceDao.getAllFrom("produtos");
		
		// Cached rows are shown at once, and the request still runs so the screen and the table
		// are refreshed from the service.
		if(produtos != null && produtos.size() > 0)
		{
			carregaLista(produtos);
			requestListProduto(false);
		}
		else
		{
			requestListProduto(true);
		}

		
	}

	/**
	 * Adiciona Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Resposta dos itens de menus
	 */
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
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Iniciando ações em Botões
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.gerenciamentoEstoque_button_back:
			finish();
			break;

		case R.id.listaEstpque_imageButton_pesquisar:
			// Showing search hides the add and title bars; hiding it restores them and applies the
			// VENDEDOR rule again. The typed text is not cleared, so a filtered list stays
			// filtered.
			if(!mEditTextPesquisa.isShown())
			{
				mEditTextPesquisa.setVisibility(View.VISIBLE);
				mLinearLayoutAdicionar.setVisibility(View.GONE);
				mLinearLayoutTitulo.setVisibility(View.GONE);
			}
			else
			{
				mEditTextPesquisa.setVisibility(View.GONE);
				mLinearLayoutAdicionar.setVisibility(FlexUser.getInstance().getTipo() == FlexUserTipo.VENDEDOR ? View.GONE : View.VISIBLE);
				mLinearLayoutTitulo.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.button_add_Produto:
			Intent intent = new Intent();
			intent.setClass(this, AdicionarProdutoEstoqueActivity.class);
			startActivity(intent);
			break;

		}
	}

	
	/**
	 * Inicia requisição para baixar lista de produtos do web service
	 */
	public void requestListProduto(boolean sincronizar) 
	{
		// The dialog blocks the screen only when there is nothing local to show.
		if(sincronizar) {mProgressDialog = ProcessingDialog.show(this, R.string.text_wait);}

		RequestFactory requestFactory = RequestFactory.getInstance(this);
		Request<Produto, List<Produto>> request = requestFactory.get(RequestType.PRODUTO_LIST);
		request.setOnRequestListener(this);
		// Results come back to this activity through onRequestFinished or onRequestError.
		request.doRequest(null);
	}

	/**
	 * Executa ao finalizar requisição feita ANTERIORMENTE ao WEB SERVIÇE
	 * Chama método para carregar lista de produtos na tela
	 * Atualiza banco de dados local
	 */
	@Override
	public void onRequestFinished(final List<Produto> data) 
	{
		if(mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		
		// Stored before display so later searches filter the fresh data.
		mListaProduto = data;
		carregaLista(mListaProduto);
		
		// DAO writes run on a separate thread after the list is already on screen.
		new Thread() {
			public void run() 
			{
				DAO<Produto> dao = (DAO<Produto>) DAOFactory.getInstance(GerenciamentoEstoqueActivity.this)
													.getFactory(DAOFactory.DAO_PRODUTOS);
				
				// Locking on DAOFactory.class serializes this loop with any other code that locks
				// the same class. Each product is updated when existAt finds it and inserted
				// otherwise.
				synchronized (DAOFactory.class) {
					for (Produto p : data) {
						if (dao.existAt(p))
							dao.updateAt(p);
						else
							dao.insertInto(p);
					}
				}
			};
		}.start();
	}

	/**
	 * Executa ao dar algum erro na requisição feita ANTERIORMENTE ao WEB SERVIÇE
	 * Avisa ao usuário
	 */
	@Override
	public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e) 
	{
		if(mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		
		// Falls back to a fixed message when the error carries no description.
		UtilToast.showAlert(this, (e.getDescError() == null) ? "Erro ao baixar produtos, tente novamente mais tarde !" : e.getDescError());
	}
	
	/**
	 * Carrega lista de produtos na tela
	 * @param produto
	 */
	public void carregaLista(List<Produto> produto) {
		
		// A new adapter per call; every group is then expanded so all products are visible.
		ExpandableGerenciamentoEstoque adapter = new ExpandableGerenciamentoEstoque(produto, this);

		mExpandableListView.setAdapter(adapter);

		for (int i = 0; i < produto.size(); i++) {
			mExpandableListView.expandGroup(i);
		}
	}
	
	/**
	 * Verifica se o estabelecimento do usuário é o fundador
	 * @return true se for fundador, false caso contrário
	 */
	private static boolean isFounder() {
		// Integer.parseInt throws NumberFormatException when the establishment number is not
		// numeric.
		return Integer.parseInt(FlexUser.getInstance().getEstabelecimento().getNumero()) == FlexUser.getInstance().getIdFounder();
	}

	/**
	 * Filtra a lista de produtos pelo código ou nome pesquisado
	 */
	@Override
	public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
		// Code, name and query all pass through UtilReplaces.replaceAcentos(..., true) before the
		// contains test. The query is converted again on each pass of the loop.
		if(mListaProduto != null && mListaProduto.size() > 0){
			if(text.equals("")){
				mProdutosLista = mListaProduto;
			}else {
				mProdutosLista = new ArrayList<Produto>();

				String codigo="";
				String nome="";
				for (Produto produto : mListaProduto) {
					codigo = produto.getCodigo();
					nome  = produto.getProduto();

					codigo = UtilReplaces.replaceAcentos(codigo, true);
					nome = UtilReplaces.replaceAcentos(nome, true);
					text = UtilReplaces.replaceAcentos(String.valueOf(text), true);

					if(codigo.contains(text) || nome.contains(text)){
						mProdutosLista.add(produto);
					}
				}
			}
			carregaLista(mProdutosLista);
		}
		// Keeps the cursor in the search field after the adapter is replaced.
		mEditTextPesquisa.requestFocus();			
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
