/*
 * Adapts a list of stock products to an expandable list in which each product is a group with one
 * child row. That row shows the product's details and three buttons: view photo, edit and remove.
 * The adapter itself is the click listener for every button, and each bind stores the current
 * product in the buttons' tags for onClick to read back. Viewing fetches the photo through a
 * PRODUTO_FOTO request and shows it in a dialog. Editing opens AdicionarProdutoEstoqueActivity
 * with the product. Removing asks for confirmation, sends PRODUTO_REMOVE, then deletes the product
 * locally and from the list. VENDEDOR users see only the view button.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.FlexUserTipo;
import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.estoque.AdicionarProdutoEstoqueActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.estoque.GerenciamentoEstoqueActivity;
import br.com.pellelio.flexpag.models.dao.DAO;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.watchers.CurrencyWatcherConfigurations;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.List;

public class ExpandableGerenciamentoEstoque extends BaseExpandableListAdapter implements View.OnClickListener {

    /**
     * Kept by reference, not copied: a successful removal takes the product out of this same list,
     * which is the one the activity passed in.
     */
    private List<Produto> mLista;
    private GerenciamentoEstoqueActivity mActivity;
    /**
     * Read once from the FlexUser singleton in the constructor, so a later change of user type
     * does not affect rows built by this adapter.
     */
    private boolean isVendedor;

    public ExpandableGerenciamentoEstoque(List<Produto> listaProduto, GerenciamentoEstoqueActivity activity) {
        this.mLista = listaProduto;
        this.mActivity = activity;

        FlexUser flexUser = FlexUser.getInstance();
        FlexUserTipo tipo = flexUser.getTipo();

        this.isVendedor = (tipo == FlexUserTipo.VENDEDOR);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each product group has exactly one detail child, and getChild ignores childPosition and
        // returns the group's own product.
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
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        HolderChildren childrenHolder;

        // Views, listeners and the currency watcher are set up only when a row is inflated.
        // Recycled rows reuse the holder stored in the view tag and only get their text and button
        // tags refreshed below.
        if (convertView == null) {
            childrenHolder = new HolderChildren();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_expandable_gerenciamento_estoque_child, parent, false);

            childrenHolder.mTextViewProduto = (TextView) convertView.findViewById(R.id.adapterExpandGerencEstoque_textView_txtProduto);
            childrenHolder.mTextViewDescricao = (TextView) convertView.findViewById(R.id.adapterExpandGerencEstoque_textView_txtDescricao);
            childrenHolder.mTextViewFabricante = (TextView) convertView.findViewById(R.id.adapterExpandGerencEstoque_textView_txtFabricante);
            childrenHolder.mTextViewCodigo = (TextView) convertView.findViewById(R.id.adapterExpandGerencEstoque_textView_txtCodigo);
            childrenHolder.mTextViewQuantidade = (TextView) convertView.findViewById(R.id.adapterExpandGerencEstoque_textView_txtQuantidade);
            childrenHolder.mTextViewEstoqueMinimo = (TextView) convertView.findViewById(R.id.adapterExpandGerencEstoque_textView_txtEstoqueMinimo);
            childrenHolder.mTextViewValor = (TextView) convertView.findViewById(R.id.adapterExpandGerencEstoque_textView_txtValor);
            // Added only in the inflate branch, so a recycled row does not gain one more watcher
            // on every bind.
            childrenHolder.mTextViewValor.addTextChangedListener(new CurrencyWatcherConfigurations(mActivity,childrenHolder.mTextViewValor));

            childrenHolder.mButtonExibir = (Button) convertView.findViewById(R.id.adapterExpandGerencEstoque_button_exibir);
            childrenHolder.mButtonEditar = (Button) convertView.findViewById(R.id.adapterExpandGerencEstoque_button_editar);
            childrenHolder.mButtonExcluir = (Button) convertView.findViewById(R.id.adapterExpandGerencEstoque_button_excluir);

            childrenHolder.mButtonExibir.setOnClickListener(this);
            childrenHolder.mButtonEditar.setOnClickListener(this);
            childrenHolder.mButtonExcluir.setOnClickListener(this);

            // Edit and remove are hidden for VENDEDOR users. The flag is fixed for the whole
            // adapter, so a hidden button never has to be made visible again when the row is
            // reused.
            if (isVendedor) {
                childrenHolder.mButtonEditar.setVisibility(View.GONE);
                childrenHolder.mButtonExcluir.setVisibility(View.GONE);
            }

            // These integer tags are replaced by the Object[] tags set at the end of every bind,
            // which is the form onClick casts the tag to.
            childrenHolder.mButtonExibir.setTag(groupPosition);
            childrenHolder.mButtonEditar.setTag(groupPosition);
            childrenHolder.mButtonExcluir.setTag(groupPosition);

            convertView.setTag(childrenHolder);

        } else {
            childrenHolder = (HolderChildren) convertView.getTag();
        }

        // This is the same product as the group at groupPosition.
        Produto produto = getChild(groupPosition, childPosition);

        String nome =  produto.getProduto();
        String descricao =  produto.getDescricao();
        String fabricante = produto.getFabricante();
        String codigo = produto.getCodigo();
        String quantidade =  produto.getQuantidade();
        String estoqueMinimo = produto.getEstoqueMinimo();
        double valor = produto.getValor();

        childrenHolder.mTextViewProduto.setText(nome);
        childrenHolder.mTextViewDescricao.setText(descricao);
        childrenHolder.mTextViewCodigo.setText(codigo);
        childrenHolder.mTextViewQuantidade.setText(quantidade);
        childrenHolder.mTextViewEstoqueMinimo.setText(estoqueMinimo);
        // The double price is turned into display text by Utils.currencyFormatToDouble.
        childrenHolder.mTextViewValor.setText(Utils.currencyFormatToDouble(valor));

        // A null manufacturer is set to an empty string, so a recycled row does not keep the
        // previous product's manufacturer.
        if (fabricante != null)
            childrenHolder.mTextViewFabricante.setText(fabricante);
        else
            childrenHolder.mTextViewFabricante.setText("");

        if (codigo != null)
            childrenHolder.mTextViewCodigo.setText(codigo);

        // The product is wrapped in a one-element array and set as the tag of each button on every
        // bind. This keeps a recycled row's buttons pointing at the product the row shows now;
        // onClick reads element 0.
        Object[] obj = new Object[]{produto};

        childrenHolder.mButtonExibir.setTag(obj);
        childrenHolder.mButtonEditar.setTag(obj);
        childrenHolder.mButtonExcluir.setTag(obj);

        return convertView;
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
        // Expects the Object[] tag set in getChildView; the clicked button's id then chooses the
        // action.
        Object[] obj = (Object[]) v.getTag();

        final Produto p = ((Produto) obj[0]);

        switch (v.getId()) {

            case R.id.adapterExpandGerencEstoque_button_exibir:

                // The progress dialog is dismissed in both the success and the error callback.
                final ProgressDialog progressDialog = ProgressDialog.show(mActivity, UtilString.getText(mActivity, R.string.text_wait), UtilString.getText(mActivity, R.string.text_adicionarProdutoEstoque_aguarde));
                RequestFactory factory = RequestFactory.getInstance(mActivity);
                Request<Produto, Produto> request = factory.get(RequestType.PRODUTO_FOTO);

                request.setOnRequestListener(new OnRequestListener<Produto>() {
                    @Override
                    public void onRequestFinished(Produto data) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        // The image comes from the clicked product's foto field as a Base64
                        // string; the callback's data argument is not read. A null or empty string
                        // shows no dialog.
                        String foto = p.getFoto();

                        if (foto != null && !foto.equals("")) {
                            byte[] fotoByte = Base64.decode(foto, Base64.DEFAULT);
                            // BitmapFactory.decodeByteArray returns null for bytes it cannot
                            // decode, and in that case showPicture receives a null bitmap.
                            Bitmap fotoBitmap = BitmapFactory.decodeByteArray(fotoByte, 0, fotoByte.length);
                            showPicture(fotoBitmap);
                        }
                    }

                    @Override
                    public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        // On failure only the error message is shown; the product and the list
                        // stay unchanged.
                        UtilToast.showAlert(mActivity, e.getMessage());
                    }
                });

                request.doRequest(p);

                break;
            case R.id.adapterExpandGerencEstoque_button_editar:

                // The whole product goes in as the produtoTag extra, so Produto must be a type
                // that putExtra accepts, such as Serializable or Parcelable.
                Intent it = new Intent(mActivity, AdicionarProdutoEstoqueActivity.class);

                it.putExtra("produtoTag", p);
                mActivity.startActivity(it);
                break;
            case R.id.adapterExpandGerencEstoque_button_excluir:


                // Runs only when the user confirms in the alert built below. The remote removal
                // must finish before anything is deleted locally.
                View.OnClickListener listenerPositive = new View.OnClickListener() {

                    ProgressDialog mProgressDialog;

                    @Override
                    public void onClick(View v) {

                        mProgressDialog = ProgressDialog.show(mActivity, UtilString.getText(mActivity, R.string.text_wait), UtilString.getText(mActivity, R.string.text_adicionarProdutoEstoque_aguarde));
                        RequestFactory factory = RequestFactory.getInstance(mActivity);
                        Request<Produto, Boolean> request = factory.get(RequestType.PRODUTO_REMOVE);

                        request.setOnRequestListener(new OnRequestListener<Boolean>() {
                            @Override
                            public void onRequestFinished(Boolean data) {

                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                    mProgressDialog.dismiss();

                                // When the request finishes, the product is deleted from the local
                                // DAO store, a toast confirms it, and it is removed from mLista
                                // before notifyDataSetChanged. This order lets the redraw already
                                // see the shorter list.
                                DAO<Produto> dao = (DAO<Produto>) DAOFactory.getInstance(mActivity).getFactory(DAOFactory.DAO_PRODUTOS);
                                dao.deleteFrom(p);

                                UtilToast.showAlert(mActivity, R.string.text_adicionarProdutoEstoque_removido);

                                mLista.remove(p);

                                notifyDataSetChanged();
                            }

                            @Override
                            public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e) {
                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                    mProgressDialog.dismiss();

                                UtilToast.showAlert(mActivity, e.getMessage());
                            }
                        });

                        request.doRequest(p);
                    }
                };

                // Declining only dismisses the alert, and no request is sent.
                View.OnClickListener listenerNegative = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UtilToast.dismissAlert();
                    }
                };

                // Shows the confirmation alert with yes and no buttons wired to the two listeners
                // above.
                UtilToast.showAlert(mActivity,
                        R.string.text_attention,
                        R.string.text_removerProdutoEstoque_confirmacao,
                        R.string.text_yes,
                        listenerPositive,
                        R.string.text_no,
                        listenerNegative);

                break;

            default:
                break;
        }
    }

    /**
     * Group rows are inflated from the parent layout and returned as they are; no product data is
     * bound to them here.
     */
    public View getGroupView(int groupPosition, boolean isExpaned, View convertView, ViewGroup parent) {
        if (convertView == null) {
            HolderParent parentHolder = new HolderParent();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_expandable_gerenciamento_estoque_parent, parent, false);
            convertView.setTag(parentHolder);
        } else {
            HolderParent parentHolder = (HolderParent) convertView.getTag();
        }

        return convertView;
    }

    private static class HolderParent {
        TextView mTextView;
    }

    private class HolderChildren {
        TextView mTextViewProduto, mTextViewDescricao, mTextViewFabricante, mTextViewCodigo, mTextViewQuantidade, mTextViewEstoqueMinimo, mTextViewValor;
        Button mButtonExibir, mButtonEditar, mButtonExcluir;
    }

    /**
     * Shows the bitmap in a new Dialog styled with MyStyleDialog. The bitmap sits in an ImageView
     * at its natural size (wrap_content both ways), centered in a vertical LinearLayout.
     */
    private void showPicture(Bitmap bitmap) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
