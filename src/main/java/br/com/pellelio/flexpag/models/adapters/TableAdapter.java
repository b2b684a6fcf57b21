/*
 * Shows installment options as rows with the installment count, the price per installment and the
 * total, and highlights one selected row. setArrayAdapter must be called first: it takes the
 * totals, reads from SharedPreferences whether to show them in descending order (default true)
 * and, if so, sorts them from highest to lowest. getIndex then reverses row positions in
 * descending mode, so the count labels run from N down to 1. getView turns each total and its
 * count into display text with Utils.currencyFormatToDouble.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TableAdapter extends BaseAdapter {

	//Atributos
	private static final String SHARED_PREFERENCES_NAME = "MySharedPreferences";
	/**
	 * Read from preferences each time setArrayAdapter runs; getIndex uses it to map rows to
	 * installment counts.
	 */
	private boolean mIsDecrescente;
	/**
	 * Same list the caller passed to setArrayAdapter; descending mode sorts it in place, so the
	 * caller's list is reordered too.
	 */
	private List<Double> mList;
	private Context mContext;
	
	//ViewHolder
	private class ViewHolder {
		LinearLayout hLinearLayoutHorizontal;
		TextView hTextViewPlot;
		TextView hTextViewPricePlot;
		TextView hTextViewTotalPrice;
	}
	
	//Para que possamos selecionar a tableview
	private int mSelected = 0;

	//Construtor
	public TableAdapter(Context context) {
		mContext = context;
	}
	
	//Métodos herdados
	@Override
	public int getCount() {
		// Before setArrayAdapter the list is null and the table counts as empty.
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
	public View getView(int position, View convertView, ViewGroup parent) {

		// Every call inflates a new row and ignores convertView, so the holder only groups the
		// lookups for this call.
		ViewHolder holder = new ViewHolder();
		
		//Inflar a view
		LayoutInflater inflater = LayoutInflater.from(mContext);
		convertView = inflater.inflate(R.layout.adapter_tableview, parent, false);
		
		holder.hLinearLayoutHorizontal = (LinearLayout) convertView.findViewById(R.id.adapterTable_linearLayout);
		holder.hTextViewPlot = (TextView) convertView.findViewById(R.id.tableview_textView_plot);
		holder.hTextViewPricePlot = (TextView) convertView.findViewById(R.id.tableview_textView_pricePlot);
		holder.hTextViewTotalPrice = (TextView) convertView.findViewById(R.id.tableview_textView_totalPrice);
		
		
		//Destacar a tableview selecionada
		if (mSelected == position) {
			// Both branches set a background, so highlighting depends only on whether mSelected
			// equals this position.
			holder.hLinearLayoutHorizontal.setBackgroundColor(Color.parseColor("#FF8133"));
		}
		else {
			holder.hLinearLayoutHorizontal.setBackgroundColor(Color.parseColor("#00000000"));
		}
		
		//Valor total e preço das parcelas
		double plotValue = getItem(position);
		int index = getIndex(position);
		
		// In descending mode with 12 items, position 0 maps to index 11 and shows "12x".
		String plot = String.valueOf(index + 1) + "x";
		String totalPrice = getPlotTotalValue(plotValue);
		// The per-installment price is the total divided by the count: a total of 120.0 at "3x"
		// shows the formatted 40.0.
		String pricePlot = getPlotValue(plotValue, index + 1);
		
		holder.hTextViewPlot.setText(plot);
		holder.hTextViewTotalPrice.setText(totalPrice);
		holder.hTextViewPricePlot.setText(pricePlot);
		
		return convertView;
	}
	
	public int getIndex(int i) {
		int index;
		if (mIsDecrescente) {
			// Reverses the position: with 12 items, i = 0 gives 11 and i = 11 gives 0.
			index = getCount() - i - 1;
		}
		else {
			index = i;
		}
		return index;
	}
	
	//Métodos
	public String getPlotTotalValue(double totalValue) {
		return Utils.currencyFormatToDouble(totalValue);
	}
	
	public String getPlotValue(double totalValue, int plot) {
		// From getView, plot is index + 1, so it is at least 1 and the division is never by zero.
		return Utils.currencyFormatToDouble(totalValue/plot);
	}
	
	//Métodos getter/setter
	public List<Double> getParcelas() {
		return mList;
	}
	
	public void setArrayAdapter(List<Double> x) {
		mList = x;
		
		//Ordem das parcelas
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		// When the key has never been saved, the default is true, so the list is sorted
		// descending.
		mIsDecrescente = sharedPreferences.getBoolean("parcelaDecrescente", true);
		
		//Ordernar
		if (mIsDecrescente) {
			Collections.sort(mList, new Comparator<Double>() {

				@Override
				public int compare(Double lhs, Double rhs) {
					// Reversed arguments give descending order, highest total first.
					return rhs.compareTo(lhs);
				}
				
			});
		}
	}
	
	//Selecionar tableview
	public void setSelected(int i) {
		// Only stores the index; the list is not redrawn until the caller refreshes it, for
		// example with notifyDataSetChanged.
		mSelected = i;
	}
	
	//Tableview selecionada
	public int getSelected() {
		return mSelected;
	}
}
