/*
 * Supplies rows for a list of ProductMoney items, each showing a quantity, a description and a
 * value formatted by Utils.currencyFormatToDouble. Rows are recycled through a ViewHolder held in
 * the view's tag, so the three TextViews are looked up only when a row is first inflated.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.classes.ProductMoney;

import java.util.List;

public class AdapterProductMoney extends BaseAdapter {

    /**
     * The list is held by reference, so changes the caller makes appear after
     * notifyDataSetChanged.
     */
    private List<ProductMoney> mProductMoneys;
    private Context mContext;

    public AdapterProductMoney(Context context, List<ProductMoney> productMoneys) {
        mContext = context;
        mProductMoneys = productMoneys;
    }

    @Override
    public int getCount() {
        return mProductMoneys.size();
    }

    @Override
    public ProductMoney getItem(int position) {
        return mProductMoneys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if(convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_money_products, null);
            holder = new ViewHolder();
            holder.quantidade = (TextView) convertView.findViewById(R.id.moneyProducts_textView_qntd);
            holder.descricao = (TextView) convertView.findViewById(R.id.moneyProducts_textView_descriptionProduct);
            holder.valor = (TextView) convertView.findViewById(R.id.moneyProducts_textView_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ProductMoney productMoney = getItem(position);
        // The quantity is shown as its plain decimal string, with no grouping or units.
        final String quantidade = String.valueOf(productMoney.getQuantidade());
        final String descricao = productMoney.getDescricao();
        final double valor = productMoney.getValor();
        // Only the formatted string reaches the screen; the raw double is not stored on the row.
        final String valorStr = Utils.currencyFormatToDouble(valor);

        holder.quantidade.setText(quantidade);
        holder.descricao.setText(descricao);
        holder.valor.setText(valorStr);

        return convertView;
    }

    private static class ViewHolder {
        TextView quantidade, descricao, valor;
    }
}
