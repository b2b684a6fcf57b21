/*
 * Checks a quantity typed into an EditText against the Produto's stock. An accepted value is
 * stored on the Produto and reported to the cart listener, while a value above stock or below zero
 * is replaced by the text held before the edit.
 */
package br.com.pellelio.flexpag.models.watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.estoque.CarrinhoEstoqueProdutosActivity;

public class QuantidadeProdutoWatcher implements TextWatcher {
	private EditText mEditTextQuantidade;
	private Produto mProduto;
	private boolean mIsUpdating;
	private boolean mIsUpdatingBefore;
	private String mEditTextQuantidadeBefore;
	private CarrinhoEstoqueProdutosActivity.OnProdutoCarrinhoWatherListener mListenerWatcher;

	public QuantidadeProdutoWatcher(EditText editTextQuantidade,
			Produto produto, CarrinhoEstoqueProdutosActivity.OnProdutoCarrinhoWatherListener listenerWatcher) {
		mEditTextQuantidade = editTextQuantidade;
		mProduto = produto;
		mListenerWatcher = listenerWatcher;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		if (mIsUpdatingBefore) {
			mIsUpdatingBefore = false;
		} else {
			// Toggled like mIsUpdating, so the nested callback from the rewrite in onTextChanged
			// is skipped and the saved text stays the one from before the user's edit.
			mIsUpdatingBefore = true;
			if(s != null){
				mEditTextQuantidadeBefore = s.toString();
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (mIsUpdating) {
			mIsUpdating = false;
		} else {
			mIsUpdating = true;
			String quantidade = s.toString();
			int qt = 0;
			// Blank text is rewritten as 0 without notifying. Text that fails to parse counts as
			// 0, which passes the checks and is stored and reported.
			if (!quantidade.trim().equals("")) {
				try {
					qt = Integer.parseInt(quantidade);
				} catch (Exception e) {

				}

				// Example: with stock 5 and 3 in the field, typing 7 gives 37, which exceeds 5, so
				// 3 is restored.
				if (Integer.parseInt(mProduto.getQuantidade()) < qt) {
					if (!mEditTextQuantidadeBefore.equals("")) {
						qt = Integer.parseInt(mEditTextQuantidadeBefore);
					} else {
						qt = 0;
					}
				} else {
					if (qt >= 0) {
						mProduto.setQtSelecionada(qt);
						mListenerWatcher.onProdutoCarrinhoWather(mProduto);
					} else {
						if (!mEditTextQuantidadeBefore.equals("")) {
							qt = Integer.parseInt(mEditTextQuantidadeBefore);
						} else {
							qt = 0;
						}
					}
				}
			}
			mEditTextQuantidade.setText(String.valueOf(qt));
			mEditTextQuantidade.setSelection(mEditTextQuantidade.getText().length());
		}
	}
}
