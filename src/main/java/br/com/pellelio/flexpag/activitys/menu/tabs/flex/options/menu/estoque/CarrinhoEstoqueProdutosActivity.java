/*
 * Lets the user pick stock products into a cart. It keeps a map of selected products keyed by the
 * parsed product id and shows a running total in a currency-formatted text view. The map may
 * arrive pre-filled through the "produtos" extra, and then the total is recomputed from it.
 * onResume loads products with a positive quantity and price from the local DAO and hands them to
 * the expandable list adapter, together with the shared map and two callbacks. The callbacks
 * adjust quantities and the total, a search field filters the list by code or name, and confirming
 * returns the map and the total to the caller as the activity result.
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

import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.AboutActivity;
import br.com.pellelio.flexpag.activitys.SupportActivity;
import br.com.pellelio.flexpag.models.adapters.ExpandableSelecaoEstoqueToPaycard;
import br.com.pellelio.flexpag.models.dao.DAO;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.watchers.CurrencyWatcherConfigurations;
import br.com.pellelio.flexpag.utils.UtilReplaces;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CarrinhoEstoqueProdutosActivity extends Activity
		implements View.OnClickListener, TextWatcher {

	/**
	 * Last computed cart total, sent back as "valorVenda" on confirm; each callback resets it to 0
	 * before recomputing.
	 */
	private double mFinalAtual = 0.0D;
	private ExpandableListView mExpandableListView;
	/**
	 * List currently shown: either the same object as mProdutosListaOriginal or a filtered copy
	 * built in onTextChanged.
	 */
	private List<Produto> mProdutosLista;
	/**
	 * Products from the DAO whose quantity and price are both positive; null when none qualify.
	 */
	private List<Produto> mProdutosListaOriginal;
	private EditText mEditTextPesquisa;
	private TextView mTotalSelecao;
	private OnProdutoCarrinhoListener mListener = null;
	private OnProdutoCarrinhoWatherListener mListenerWatcher = null;
	/**
	 * Selected products keyed by Integer.parseInt of the product id; the instance held here when
	 * carregaListaDAO runs is the one handed to the adapter.
	 */
	private HashMap<Integer, Produto> mProdutos = new HashMap<Integer, Produto>();
	/**
	 * Receives the entries of mProdutos on confirm and is the map sent back to the caller.
	 */
	private HashMap<Integer, Produto> mProdutosOriginal = new HashMap<Integer, Produto>();
	private LinearLayout mLinearLayoutValores;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selecao_estoque_to_paycard);
		mTotalSelecao = (TextView) findViewById(R.id.carrinho_textView_textoValorTotal);   
		mTotalSelecao.addTextChangedListener(new CurrencyWatcherConfigurations(this, mTotalSelecao));
		// With no text set, the hint shows a formatted zero.
		mTotalSelecao.setHint(Utils.currencyFormatToDouble(0.0));
		Button buttonBack = (Button) findViewById(R.id.gerenciamentoEstoque_button_back);
		buttonBack.setOnClickListener(this);
		Button buttonConfirm = (Button) findViewById(R.id.carrinho_button_confirmar);
		buttonConfirm.setOnClickListener(this);
		ImageButton buttonPesquisar  = (ImageButton) findViewById(R.id.carrinho_imageButton_pesquisar);
		buttonPesquisar.setOnClickListener(this);
		mExpandableListView = (ExpandableListView) findViewById(R.id.deviceManagemant_expandableListView_estoque);
		mExpandableListView.setGroupIndicator(null);

		mLinearLayoutValores = (LinearLayout) findViewById(R.id.carrinho_linearLayout_valores);
		mEditTextPesquisa = (EditText) findViewById(R.id.carrinho_editText_pesquisa);  
		mEditTextPesquisa.addTextChangedListener(this);  
		
		Bundle bundle = getIntent().getExtras();
		
		// A map from the caller restores an earlier selection, and the total is rebuilt from its
		// quantities rather than read from an extra.
		if(bundle.containsKey("produtos")){
			HashMap<Integer, Produto> mHProdutos = (HashMap<Integer, Produto>) bundle.getSerializable("produtos");
			mProdutos = mHProdutos;
			setValorInstance();
		}

		// Adapter callback for adding or removing one unit: type 0 adds valor to the displayed
		// total and increments the product's selected quantity, type 1 subtracts and decrements.
		// The base is parsed back from the text view, so a displayed 10.00 with valor 2.5 and type
		// 0 becomes 12.5. If parsing fails the base is 0.
		mListener =  new OnProdutoCarrinhoListener() {

			@Override
			public void onAdicionado(Produto produto, double valor, int incrementoTypo, int solicit) {
				double valorAtual = 0;
				try {
					valorAtual = Utils.numberParseToDouble(mTotalSelecao.getText().toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				Double valorSolicitado = valor;
				mFinalAtual = 0;

				switch (incrementoTypo) {
				case 0:
					mFinalAtual = valorAtual + 	valorSolicitado;
					atualizaCarrinhoProdutos(produto, incrementoTypo, solicit);
					break;
				case 1:
					mFinalAtual = valorAtual - 	valorSolicitado;
					atualizaCarrinhoProdutos(produto, incrementoTypo, solicit);
					break;
				default:
					break;
				} 
				mTotalSelecao.setText(Utils.currencyFormatToDouble(mFinalAtual));
			}
		};

		// Adapter callback for an edited product: it stores the product under its id, replacing
		// any earlier entry, then recomputes the total from scratch as the sum of valor times
		// qtSelecionada, e.g. 2 x 3.0 plus 1 x 4.5 gives 10.5. A null product leaves the map and
		// the displayed text as they were.
		mListenerWatcher =  new OnProdutoCarrinhoWatherListener() {

			@Override
			public void onProdutoCarrinhoWather(Produto produto){
				Set<Integer> chaves;
				Produto p;
				mFinalAtual = 0;
				if(produto != null){
					if(mProdutos != null){
						if (mProdutos.containsKey(Integer.parseInt(produto.getId()))) {
							mProdutos.remove(Integer.parseInt(produto.getId()));
							mProdutos.put(Integer.parseInt(produto.getId()), produto);
						}else{
							mProdutos.put(Integer.parseInt(produto.getId()), produto);
						}
					}
					chaves = mProdutos.keySet();
					for (Integer chave : chaves) {
						p = mProdutos.get(chave);
						mFinalAtual = mFinalAtual + p.valor * p.qtSelecionada;
					}
					mTotalSelecao.setText(Utils.currencyFormatToDouble(mFinalAtual));
				}
			}
		};
	}

	/**
	 * Sums qtSelecionada times getValor over every non-null key and writes the result to the text
	 * view; a null or empty map shows zero.
	 */
	private void setValorInstance() {
		double Valor;
		mFinalAtual = 0;
		Set<Integer> chaves;
		if(mProdutos != null){
			chaves = mProdutos.keySet();
			for (Integer chave : chaves) {
				if(chave != null){
					Valor = mProdutos.get(chave).getValor();
					mFinalAtual = mFinalAtual +(mProdutos.get(chave).getQtSelecionada() * Valor);
					
				}
			}

		}
		mTotalSelecao.setText(Utils.currencyFormatToDouble(mFinalAtual));

	}

	/**
	 * Removing and then putting under the same key stores the object returned by creMetsProduto,
	 * which is the same product after its quantity change. A null map is left alone.
	 */
	private void atualizaCarrinhoProdutos(Produto produto, int incrementoTypo, int solicit){
		if(mProdutos != null){
			if (mProdutos.containsKey(Integer.parseInt(produto.getId()))) {
				mProdutos.remove(Integer.parseInt(produto.getId()));
				mProdutos.put(Integer.parseInt(produto.getId()), creMetsProduto(produto, incrementoTypo));
			}else{
				mProdutos.put(Integer.parseInt(produto.getId()), creMetsProduto(produto, incrementoTypo));
			}
		}
	}

	/**
	 * Changes the passed product in place: plus one for type 0, minus one for type 1, unchanged
	 * for any other type.
	 */
	private Produto creMetsProduto(Produto produto, int incrementoTypo) {
		switch (incrementoTypo) {
		case 0:
			produto.setQtSelecionada(produto.getQtSelecionada() + 1);
			break;
		case 1:
			produto.setQtSelecionada(produto.getQtSelecionada() - 1);
			break;
		default:
			break;
		}
		return produto;
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		DAO<Produto> instanceDao = (DAO<Produto>) DAOFactory.getInstance(this).getFactory(DAOFactory.DAO_PRODUTOS); 
		
		// Rebuilt on every resume, so products added on another screen show up on return.
		List<Produto> contextDAO = instanceDao.getAllFrom("produtos");
		mProdutosListaOriginal = null;
		
		for (int i = 0; i < contextDAO.size(); i++) {
			int quantidade = 0;
			double valor = 0.00;
			// A non-numeric quantity leaves quantidade at 0, and a price of 0 or less fails the
			// same test, so such products are left out.
			try {
				quantidade = Integer.parseInt(contextDAO.get(i).getQuantidade());
				valor = contextDAO.get(i).getValor();
			} catch (Exception e) {
			}
			if(quantidade > 0 && valor > 0){
				if(mProdutosListaOriginal == null)
					mProdutosListaOriginal = new ArrayList<Produto>();
				mProdutosListaOriginal.add(contextDAO.get(i));
			}
		}
		mProdutosLista = mProdutosListaOriginal;
		
		// With no qualifying product no new adapter is set, and whatever was shown before, if
		// anything, stays.
		if(mProdutosListaOriginal != null && mProdutosListaOriginal.size() > 0)
			carregaListaDAO(mProdutosListaOriginal);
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
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gerenciamentoEstoque_button_adicionarItem:
			Intent intent = new Intent();
			intent.setClass(this, AdicionarProdutoEstoqueActivity.class);
			startActivity(intent);
			break;

		case R.id.gerenciamentoEstoque_button_back:
			finish();
			break;
			
		// Swaps the totals area for the search field; onBackPressed reverses the swap.
		case R.id.carrinho_imageButton_pesquisar:
			mLinearLayoutValores.setVisibility(View.GONE);
			mEditTextPesquisa.setVisibility(View.VISIBLE);
			break;
		// Copies the selection into mProdutosOriginal and returns it with mFinalAtual, so the
		// caller gets both the map and the total.
		case R.id.carrinho_button_confirmar:
			mProdutosOriginal.putAll(mProdutos);
			Intent data = new Intent();
			data.putExtra("produtos", mProdutosOriginal);
			data.putExtra("valorVenda", mFinalAtual);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {

		// Clearing the text fires onTextChanged, which rebuilds the list, before the field is
		// hidden; otherwise back closes the activity.
		if(mEditTextPesquisa.isShown())
		{
			mEditTextPesquisa.setText("");
			mEditTextPesquisa.setVisibility(View.GONE);
			mLinearLayoutValores.setVisibility(View.VISIBLE);
		}else
		{
			super.onBackPressed();
		}
	}


	/**
	 * Implemented in onCreate and passed to the adapter: incrementoTypo 0 adds, 1 subtracts.
	 */
	public interface OnProdutoCarrinhoListener{
		void onAdicionado(Produto produto, double valor, int incrementoTypo, int solicit);
	}

	/**
	 * Implemented in onCreate; receives a whole product whose selection changed.
	 */
	public interface OnProdutoCarrinhoWatherListener{
		void onProdutoCarrinhoWather(Produto produto);
	}

	/**
	 * Builds a new adapter on each call with both callbacks and the shared selection map, then
	 * expands every group so all products are visible at once.
	 */
	public void carregaListaDAO(List<Produto> produto) {
		
		ExpandableSelecaoEstoqueToPaycard adapter = new ExpandableSelecaoEstoqueToPaycard(produto, this, mListener, mListenerWatcher, mProdutos);

		mExpandableListView.setAdapter(adapter);

		for (int i = 0; i < produto.size(); i++) {
			mExpandableListView.expandGroup(i);
		}
	}

	/**
	 * A product is kept when its code or name, after UtilReplaces.replaceAcentos(..., true),
	 * contains the query processed the same way. The list is rebuilt even when nothing matches.
	 * Nothing is filtered while no product qualified in onResume.
	 */
	@Override
	public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
		if(mProdutosListaOriginal != null && mProdutosListaOriginal.size() > 0){
			if(text.equals("")){
				mProdutosLista = mProdutosListaOriginal;
			}else {
				mProdutosLista = new ArrayList<Produto>();

				String codigo="";
				String nome="";
				for (Produto produto : mProdutosListaOriginal) {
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
			carregaListaDAO(mProdutosLista);
		}
		// Keeps the cursor in the search field after the list is replaced.
		mEditTextPesquisa.requestFocus();	
		
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

}
