/*
 * Shows FAQ entries in an expandable list, where each map key is a question shown as a group title
 * and its value is the one answer child. Both constructors copy the keys into mFaq and sort them
 * by the number in the first two characters of each key, so group positions follow that numbering.
 * The three-argument constructor also keeps the ExpandableListView, so expanding one group
 * collapses the group expanded before it. The two-argument constructor leaves that behaviour off.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pellelio.flexpag.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/** Adapter de faq criado utilizando {@link br.com.pellelio.flexpag.models.adapters.ExpandableFaqAdapter.HolderParent}
 *  e {@link br.com.pellelio.flexpag.models.adapters.ExpandableFaqAdapter.HolderChildren} **/
public class ExpandableFaqAdapter extends BaseExpandableListAdapter {

    /**
     * Maps question text to answer text; getChild reads the answer from here by key.
     */
    HashMap<String, String> mMapsFaq;
    private List<String> mFaq;
    private Context mContext;
    /**
     * Position of the last group expanded. It starts at 0, so the first expansion of any other
     * group also calls collapse on group 0.
     */
    private int mLastGroupExpanded = 0;
    private ExpandableListView mExpandable;
    /**
     * Stays true for the two-argument constructor, where mExpandable is never set and
     * onGroupExpanded never collapses groups.
     */
    private boolean mConstrutorPesquisa = true;


    public ExpandableFaqAdapter(HashMap<String, String> mapsFaq, Context context) {
        mContext = context;
        mMapsFaq = mapsFaq;
        Set<String> chaves = mapsFaq.keySet();

        mFaq = new ArrayList<>();
        mFaq.addAll(chaves);

        Collections.sort(mFaq, new Comparator<String>() {
            public int compare(String a1, String a2) {
                // Turns the key prefix into a number: "3. Como" gives "3." then "3" then 3, and
                // "12. Qual" gives 12. So 3 sorts before 12, unlike plain string order.
                return Integer.parseInt(a1.substring(0, 2).replaceAll("[.]", "").trim()) - Integer.parseInt(a2.substring(0, 2).replaceAll("[.]", "").trim());
            }
        });

    }

    /**
     * Same setup as the constructor above, plus the list view used to collapse the previously
     * expanded group.
     */
    public ExpandableFaqAdapter(HashMap<String, String> mapsFaq, Context context, ExpandableListView expandable) {
        mConstrutorPesquisa = false;
        mExpandable = expandable;
        mContext = context;
        mMapsFaq = mapsFaq;
        Set<String> chaves = mapsFaq.keySet();

        mFaq = new ArrayList<>();
        mFaq.addAll(chaves);

        Collections.sort(mFaq, new Comparator<String>() {
            public int compare(String a1, String a2) {
                return Integer.parseInt(a1.substring(0, 2).replaceAll("[.]", "").trim()) - Integer.parseInt(a2.substring(0, 2).replaceAll("[.]", "").trim());
            }
        });
    }

    private class HolderParent {
        TextView mTextViewTituloFaq;

    }

    private class HolderChildren {
        TextView mTextViewFaqRespostaTitulo;
        TextView mTextViewRespostaFaq;
        LinearLayout mLinearLayoutRespostaFaq;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each question has exactly one child, which is its answer.
        return 1;
    }

    @Override
    public String getChild(int groupPositon, int childPosInt) {
        // The answer is looked up by the question text found at this group position.
        return mMapsFaq.get(getGroup(groupPositon));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        HolderChildren holder;
        if (view == null) {
            holder = new HolderChildren();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_expandable_faq_child, viewGroup, false);
            holder.mTextViewFaqRespostaTitulo = (TextView) view.findViewById(R.id.expandableFaqChild_textView_faqRespostaTitulo);
            holder.mTextViewRespostaFaq = (TextView) view.findViewById(R.id.expandableFaqChild_textView_faqResposta);
            holder.mLinearLayoutRespostaFaq = (LinearLayout) view.findViewById(R.id.expandableFaqChild_linearLayout_contextoItem);
            view.setTag(holder);

        } else {
            holder = (HolderChildren) view.getTag();
        }

        String conteudo = getChild(groupPosition, childPosition);
        // The container is made visible on every bind, because a recycled view may come from any
        // row.
        holder.mLinearLayoutRespostaFaq.setVisibility(View.VISIBLE);
        holder.mTextViewRespostaFaq.setText(conteudo);

        return view;
    }

    @Override
    public String getGroup(int groupPosition) {
        String key = mFaq.get(groupPosition);
        return key;
    }

    @Override
    public int getGroupCount() {
        return mFaq.size();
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
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_expandable_faq_parent, viewGroup, false);
            holder.mTextViewTituloFaq = (TextView) view.findViewById(R.id.expandableFaqParent_textView_tituloFaq);
            view.setTag(holder);

        } else {
            holder = (HolderParent) view.getTag();
        }

        String titulo = getGroup(groupPosition);
        holder.mTextViewTituloFaq.setText(titulo);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // Collapses the previous group only when a different group opens and a list view was
        // given. For example, with group 2 open, expanding 5 collapses 2 and records 5.
        if (mLastGroupExpanded != groupPosition) {
            if (!mConstrutorPesquisa) {
                mExpandable.collapseGroup(mLastGroupExpanded);
            }
        }
        mLastGroupExpanded = groupPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
