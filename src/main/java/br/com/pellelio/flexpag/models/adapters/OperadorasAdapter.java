/*
 * Supplies carrier names (operadoras) to a Spinner. They come from a string array resource when no
 * Recarga is given, otherwise from the OperadoraEnum of each Operadora in the Recarga. Rows are
 * built in code, not inflated from a layout, and getDropDownView reuses getView, so the closed
 * spinner and its drop-down list show the same row.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Operadora;
import br.com.pellelio.api.models.classes.OperadoraEnum;
import br.com.pellelio.api.models.classes.Recarga;
import br.com.pellelio.flexpag.R;

import java.util.List;

public class OperadorasAdapter extends BaseAdapter implements SpinnerAdapter {

	//Atributos
	private String[] mOperadoras;
	private Context mContext;
	
	//ViewHolder
	private static class ViewHolder {
		private TextView hTextViewOperadora;
	}
	
	//Construtor
	public OperadorasAdapter(Context context, Recarga recarga) {
		mContext = context;
		
		// A null Recarga falls back to the R.array.operadoras resource.
		if (recarga == null) {
			mOperadoras = context.getResources().getStringArray(R.array.operadoras);
		}
		else {
			List<Operadora> listOperadoras = recarga.getOperadoras();
			// The array is sized to the Recarga's list, so an empty list gives an empty spinner.
			mOperadoras = new String[listOperadoras.size()];
			
			//Passar as operadoras para o array
			for (int i = 0; i < listOperadoras.size(); i++) {
				OperadoraEnum operadoraEnum = listOperadoras.get(i).getOperadoraTipo();
				// Text comes from the enum's toString(), which is the constant name unless
				// OperadoraEnum overrides it.
				mOperadoras[i] = operadoraEnum.toString();
			}
		}
	}
	
	//Métodos herdados
	@Override
	public int getCount() {
		return mOperadoras.length;
	}

	@Override
	public String getItem(int position) {
		return mOperadoras[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		
		if (convertView == null) {
			
			// Density turns dp into pixels: at density 2.0, 10 gives 20 px horizontal margins and
			// 5 gives 10 px vertical ones.
			float factor = mContext.getResources().getDisplayMetrics().density;
			int paddingLeft = (int) (10*factor);
			int paddingTop = (int) (5*factor);
			
			//Main Linear
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			LinearLayout linearParent = new LinearLayout(mContext);
			linearParent.setLayoutParams(params);
		
			//Second Linear
			LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			LinearLayout linearLayout = new LinearLayout(mContext);
			linearLayout.setId(0);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setLayoutParams(paramsLinear);
		
			//TextView
			LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			paramsTextView.setMargins(paddingLeft, paddingTop, paddingLeft, paddingTop);
			TextView textView = new TextView(mContext);
			textView.setTextColor(Color.BLACK);
			// The single-argument setTextSize takes scaled pixels (sp).
			textView.setTextSize(16);
			textView.setLayoutParams(paramsTextView);
		
			//Note que o textview deve estar dentro do linear
			linearLayout.addView(textView);
			linearParent.addView(linearLayout);
			convertView = linearParent;
			
			holder = new ViewHolder();
			holder.hTextViewOperadora = textView;
			// The holder is kept on the root view, so a recycled view is reused through getTag
			// below.
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		String valor = getItem(position);
		holder.hTextViewOperadora.setText(valor);
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		
		// Passing convertView through lets the drop-down recycle the same kind of row built in
		// getView.
		View view = getView(position, convertView, parent);
		return view;
	}

}
