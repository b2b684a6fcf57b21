/*
 * Filters a FAQ list shown in an ExpandableListView as the user types a search query. Each change
 * builds a new ExpandableFaqAdapter and sets it on the list. While the query has at most one
 * character, the adapter gets the whole map. Otherwise it gets only the entries whose key contains
 * the query. Filtering always reads from the full map held in mFaq, so deleting characters widens
 * the result again.
 */
package br.com.pellelio.flexpag.models.watchers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ExpandableListView;

import br.com.pellelio.flexpag.models.adapters.ExpandableFaqAdapter;
import br.com.pellelio.flexpag.utils.UtilReplaces;

import java.util.HashMap;
import java.util.Set;

public class FaqWatcher implements TextWatcher {

    private HashMap<String, String> mFaq;
    private Context mContext;
    private ExpandableListView mExpandableList;

    public FaqWatcher(Context context, ExpandableListView expandableList, HashMap<String, String> faq) {
        this.mFaq = faq;
        this.mContext = context;
        this.mExpandableList = expandableList;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int after) {
        String filtro;
        ExpandableFaqAdapter adapter;

        // The query and each key both pass through UtilReplaces.replaceAcentos(..., true), so they
        // are compared in the same form. The match is a plain substring test, null keys are
        // skipped, and no match yields an adapter over an empty map.
        if (s.length() > 1) {
            filtro = UtilReplaces.replaceAcentos(s.toString(), true).trim();

            HashMap<String, String> faqContext = this.mFaq;
            HashMap<String, String> faqFiltrado = new HashMap<>();

            Set<String> chaves = faqContext.keySet();
            for (String chave : chaves) {
                if (chave != null) {
                    String chaveSemAcentos = UtilReplaces.replaceAcentos(chave, true);

                    int index = chaveSemAcentos.indexOf(filtro);
                    if (index > -1) {
                        faqFiltrado.put(chave, faqContext.get(chave));
                    }
                }
            }

            adapter = new ExpandableFaqAdapter(faqFiltrado,mContext);

        } else {
            adapter = new ExpandableFaqAdapter(mFaq,mContext);
        }

        mExpandableList.setAdapter(adapter);

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
