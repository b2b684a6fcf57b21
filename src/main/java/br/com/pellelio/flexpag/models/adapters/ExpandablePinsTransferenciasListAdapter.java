/*
 * Shows pins as expandable groups whose single child holds a read-only quantity field with add and
 * remove buttons, so the user can choose how many pins of each type to transfer. Two public
 * counters hold the chosen quantity for pins of type 1 and type 2. onClick updates a counter and
 * its field together, and getChildView redraws the field from the counters so recycled rows show
 * the right value. Because the counters are public fields, other classes can read them directly.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Pin;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.pins.PinsTransferenciaActivity;
import br.com.pellelio.flexpag.utils.UtilString;

import java.util.List;

public class ExpandablePinsTransferenciasListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

	private PinsTransferenciaActivity mActivity;
	private List<Pin> mListaPins;
	/**
	 * Quantity chosen for pins with type id 2; onClick never lowers it below zero.
	 */
	public int mCountPinsConsultor = 0;
	/**
	 * Quantity chosen for pins with type id 1, kept under the same rules as the type 2 counter.
	 */
	public int mCountPinsAssociado = 0;

	public ExpandablePinsTransferenciasListAdapter(List<Pin> mListaPins, PinsTransferenciaActivity activity) {
		this.mActivity = activity;
		this.mListaPins = mListaPins;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each pin has exactly one child, the quantity row.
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
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		HolderChildren childrenHolder;
		View view = convertView;
		if (view == null) {
			childrenHolder = new HolderChildren();
			view = LayoutInflater.from(mActivity).inflate(R.layout.adapter_expandable_pins_transferencia_child, parent, false);
			childrenHolder.mEditTextPinResposta = (EditText) view.findViewById(R.id.expandablePinsTransferenciaChild_editText_qntProduto);
			childrenHolder.mButtonAdd = (Button) view.findViewById(R.id.expandablePinsTransferenciaChild_button_add);
			childrenHolder.mButtonDel = (Button) view.findViewById(R.id.expandablePinsTransferenciaChild_button_del);
			// Disabled so the quantity changes only through the buttons.
			childrenHolder.mEditTextPinResposta.setEnabled(false);
			childrenHolder.mEditTextPinResposta.setText("0");
			// This one adapter handles both buttons; onClick tells them apart by view id.
			childrenHolder.mButtonAdd.setOnClickListener(this);
			childrenHolder.mButtonDel.setOnClickListener(this);
			view.setTag(childrenHolder);
		} else {
			childrenHolder = (HolderChildren) view.getTag();
		}
		Pin pin = getChild(groupPosition, childPosition);
		// A recycled view shows this pin's own counter, not the quantity of the pin it showed before
		childrenHolder.mEditTextPinResposta.setText(String.valueOf(pin.getTypeId() == 1 ? mCountPinsAssociado : pin.getTypeId() == 2 ? mCountPinsConsultor : 0));
		// Both buttons carry the pin and its quantity field for onClick
		Object[] obj = { pin, childrenHolder.mEditTextPinResposta };
		childrenHolder.mButtonAdd.setTag(obj);
		childrenHolder.mButtonDel.setTag(obj);
		return view;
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
	public View getGroupView(int groupPosition, boolean isExpaned, View convertView, ViewGroup parent) {
		HolderParent parentHolder;
		View view = convertView;
		if (view == null) {
			parentHolder = new HolderParent();
			view = LayoutInflater.from(mActivity).inflate(R.layout.adapter_expandable_pins_transferencia_parent, parent, false);
			parentHolder.mTextViewTituloPin = (TextView) view.findViewById(R.id.expandablePinsTransferenciaParent_textView_tituloPin);
			view.setTag(parentHolder);
		} else {
			parentHolder = (HolderParent) view.getTag();
		}
		Pin titulo = getGroup(groupPosition);
		parentHolder.mTextViewTituloPin.setText(UtilString.getText(mActivity.getApplicationContext(), R.string.text_expandablePinsList_pin) + titulo.getNome());
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable; the quantity is changed only through their buttons.
		return false;
	}

	@Override
	public void onClick(View v) {
		// Reads back the pin and the quantity field that getChildView stored in the button's tag.
		Object[] obj = (Object[]) v.getTag();
		Pin pin = (Pin) obj[0];
		EditText edit = ((EditText) obj[1]);
		switch (v.getId()) {
		case R.id.expandablePinsTransferenciaChild_button_del:
			int valorDecrescente = 0;
			// Text that does not parse counts as 0, so remove then leaves everything unchanged.
			try {
				valorDecrescente = Integer.parseInt(edit.getText().toString());
			} catch (NumberFormatException nfe) {
			}
			// Removal stops at zero: from "3" both the counter and the field become 2, while from
			// "0" nothing changes.
			if (valorDecrescente > 0) {
				switch (pin.getTypeId()) {
				case 1:
					mCountPinsAssociado = valorDecrescente - 1;
					break;
				case 2:
					mCountPinsConsultor = valorDecrescente - 1;
					break;
				}
				edit.setText(String.valueOf(valorDecrescente - 1));
			}
			break;
		case R.id.expandablePinsTransferenciaChild_button_add:
			int valorCrescente = 0;
			try {
				valorCrescente = Integer.parseInt(edit.getText().toString());
			} catch (NumberFormatException nfe) {
			}
			// Adding has no upper limit. A pin whose type id is neither 1 nor 2 still updates its
			// field but no counter, so the next getChildView redraws it as 0.
			switch (pin.getTypeId()) {
			case 1:
				mCountPinsAssociado = valorCrescente + 1;
				break;
			case 2:
				mCountPinsConsultor = valorCrescente + 1;
				break;
			}
			edit.setText(String.valueOf(valorCrescente + 1));
			break;
		}
	}

	private class HolderParent {
		TextView mTextViewTituloPin;
	}

	private class HolderChildren {
		EditText mEditTextPinResposta;
		Button mButtonAdd;
		Button mButtonDel;
	}

}
