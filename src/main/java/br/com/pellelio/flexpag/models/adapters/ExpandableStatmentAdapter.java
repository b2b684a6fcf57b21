/*
 * Expandable statement list that groups movements under a date string: each key of the given map
 * becomes a group, and the list of Movimentacao stored under it supplies that group's children.
 * The constructor copies the keys into mKeys and sorts them by date, and every position lookup
 * goes from mKeys into mHashMap, so group positions follow that sorted order. A group header shows
 * its date key and a subtotal of its movements whose status is DISPONIVEL or PAGO. A child row
 * shows description, hour, value and a status text with image. Rows are recycled through view
 * holders kept in the view tags.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.ComprovanteStatus;
import br.com.pellelio.api.models.classes.Movimentacao;
import br.com.pellelio.api.models.classes.MovimentacaoD200;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.utils.UtilReceipt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ExpandableStatmentAdapter extends BaseExpandableListAdapter {

    private HashMap<String, List<Movimentacao>> mHashMap;
    /**
     * Keys in display order, fixed at construction; group position n maps to mKeys.get(n) and then
     * to that key's list.
     */
    private List<String> mKeys;
    private Context mContext;

    public ExpandableStatmentAdapter(HashMap<String, List<Movimentacao>> receipts, Context context) {
        mHashMap = receipts;
        mContext = context;

        Iterator<String> iterator = mHashMap.keySet().iterator();
        mKeys = new ArrayList<String>(mHashMap.size());
        while (iterator.hasNext()) {
            mKeys.add(iterator.next());
        }

        // Most recent dates first
        Collections.sort(mKeys, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Both keys are parsed as dd/MM/yy and must parse for compareTo to have dates to
                // work on. Comparing date2 against date1 reverses the order, so 05/03/24 sorts
                // before 01/03/24.
                Date date1 = null;
                Date date2 = null;
                try {
                    date1 = new SimpleDateFormat("dd/MM/yy").parse(lhs);
                    date2 = new SimpleDateFormat("dd/MM/yy").parse(rhs);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return date2.compareTo(date1);
            }
        });
    }

    @Override
    public Movimentacao getChild(int groupPosition, int childPosition) {
        String key = mKeys.get(groupPosition);
        List<Movimentacao> receipts = mHashMap.get(key);
        // childPosition must be within the list stored under that group's key.
        return receipts.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    private class HolderChildren {
        TextView hcTextViewDescription;
        TextView hcTextViewHour;
        TextView hcTextViewTransactionStatus;
        TextView hcTextViewTotalValue;
        ImageView hcImageViewTransactionStatus;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View childView, ViewGroup parent) {
        HolderChildren childrenHolder;

        if (childView == null) {
            childrenHolder = new HolderChildren();

            childView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_expandable_extrato_child, parent, false);

            childrenHolder.hcTextViewDescription = (TextView) childView
                    .findViewById(R.id.expandableExtratoChild_textView_description);
            childrenHolder.hcTextViewHour = (TextView) childView
                    .findViewById(R.id.expandableExtratoChild_textView_hour);
            childrenHolder.hcTextViewTotalValue = (TextView) childView
                    .findViewById(R.id.expandableExtratoChild_textView_value);
            childrenHolder.hcImageViewTransactionStatus = (ImageView) childView
                    .findViewById(R.id.expandableExtratoChild_imageView_status);
            childrenHolder.hcTextViewTransactionStatus = (TextView) childView
                    .findViewById(R.id.expandableExtratoChild_textView_status);
            childView.setTag(childrenHolder);
        } else {
            childrenHolder = (HolderChildren) childView.getTag();
        }

        String key = mKeys.get(groupPosition);
        List<Movimentacao> receipts = mHashMap.get(key);
        Movimentacao receipt = receipts.get(childPosition);
        // Only MovimentacaoD200 entries supply a status for the child row; any other movement
        // shows the name and image for UNKNOWN.
        ComprovanteStatus status = ComprovanteStatus.UNKNOWN;
        
        if (receipt instanceof MovimentacaoD200) {
            status = ((MovimentacaoD200)receipt).getStatus();
        }

        String statusString = Utils.getComprovanteStatusNome(status);
        String description = receipt.getDescricao();
        String value = String.valueOf(receipt.getValor());
        String hour = Utils.getHora(receipt.getData());
        int id = UtilReceipt.getImageFromStatus(status);

        // The value is turned into text and parsed back before currency formatting, e.g. 12.5
        // becomes "12.5" and then 12.5 again.
        String valueFormatted = Utils.currencyFormatToDouble(Double.parseDouble(value));

        childrenHolder.hcTextViewDescription.setText(description);
        // Text sizes are set on every bind and, with TextView.setTextSize(float), are read as
        // scaled pixels.
        childrenHolder.hcTextViewDescription.setTextSize(12);
        childrenHolder.hcTextViewHour.setText(hour);
        childrenHolder.hcTextViewTransactionStatus.setText(statusString);
        childrenHolder.hcTextViewTransactionStatus.setTextSize(12);
        childrenHolder.hcTextViewTotalValue.setText(valueFormatted);
        // An id of 0 means the status has no image, and the image view is cleared.
        if (id != 0) {
            childrenHolder.hcImageViewTransactionStatus.setImageResource(id);
        } else {
            childrenHolder.hcImageViewTransactionStatus.setImageDrawable(null);
        }
        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String key = mKeys.get(groupPosition);
        List<Movimentacao> receipts = mHashMap.get(key);
        // An empty list under a key gives a header with no child rows.
        return receipts.size();
    }

    @Override
    public List<Movimentacao> getGroup(int groupPosition) {
        String key = mKeys.get(groupPosition);
        List<Movimentacao> receipts = mHashMap.get(key);
        return receipts;
    }

    @Override
    public int getGroupCount() {
        return mKeys.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    private class HolderParent {
        TextView hpTextViewDate;
        TextView hpTextViewSubTotal;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpaned, View convertView, ViewGroup parent) {
        HolderParent parentHolder;
        if (convertView == null) {
            parentHolder = new HolderParent();
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.adapter_expandable_extrato_parent, parent, false);

            parentHolder.hpTextViewDate = (TextView) convertView
                    .findViewById(R.id.expandableExtratoParent_textView_date);
            parentHolder.hpTextViewSubTotal = (TextView) convertView
                    .findViewById(R.id.expandableExtratoParent_textView_subTotal);
            convertView.setTag(parentHolder);
        } else {
            parentHolder = (HolderParent) convertView.getTag();
        }

        String key = mKeys.get(groupPosition);

        parentHolder.hpTextViewDate.setText(key);
        // The subtotal reads getStatus from each Movimentacao and adds only DISPONIVEL and PAGO
        // amounts: values 10.0 PAGO, 5.0 DISPONIVEL and 3.0 with another status give 15.0.
        double valorTotal = 0;
        List<Movimentacao> mov = getGroup(groupPosition);
        for (Movimentacao movimentacao : mov) {
            ComprovanteStatus status = movimentacao.getStatus();
            if (status == ComprovanteStatus.DISPONIVEL || status == ComprovanteStatus.PAGO) {
                valorTotal += movimentacao.getValor();
            }
        }
        String valorTotalStr = Utils.currencyFormatToDouble(valorTotal);
        parentHolder.hpTextViewSubTotal.setText(valorTotalStr);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Only the map is replaced; mKeys and its order stay as the constructor built them, so every
     * group position still looks up those keys in the new map.
     */
    public void setReceipts(HashMap<String, List<Movimentacao>> mReceipts) {
        mHashMap = mReceipts;
    }
}
