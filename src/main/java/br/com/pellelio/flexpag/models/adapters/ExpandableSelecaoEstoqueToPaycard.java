/*
 * Adapter for an expandable list of stock products in which every product is a group with exactly
 * one child row showing its details, a read-only quantity field and three buttons. The adapter
 * handles all button clicks itself: the view button sends a PRODUTO_FOTO request and shows the
 * product photo in a dialog, while the add and remove buttons step the quantity between 0 and the
 * product's stock and report each step to the OnProdutoCarrinhoListener. Per-position counts live
 * in mValores, which runs parallel to mLista. The caller's mProdutos map, keyed by numeric product
 * id, takes precedence over those counts when the quantity field is filled. Each child's buttons
 * carry a tag holding the product and its quantity field, so onClick can find both.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.estoque.CarrinhoEstoqueProdutosActivity;
import br.com.pellelio.flexpag.models.watchers.CurrencyWatcherConfigurations;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableSelecaoEstoqueToPaycard extends BaseExpandableListAdapter 
        implements View.OnClickListener {
    
    /**
     * Caches the child row's views so a recycled row skips findViewById; it is stored as the row's
     * tag.
     */
    private class HolderChildren {
        TextView mTextViewProduto;
        TextView mTextViewDescricao;
        TextView mTextViewFabricante;
        TextView mTextViewCodigo;
        TextView mTextViewQuantidade;
        TextView mTextViewEstoqueMinimo;
        TextView mTextViewValor;
        
        EditText mEditTextQt;
        
        Button mButtonExibir;
        Button mButtonAdd;
        Button mButtonDel;
    }
    
    private Context mActivity;
    private List<Produto> mLista;
    /**
     * Quantity chosen in this adapter for each product, indexed like mLista and seeded with zeros
     * in the constructor, so the two lists must keep the same length and order.
     */
    private List<Integer> mValores;
    
    /**
     * Receives every add or remove step made with the row buttons.
     */
    private CarrinhoEstoqueProdutosActivity.OnProdutoCarrinhoListener mListener;
    private CarrinhoEstoqueProdutosActivity.OnProdutoCarrinhoWatherListener mListenerWatcher;
    
    /**
     * Caller's map from numeric product id to a product already in the cart; this adapter only
     * reads it, and an entry's getQtSelecionada overrides mValores when a row is bound.
     */
    private HashMap<Integer, Produto> mProdutos;
    
    public ExpandableSelecaoEstoqueToPaycard(List<Produto> produto, Context context, 
            CarrinhoEstoqueProdutosActivity.OnProdutoCarrinhoListener listener,
            CarrinhoEstoqueProdutosActivity.OnProdutoCarrinhoWatherListener listenerWatcher,
            HashMap<Integer, Produto> produtos) {
        mActivity = context;
        mListener = listener;
        mListenerWatcher = listenerWatcher;
        mProdutos = produtos;
        mLista = produto;
        // mValores gets one counter per item the list holds at this moment, so the list must be
        // non-null and its length must not change while the adapter uses it.
        mValores = new ArrayList<Integer>(mLista.size());
        for (int i = 0; i < mLista.size(); i++) {
            mValores.add(0);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each product group has exactly one child, the detail row, which is why getChild ignores
        // childPosition.
        return 1;
    }

    @Override
    public Produto getChild(int groupPosition, int childPosition) {
        return mLista.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    
    @Override
    public View getChildView(final int groupPosition, final int childPosition, 
                boolean isLastChild, View childView, ViewGroup parent) {
        HolderChildren childrenHolder;
        // Only a freshly inflated row gets its views looked up and the currency watcher and click
        // listeners attached; a recycled row reuses them through its tag, so no second watcher is
        // stacked on the same TextView.
        if (childView == null) {
            childrenHolder = new HolderChildren();
            childView = LayoutInflater.from(mActivity).inflate(
                    R.layout.adapter_expandable_selecao_estoque_to_paycard1_child, 
                        parent, false);
            
            childrenHolder.mTextViewProduto = (TextView) childView
                    .findViewById(R.id.adapterExpandGerencEstoque_textView_txtProduto);
            childrenHolder.mTextViewDescricao = (TextView)childView
                        .findViewById(R.id.adapterExpandGerencEstoque_textView_txtDescricao);
            childrenHolder.mTextViewFabricante = (TextView)childView
                        .findViewById(R.id.adapterExpandGerencEstoque_textView_txtFabricante);
            childrenHolder.mTextViewCodigo = (TextView)childView
                        .findViewById(R.id.adapterExpandGerencEstoque_textView_txtCodigo);
            childrenHolder.mTextViewQuantidade = (TextView)childView
                        .findViewById(R.id.adapterExpandGerencEstoque_textView_txtQuantidade);
            childrenHolder.mTextViewEstoqueMinimo = (TextView)childView
                        .findViewById(R.id.adapterExpandGerencEstoque_textView_txtEstoqueMinimo);
            childrenHolder.mTextViewValor = (TextView)childView
                        .findViewById(R.id.adapterExpandGerencEstoque_textView_txtValor);
            childrenHolder.mTextViewValor.addTextChangedListener(
                    new CurrencyWatcherConfigurations(mActivity, childrenHolder.mTextViewValor));
            
            childrenHolder.mEditTextQt = (EditText) childView
                    .findViewById(R.id.editTextQntProduto);
            // The quantity field is display only: it starts at "0" and cannot be focused, clicked
            // or edited, so only the add and remove buttons change it.
            childrenHolder.mEditTextQt.setText("0");
            childrenHolder.mEditTextQt.setFocusable(false);
            childrenHolder.mEditTextQt.setClickable(false);
            childrenHolder.mEditTextQt.setEnabled(false);
            
            childrenHolder.mButtonExibir = (Button)childView
                    .findViewById(R.id.adapterExpandGerencEstoque_button_exibir);
            childrenHolder.mButtonAdd = (Button) childView
                    .findViewById(R.id.imageButton1);
            childrenHolder.mButtonDel = (Button) childView
                    .findViewById(R.id.imageButton2);
            
            childrenHolder.mButtonExibir.setOnClickListener(this);
            childrenHolder.mButtonAdd.setOnClickListener(this);
            childrenHolder.mButtonDel.setOnClickListener(this);
            childView.setTag(childrenHolder);
        }
        else {
            childrenHolder = (HolderChildren) childView.getTag();
        }
        
        Produto produto = getChild(groupPosition, childPosition);
        
        String nome = produto.getProduto();
        String descricao = produto.getDescricao();
        String fabricante = produto.getFabricante();
        String codigo = produto.getCodigo();
        String quantidade = produto.getQuantidade();
        String estoqueMinimo = produto.getEstoqueMinimo();
        double valor = produto.getValor();
        
        childrenHolder.mTextViewProduto.setText(nome);
        childrenHolder.mTextViewDescricao.setText(descricao);
        childrenHolder.mTextViewCodigo.setText(codigo);
        childrenHolder.mTextViewQuantidade.setText(quantidade);
        childrenHolder.mTextViewEstoqueMinimo.setText(estoqueMinimo);
        childrenHolder.mTextViewValor.setText(
                Utils.currencyFormatToDouble(valor));
        
        // A missing manufacturer is shown as empty text so that a recycled row does not keep the
        // previous product's manufacturer.
        if (fabricante != null)
            childrenHolder.mTextViewFabricante.setText(fabricante);
        else
            childrenHolder.mTextViewFabricante.setText("");
        if (codigo != null)
            childrenHolder.mTextViewCodigo.setText(codigo);
        
        Produto p = getChild(groupPosition, childPosition);
        Integer count = mValores.get(groupPosition);
        
        // Ids are parsed as integers, so a non-numeric id throws NumberFormatException here. For a
        // product found in mProdutos the cart quantity is shown: id "12" with an entry whose
        // getQtSelecionada is 3 shows 3 even when mValores holds 0 for this position.
        if (mProdutos.containsKey(Integer.parseInt(produto.getId()))) {
            childrenHolder.mEditTextQt.setText(
                    mProdutos.get(Integer.parseInt(produto.getId())).
                    getQtSelecionada() + "");
        }
        else {
            childrenHolder.mEditTextQt.setText(count + "");
        }
        // Reapplied on every bind, including for recycled rows.
        childrenHolder.mEditTextQt.setFocusable(false);
        childrenHolder.mEditTextQt.setClickable(false);
        childrenHolder.mEditTextQt.setEnabled(false);
        
        // All three buttons get the same tag, with the product at index 0 and this row's quantity
        // field at index 1, the order onClick reads them in; the tag is replaced on every bind
        // because rows are recycled.
        Object[] obj = { p, childrenHolder.mEditTextQt }; 
        childrenHolder.mButtonAdd.setTag(obj);
        childrenHolder.mButtonDel.setTag(obj);
        childrenHolder.mButtonExibir.setTag(obj);

        return childView;
    }

    @Override
    public Produto getGroup(int groupPosition) {
        return mLista.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mLista.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    @Override
    public void onClick(View v) {
        // Every button click lands here; the view's tag must be the two-element array set in
        // getChildView, and the view id picks the action.
        final Object[] obj = (Object[]) v.getTag();
        final Produto produto = (Produto) obj[0];
        final EditText edit = (EditText) obj[1];
        int valorDecrescente;
        int valorCrescente;        
        int location;
        int value;
        double valor;
        
        switch (v.getId()) {
            case R.id.adapterExpandGerencEstoque_button_exibir:
                // The progress dialog is dismissed in both the success callback and the error
                // callback.
                final ProgressDialog progressDialog = ProgressDialog.show(mActivity, 
                        UtilString.getText(mActivity, R.string.text_wait),
                            UtilString.getText(
                                mActivity, R.string.text_adicionarProdutoEstoque_aguarde));
                
                RequestFactory factory = RequestFactory.getInstance(mActivity);
                Request<Produto, Produto> request = factory.get(RequestType.PRODUTO_FOTO);
                request.setOnRequestListener(new OnRequestListener<Produto>() {
                    @Override
                    public void onRequestFinished(Produto data) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        
                        // The photo is read from the clicked product as a Base64 string; when it
                        // is null or empty, the progress dialog simply closes and no picture is
                        // shown.
                        String foto = produto.getFoto();
                        if (foto != null && !foto.equals("")) {
                            byte[] fotoByte = Base64.decode(foto, Base64.DEFAULT);
                            // BitmapFactory.decodeByteArray returns null for bytes that do not
                            // form an image, in which case the dialog shows an empty ImageView.
                            Bitmap fotoBitmap = BitmapFactory
                                    .decodeByteArray(fotoByte, 0, fotoByte.length);
                            showPicture(fotoBitmap);
                        }
                    }
                    
                    @Override
                    public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        
                        UtilToast.showAlert(mActivity, e.getMessage());
                    }
                });
                
                request.doRequest(produto);
                break;
            case R.id.imageButton1:
                // Text that does not parse counts as 0. The count rises only while it is below the
                // stock quantity, which must itself parse as an integer: with stock "5" a field at
                // 4 becomes 5, and a further tap does nothing.
                valorCrescente = 0;
                try {
                    valorCrescente = Integer.parseInt(edit.getText().toString());
                }
                catch (NumberFormatException e) {
                }
                if (valorCrescente < Integer.parseInt(produto.getQuantidade())) {
                    edit.setText(String.valueOf(valorCrescente + 1));
                    
                    valor = produto.getValor();
                    
                    // If the product is already in the cart map, its selected quantity is copied
                    // onto this product before the listener receives it.
                    if (mProdutos.containsKey(Integer.parseInt(produto.getId()))) {
                        produto.setQtSelecionada(
                                mProdutos.get(Integer.parseInt(produto.getId())).getQtSelecionada());
                    }
                    // The counter is found with indexOf, which uses Produto equality; the product
                    // must be in mLista, otherwise location is -1 and the get fails.
                    location = mLista.indexOf(produto);
                    value = mValores.get(location) + 1;
                    mValores.set(location, value);
                    
                    // Passes the unit price and 0 as third argument, where the remove branch
                    // passes 1; both branches pass 1 as the last argument.
                    mListener.onAdicionado(produto, valor, 0, 1);
                }
                break;
            case R.id.imageButton2:
                // Text that does not parse counts as 0, so the tap then does nothing.
                valorDecrescente = 0;
                try {
                    valorDecrescente = Integer.parseInt(edit.getText().toString());
                }
                catch (NumberFormatException e) {
                }
                // The count never goes below zero: a field at 1 becomes 0, and at 0 a tap does
                // nothing.
                if (valorDecrescente > 0) {
                    edit.setText(String.valueOf(valorDecrescente - 1));
                    
                    valor = produto.getValor();
                    
                    if (mProdutos.containsKey(Integer.parseInt(produto.getId()))) {
                        produto.setQtSelecionada(
                                mProdutos.get(Integer.parseInt(produto.getId())).getQtSelecionada());
                    }
                    location = mLista.indexOf(produto);
                    value = mValores.get(location) - 1;
                    mValores.set(location, value);
                    
                    mListener.onAdicionado(produto, valor, 1, 1);
                }
                break;
        }
    }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpaned, View converView, ViewGroup parent) {
        // Headers are inflated anew on each call without reusing converView, and nothing is bound
        // to them here.
        return LayoutInflater.from(mActivity).inflate(
                R.layout.adapter_expandable_gerenciamento_estoque_parent, parent, false);
    }

    /**
     * Shows the bitmap centred in a wrap-content ImageView inside a Dialog styled with
     * R.style.MyStyleDialog; each call builds and shows a new dialog.
     */
    private void showPicture(Bitmap bitmap) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView imageView = new ImageView(mActivity);
        imageView.setLayoutParams(params);
        imageView.setImageBitmap(bitmap);
        
        LinearLayout linearLayout = new LinearLayout(mActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(imageView);
        
        Dialog dialog = new Dialog(mActivity, R.style.MyStyleDialog);
        dialog.setContentView(linearLayout);
        dialog.show();
    }
}
