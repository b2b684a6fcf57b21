/*
 * Shows a list of pins as expandable groups, each with the pin's name and a buy button, plus a
 * single child that shows the pin's count. The adapter itself is the click listener for every
 * group button. getGroupView stores the group position in the button's tag on each bind, and
 * onClick reads it back to decide which alert to show. Group and child views are recycled through
 * holders kept in the view tag.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Pin;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.List;

public class ExpandablePinsCompraAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

	private Context mContext;
	private List<Pin> mListaPins;
	private int lastGroupExpanded = 0;
	private ExpandableListView mExpandable;

	public ExpandablePinsCompraAdapter(List<Pin> listaPins, Context context,
			ExpandableListView expandable) {
		mExpandable = expandable;
		mContext = context;
		mListaPins = listaPins;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per pin; getChild ignores childPosition and returns the same pin as the group.
		return 1;
	}

	@Override
	public Pin getChild(int groupPosition, int childPosition) {
		return mListaPins.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		HolderChildren childrenHolder;
		if (null == convertView) {
			childrenHolder = new HolderChildren();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_expandable_pins_transferencia_child,
					parent, false);
			childrenHolder.mTextViewPinResposta = (TextView) convertView
					.findViewById(R.id.expandablePinsListChild_textView_pinResposta);
			childrenHolder.mLinearLayoutResposta = (LinearLayout) convertView
					.findViewById(R.id.expandablePinsListChild_linearLayout_contextoItem);

			convertView.setTag(childrenHolder);
		} else {
			childrenHolder = (HolderChildren) convertView.getTag();
		}

		Pin pin = getChild(groupPosition, childPosition);

		// Visibility is forced on every bind, so a recycled view always shows the answer panel.
		childrenHolder.mLinearLayoutResposta.setVisibility(View.VISIBLE);
		// The count is shown as its decimal string, so a count of 3 displays as 3.
		childrenHolder.mTextViewPinResposta
				.setText(String.valueOf(pin.getCount()));

		return convertView;
	}

	@Override
	public Pin getGroup(int groupPosition) {
		return mListaPins.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mListaPins.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpaned,
			View convertView, ViewGroup parent) {
		HolderParent parentHolder;
		if (null == convertView) {
			parentHolder = new HolderParent();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_expandable_pins_transferencia_parent,
					parent, false);
			parentHolder.mTextViewTituloPin = (TextView) convertView
					.findViewById(R.id.expandablePinsTransferenciaParent_textView_tituloPin);
			parentHolder.mBtnAtivarPin = (Button) convertView
					.findViewById(R.id.expandablePinsListParent_button_ativarPin);
			// The listener is attached only when the view is inflated; recycled views keep it, so
			// only the button's tag needs refreshing on each bind.
			parentHolder.mBtnAtivarPin.setOnClickListener(this);
			convertView.setTag(parentHolder);
		} else {
			parentHolder = (HolderParent) convertView.getTag();
		}
		// Recycled views must point the button at the current group
		parentHolder.mBtnAtivarPin.setTag(groupPosition);

		Pin titulo = getGroup(groupPosition);

		parentHolder.mTextViewTituloPin.setText(titulo.getNome());

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onClick(View view) {
		// The tag is the Integer set in getGroupView; the unboxing cast expects every view routed
		// here to carry one.
		int groupPosition = (Integer) view.getTag();

		// Only the first two groups show an alert, each with its own fixed message; clicks on any
		// later group do nothing.
		if (groupPosition == 0) {
			UtilToast.showAlert(mContext, "Vai comprar Associado");
		} else if (groupPosition == 1) {
			UtilToast.showAlert(mContext, "Vai comprar Consultor");
		}
	}

	private class HolderParent {
		TextView mTextViewTituloPin;
		Button mBtnAtivarPin;
	}

	private class HolderChildren {
		TextView mTextViewPinsTitulo;
		LinearLayout mLinearLayoutResposta;
		TextView mTextViewPinResposta;
	}
}
