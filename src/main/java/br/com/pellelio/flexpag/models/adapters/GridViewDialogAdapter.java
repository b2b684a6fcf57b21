/*
 * Grid adapter for month/year entries, each shown as the Util.getMonth text for the numeric month,
 * a slash and the year, with one cell highlighted as selected. The selection starts at the last
 * item and is moved with setSelected; getView sets each cell's background from the selection and
 * its text colour and weight from isAtivo.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.ExtratoData;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.utils.Util;

import java.util.List;

public class GridViewDialogAdapter extends BaseAdapter {

    private Context mContext;
    private List<ExtratoData> mList;
    /**
     * Index of the highlighted cell; -1 matches no position.
     */
    private int mSelected = -1;

    private static class ViewHolder {
        TextView hTextView;
        LinearLayout hLinearLayout;
    }

    public GridViewDialogAdapter(Context context, List<ExtratoData> list) {
        mContext = context;
        mList = list;
        // The last entry starts selected, and an empty list gives -1, so no cell is highlighted.
        // The constructor needs a non-null list, even though getCount accepts null.
        mSelected = list.size() - 1;
    }

    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    public ExtratoData getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout root's layout_ attributes are not applied
            // against the grid.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_mes_ano, null, false);
            holder = new ViewHolder();
            holder.hTextView = (TextView) convertView.findViewById(R.id.mesAno_textView_deviceName);
            holder.hLinearLayout = (LinearLayout) convertView.findViewById(R.id.mesAno_linearLayout_linear);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExtratoData extratoData = getItem(position);
        // getMes must hold an integer string, or parseInt throws.
        holder.hTextView.setText(Util.getMonth(Integer.parseInt(extratoData.getMes())) + "/" + extratoData.getAno());

        // The selected cell gets an orange background with white bold text when active and grey
        // normal text when not. Other cells get white with blue bold text when active and the same
        // grey otherwise. Every branch sets both colour and typeface, so a recycled cell keeps no
        // old styling.
        if (position == mSelected) {
            holder.hLinearLayout.setBackgroundColor(getColor(R.color.ORANGE));
            if (extratoData.isAtivo()) {
                holder.hTextView.setTextColor(getColor(R.color.WHITE));
                holder.hTextView.setTypeface(null, Typeface.BOLD);
            } else {
                holder.hTextView.setTextColor(getColor(R.color.CINZA_EXTRATO));
                holder.hTextView.setTypeface(null, Typeface.NORMAL);
            }
        } else {
            holder.hLinearLayout.setBackgroundColor(getColor(R.color.WHITE));
            if (extratoData.isAtivo()) {
                holder.hTextView.setTextColor(getColor(R.color.BLUE_EXTRATO));
                holder.hTextView.setTypeface(null, Typeface.BOLD);
            } else {
                holder.hTextView.setTextColor(getColor(R.color.CINZA_EXTRATO));
                holder.hTextView.setTypeface(null, Typeface.NORMAL);
            }
        }

        return convertView;
    }

    private int getColor(int color) {
        return mContext.getResources().getColor(color);
    }

    /**
     * Only stores the index; a cell shows the change the next time getView runs for it.
     */
    public void setSelected(int selected) {
        mSelected = selected;
    }
}
