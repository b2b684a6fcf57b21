/*
 * Shows sales receipts in an expandable list, with one group per date key of the given map and one
 * child row per Venda under that key. The constructor and setReceipts copy the map's keys into
 * mKeys and sort them newest first by parsing them as dd/MM/yy dates. Every group or child lookup
 * goes from position to key through mKeys, then from key to list through the map. Group rows show
 * the key text under a fixed authorization label. Child rows show description, hour, formatted
 * total, last card digits, card flag image and authorization code. Both row kinds reuse recycled
 * views through a holder kept in the view tag.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.utils.UtilCard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/** Adapter para comprovantes de venda criadas utilizando {@link br.com.pellelio.flexpag.models.adapters.ExpandableComprovantesAdapter.HolderParent}
 *  e {@link br.com.pellelio.flexpag.models.adapters.ExpandableComprovantesAdapter.HolderChildren} **/
public class ExpandableComprovantesAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Receipts keyed by date text in dd/MM/yy form. Only the reference is kept, so changes to a
     * list in this map show up on later lookups, but a key added after sorting is absent from
     * mKeys until setReceipts is called.
     */
    private HashMap<String, List<Venda>> mHashMap;
    /**
     * Fixes the group order: group position i reads mHashMap at key mKeys.get(i).
     */
    private List<String> mKeys;

    public ExpandableComprovantesAdapter(HashMap<String, List<Venda>> mReceipts, Context mContext) {
        this.mHashMap = mReceipts;
        this.mContext = mContext;

        // Keys are copied into a list because HashMap iteration order is not defined, while group
        // positions need one fixed order.
        Iterator<String> iterator = mHashMap.keySet().iterator();
        mKeys = new ArrayList<>(mHashMap.size());
        while (iterator.hasNext())
            mKeys.add(iterator.next());

        Collections.sort(mKeys, MAIS_RECENTE_PRIMEIRO);
    }

    /**
     * Orders keys by parsed date, descending, because d2.compareTo(d1) reverses the natural order:
     * "05/03/24" sorts before "01/03/24". A new SimpleDateFormat is built for each parse.
     */
    private static final Comparator<String> MAIS_RECENTE_PRIMEIRO = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            Date d1 = null;
            Date d2 = null;
            try {
                d1 = new SimpleDateFormat("dd/MM/yy").parse(o1);
                d2 = new SimpleDateFormat("dd/MM/yy").parse(o2);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return d2.compareTo(d1);
        }
    };

    /** HolderParent possui textviews, que serão configurados posteriormente como título com data e informações
     *  referentes a autorização **/
    private class HolderParent {
        TextView hpTextViewDate;
        TextView hpTextViewAuthorization;
    }

    /** HolderChildren possui textviews, imagens e outros views. Sendo responsavel por
     *  configurar dados de uma venda. **/
    private class HolderChildren {
        TextView hcTextViewDescription;
        TextView hcTextViewHour;
        TextView hcTextViewTotalValue;
        TextView hcTextViewCardNumber;
        TextView hcTextViewAuthorizationCode;
        ImageView hcImageViewCardFlag;
    }


    @Override
    public Venda getChild(int groupPosition, int childPosInt) {
        // Child lookup goes from group position to key, from key to that date's list, then to the
        // index within the list.
        String key = mKeys.get(groupPosition);
        List<Venda> sells = mHashMap.get(key);
        return sells.get(childPosInt);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions; hasStableIds returns false, so the list does not depend on them
        // across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        HolderChildren holder;
        // On first use the layout is inflated and its views are cached in a HolderChildren set as
        // the tag. A recycled view gives its holder back through the tag, so every view is set
        // again below for the new row.
        if (view == null) {
            holder = new HolderChildren();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_expandable_comprovantes_child, viewGroup, false);
            holder.hcTextViewDescription = (TextView) view.findViewById(R.id.expandableComprovantesChild_textView_description);
            holder.hcTextViewHour = (TextView) view.findViewById(R.id.expandableComprovantesChild_textView_hour);
            holder.hcTextViewTotalValue = (TextView) view.findViewById(R.id.expandableComprovantesChild_textView_value);
            holder.hcTextViewCardNumber = (TextView) view.findViewById(R.id.expandableComprovantesChild_textView_cardNumber);
            holder.hcTextViewAuthorizationCode = (TextView) view.findViewById(R.id.expandableComprovantesChild_textView_code);
            holder.hcImageViewCardFlag = (ImageView) view.findViewById(R.id.expandableComprovantesChild_imageView_flag);
            view.setTag(holder);

        } else {
            holder = (HolderChildren) view.getTag();
        }

        String key = mKeys.get(groupPosition);
        List<Venda> sells = mHashMap.get(key);
        Venda sell = sells.get(childPosition);

        String description = sell.getDescricao();
        Calendar cal = sell.getComprovante().getData();
        String hour = br.com.pellelio.api.models.utils.Utils.getHora(cal);
        String totalValue = String.valueOf(sell.getValorTotal());
        String cartaoNumber = sell.getCliente().getCartaoCredito().getNumero();
        String substringCartaoNumber = "";
        // Only the last four digits are shown: "4111111111111111" becomes "1111". With no number
        // the view is hidden and given empty text.
        if (cartaoNumber != null) {
            substringCartaoNumber = cartaoNumber.substring(cartaoNumber.length() - 4);
            holder.hcTextViewCardNumber.setVisibility(View.VISIBLE);
        }else{
            holder.hcTextViewCardNumber.setVisibility(View.GONE);
        }
        String authorizationCode = sell.getComprovante().getCodigoAutorizacao();
        // UtilCard turns the card's bandeira into a drawable resource id, which is used below as
        // the image background.
        int cardFlag = UtilCard.getFlagBitmap(sell.getCliente().getCartaoCredito().getBandeira());


        holder.hcTextViewDescription.setText(description);
        holder.hcTextViewHour.setText(hour);
        // The total goes through String.valueOf and back through Double.parseDouble before
        // currency formatting, for example 12.5 to "12.5" to 12.5.
        holder.hcTextViewTotalValue.setText(Utils.currencyFormatToDouble(Double.parseDouble(totalValue)));
        holder.hcTextViewCardNumber.setText(substringCartaoNumber);
        holder.hcImageViewCardFlag.setBackgroundResource(cardFlag);
        holder.hcTextViewAuthorizationCode.setText(authorizationCode);


        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String key = mKeys.get(groupPosition);
        List<Venda> sells = mHashMap.get(key);
        // The child count is the size of the list stored under this group's key.
        return sells.size();
    }

    @Override
    public List<Venda> getGroup(int groupPosition) {
        String key = mKeys.get(groupPosition);
        List<Venda> sells = mHashMap.get(key);
        return sells;
    }

    @Override
    public int getGroupCount() {
        return mKeys.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        HolderParent holder;
        if (view == null) {
            holder = new HolderParent();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_expandable_comprovantes_parent, viewGroup, false);
            holder.hpTextViewAuthorization = (TextView) view.findViewById(R.id.expandableComprovantesParent_textView_authorization);
            holder.hpTextViewDate = (TextView) view.findViewById(R.id.expandableComprovantesParent_textView_date);
            view.setTag(holder);

        } else {
            holder = (HolderParent) view.getTag();
        }

        // The label comes from a string resource and is set again on every bind; the date key
        // itself is the group title.
        holder.hpTextViewAuthorization.setText(R.string.text_authorization);

        String key = mKeys.get(groupPosition);
        holder.hpTextViewDate.setText(key);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every receipt row can be selected.
        return true;
    }

    /** Metodo que permite definir um novo hashmap de vendas **/
    public void setReceipts(HashMap<String, List<Venda>> mReceipts) {
        // The map is replaced and mKeys is rebuilt from its keys in the same order as the
        // constructor, since group lookups go through it.
        this.mHashMap = mReceipts;
        mKeys = new ArrayList<>(mHashMap.keySet());
        Collections.sort(mKeys, MAIS_RECENTE_PRIMEIRO);
    }
}
