/*
 * Filters an expandable list of sales receipts, grouped under string keys, by the authorization
 * code being typed. It rebuilds the list's adapter on every change and expands all of the
 * adapter's groups.
 */
package br.com.pellelio.flexpag.models.watchers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ExpandableListView;

import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.flexpag.models.adapters.ExpandableComprovantesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ReceiptSearchWatcher implements TextWatcher {
	private HashMap<String, List<Venda>> mReceipts;
	private ExpandableListView mExpandable;
	private Context mContext;
	private String[] mKeys;
	public ReceiptSearchWatcher(Context context, HashMap<String, List<Venda>> receipts, ExpandableListView expandable){
		mContext = context;
		mReceipts = receipts;
		mExpandable = expandable;
		// Group keys are copied once here, so keys added to the map later are never searched,
		// while the lists under existing keys are read afresh on each search.
		Iterator<String> it = receipts.keySet().iterator();
		mKeys = new String[receipts.keySet().size()];
		int n = 0;
		while(it.hasNext()){
			mKeys[n++] = it.next();
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String searchAuthorizationCode = s.toString();
		if(searchAuthorizationCode.equals("")){
			refresh(mReceipts);
		}else{
			searchReceipt(searchAuthorizationCode);
		}
	}

	private void searchReceipt(String searchAuthorizationCode) {
		HashMap<String, List<Venda>> mAuxReceipts = new HashMap<String, List<Venda>>();
		for (String string : mKeys) {
			List<Venda> aux = new ArrayList<Venda>();
			if(mReceipts.get(string) != null){
				for (Venda venda : mReceipts.get(string)) {
						// This is a case-sensitive substring match on the authorization code.
						// Groups with no matches, or with a null list, are left out of the result.
						if(venda.getComprovante().getCodigoAutorizacao().contains(searchAuthorizationCode)){
							aux.add(venda);
						}
				}
				if(aux.size() > 0){
					mAuxReceipts.put(string, aux);
				}
			}
		}
		refresh(mAuxReceipts);
	}

	private void refresh(HashMap<String, List<Venda>> mAuxReceipts) {
		// A fresh adapter is built for every change, with the full map when the text is empty, and
		// each group is expanded so its receipts show without a tap.
		ExpandableComprovantesAdapter adapter = new ExpandableComprovantesAdapter(mAuxReceipts, mContext);
		mExpandable.setAdapter(adapter);
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			mExpandable.expandGroup(i);
		}
	}
}
