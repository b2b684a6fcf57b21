/*
 * Lists recharge amounts as a table, showing for each amount the amount itself, the fixed
 * per-recharge charge and their sum. The row at the position held in mSelected is highlighted.
 * Callers move the highlight with setSelected and must then call notifyDataSetChanged, because
 * setSelected alone does not redraw. mSelected starts at 0, so the first row is highlighted until
 * it is changed.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;

import java.util.List;

public class AdapterValoresRecarga extends BaseAdapter {

    private Context mContext;
    private List<Double> mList;
    private double mValorPorRecarga;
    private int mSelected = 0;

    public AdapterValoresRecarga(Context context, List<Double> valores, double valorPorRecarga) {
        mContext = context;
        mValorPorRecarga = valorPorRecarga;
        mList = valores;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never calls getItem on it.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Double getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        // Every call inflates a fresh row and ignores convertView, so no recycled view can carry
        // an old highlight.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_tableview, parent, false);
        holder.hLinearLayoutHorizontal = (LinearLayout) convertView.findViewById(R.id.adapterTable_linearLayout);
        holder.hTextViewPlot = (TextView) convertView.findViewById(R.id.tableview_textView_plot);
        holder.hTextViewPricePlot = (TextView) convertView.findViewById(R.id.tableview_textView_pricePlot);
        holder.hTextViewTotalPrice = (TextView) convertView.findViewById(R.id.tableview_textView_totalPrice);

        if (mSelected == position) {
            // The selected row gets a solid colour, and every other row gets a fully transparent
            // background.
            holder.hLinearLayoutHorizontal.setBackgroundColor(Color.parseColor("#FF8133"));
        } else {
            holder.hLinearLayoutHorizontal.setBackgroundColor(Color.parseColor("#00000000"));
        }

        final double plotValue = getItem(position);
        final String plot = getPlotTotalValue(plotValue);
        // For example, an amount of 20.0 with mValorPorRecarga 1.5 shows 20.0, 1.5 and a total of
        // 21.5, each formatted by Utils.currencyFormatToDouble.
        final String totalPrice = getPlotTotalValue(mValorPorRecarga + plotValue);
        final String pricePlot = getPlotTotalValue(mValorPorRecarga);

        holder.hTextViewPlot.setText(plot);
        holder.hTextViewTotalPrice.setText(totalPrice);
        holder.hTextViewPricePlot.setText(pricePlot);

        return convertView;
    }

    public String getPlotTotalValue(double totalValue) {
        return Utils.currencyFormatToDouble(totalValue);
    }

    public void setSelected(int position) {
        mSelected = position;
    }

    public int getSelected() {
        return mSelected;
    }

    private class ViewHolder {
        LinearLayout hLinearLayoutHorizontal;
        TextView hTextViewPlot, hTextViewTotalPrice, hTextViewPricePlot;
    }
}
