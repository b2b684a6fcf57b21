/*
 * Backs an expandable cart list in which each Produto is one group with exactly one child row.
 * getChild and getGroup both read mLista at the group position, so childPosition is never used as
 * an index. The child row shows the product name, the selected quantity and the line total. The
 * group row is inflated from its own layout. Both kinds of row are recycled through holders kept
 * in the view's tag.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.normal.PaycardActivity;

import java.util.List;

public class ExpandableCarrinhoProdutosEstoquePayCard extends BaseExpandableListAdapter implements View.OnClickListener {

    private Context mActivity;
    private List<Produto> mLista;
    private PaycardActivity.OnProdutoAdicionadoListener mListener;

    public ExpandableCarrinhoProdutosEstoquePayCard(List<Produto> listaProduto,
            Context context, PaycardActivity.OnProdutoAdicionadoListener listener) {
        mLista = listaProduto;
        mActivity = context;
        mListener = listener;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each product has exactly one child, its detail row.
        return 1;
    }

    @Override
    public Produto getChild(int groupPosition, int childPosition) {
        // childPosition is ignored; the child of group 2 is the same Produto that getGroup(2)
        // returns.
        return mLista.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // This id is always 0, since each group has only one child.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final HolderChildren childrenHolder;

        // The child layout is inflated only when no recycled view is given; otherwise the holder
        // from the tag is reused.
        if (convertView == null) {
            childrenHolder = new HolderChildren();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_expandable_paycard1_child, parent, false);
            childrenHolder.mTextViewProduto = (TextView) convertView.findViewById(R.id.adapterExpandPaycard1_textView_txtProduto);
            childrenHolder.mTextViewQuantidade = (TextView)convertView.findViewById(R.id.adapterExpandPaycard1_textView_txtQuantidade);
            childrenHolder.mTextViewValor = (TextView)convertView.findViewById(R.id.adapterExpandPaycard1_textView_txtValor);
            convertView.setTag(childrenHolder);
        } else {
            /**
             * Seta o holder novamente com a tag.
             */
            childrenHolder = (HolderChildren) convertView.getTag();
        }

        /**
         * Atualiza informações na tela
         */

        final Produto produto = getChild(groupPosition, childPosition);

        final String nome       = produto.getProduto();
        // The quantity is the selected amount in the cart, shown as a plain integer string.
        final String quantidade = String.valueOf(produto.getQtSelecionada());

        /**
         * Valor do produto no carrinho
         */
        final double valor = produto.getQtSelecionada() * produto.getValor();

        childrenHolder.mTextViewProduto.setText(nome);
        childrenHolder.mTextViewQuantidade.setText(quantidade);
        // For example, 3 units at 2.50 give a line total of 7.50 before currency formatting.
        childrenHolder.mTextViewValor.setText(Utils.currencyFormatToDouble(valor));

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
        // Ids are returned as false-stable because they are positions, which shift when the list
        // changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive click events.
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpaned, View convertView, ViewGroup parent) {
        HolderParent parentHolder = null;

        // Group rows reuse a recycled view when one is given and inflate the parent layout
        // otherwise.
        if (convertView == null) {
            parentHolder = new HolderParent();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_expandable_paycard1_parent, parent, false);
            convertView.setTag(parentHolder);
        } else {
            parentHolder = (HolderParent) convertView.getTag();
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    private static class HolderParent {
        TextView mTextView;
    }

    private class HolderChildren {
        TextView mTextViewProduto;
        TextView mTextViewQuantidade;
        TextView mTextViewValor;
    }

}
