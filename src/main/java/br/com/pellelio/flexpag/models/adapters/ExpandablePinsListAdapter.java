/*
 * Lists pins as groups of an expandable list, each with one child row showing that pin's count,
 * and lets the user activate a pin for an id typed into a dialog. A tap on a group's button reads
 * the group position stored in the button's tag and opens the dialog if that pin's count is
 * positive. A valid id entered there starts a PIN_ATIVACAO request. On success the server's
 * message is shown, and pressing OK asks the activity to request the pin list again. The
 * processing dialog is kept in a field so both request callbacks and hideProcessingDialog can
 * close it.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Pin;
import br.com.pellelio.api.models.classes.PinAtivacao;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.PinsListActivity;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.List;

public class ExpandablePinsListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

	private PinsListActivity mActivity;
	private ExpandableListView mExpandable;
	/**
	 * The caller's list is stored as given, not copied; group i and its single child both map to
	 * element i.
	 */
	private List<Pin> mListaPins;
	private int mLastGroupExpanded = 0;
	/**
	 * Null until the first activation request, which is why hideProcessingDialog checks for null
	 * before dismissing.
	 */
	private ProcessingDialog mProcessingDialog;
	private boolean mConstrutorPesquisa = false;

	public ExpandablePinsListAdapter(List<Pin> mListaPins, PinsListActivity activity, ExpandableListView expandable){
		this.mExpandable = expandable;
		this.mActivity = activity;
		this.mListaPins = mListaPins;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every pin has exactly one child row, so childPosition is 0 for every child.
		return 1;
	}

	@Override
	public Pin getChild(int groupPosition, int childPosition) {
		// childPosition is ignored because the single child shows the same pin as its group.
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
		// Views are inflated and cached in a holder only for a new row; a recycled row takes its
		// holder back from the tag.
		if (view == null) {
			childrenHolder = new HolderChildren();
			view = LayoutInflater.from(mActivity).inflate(R.layout.adapter_expandable_pins_list_child, parent, false);
			childrenHolder.mTextViewPinResposta = (TextView) view.findViewById(R.id.expandablePinsListChild_textView_pinResposta);
			childrenHolder.mLinearLayoutResposta = (LinearLayout) view.findViewById(R.id.expandablePinsListChild_linearLayout_contextoItem);
			view.setTag(childrenHolder);
		} else {
			childrenHolder = (HolderChildren) view.getTag();
		}
		Pin pin = getChild(groupPosition, childPosition);
		// Visibility is set on every bind, so a recycled row cannot keep a hidden state left in
		// its layout.
		childrenHolder.mLinearLayoutResposta.setVisibility(View.VISIBLE);
		childrenHolder.mTextViewPinResposta.setText(String.valueOf(pin.getCount()));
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
			view = LayoutInflater.from(mActivity).inflate(R.layout.adapter_expandable_pins_list_parent, parent, false);
			parentHolder.mTextViewTituloPin = (TextView) view.findViewById(R.id.expandablePinsListParent_textView_tituloPin);
			parentHolder.mBtnAtivarPin = (Button) view.findViewById(R.id.expandablePinsListParent_button_ativarPin);
			// The listener is attached once per inflated view; the tag set below is refreshed on
			// every bind so a recycled button reports its current group.
			parentHolder.mBtnAtivarPin.setOnClickListener(this);
			view.setTag(parentHolder);
		} else {
			parentHolder = (HolderParent) view.getTag();
		}
		parentHolder.mBtnAtivarPin.setTag(groupPosition);
		Pin titulo = getGroup(groupPosition);
		// The title is the localized prefix string followed directly by the pin's name.
		parentHolder.mTextViewTituloPin.setText(UtilString.getText(mActivity.getApplicationContext(), R.string.text_expandablePinsList_pin) + titulo.getNome());
		return view;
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
	public void onClick(View v) {
		// The position comes from the tag set in getGroupView. Only the first two groups can open
		// the dialog, and only while that pin's count is above zero: group 1 with count 0 does
		// nothing, and group 2 or later is ignored.
		int groupPosition = (Integer) v.getTag();
		if (groupPosition == 0) {
			if (mListaPins.get(0).getCount() > 0) {
				createDialog(groupPosition);
			}
		} else if (groupPosition == 1) {
			if (mListaPins.get(1).getCount() > 0) {
				createDialog(groupPosition);
			}
		}
	}

	private class HolderParent {
		TextView mTextViewTituloPin;
		Button mBtnAtivarPin;
	}

	private class HolderChildren {
		TextView mTextViewPinResposta;
		LinearLayout mLinearLayoutResposta;
	}

	/**
	 * Builds the activation dialog; its caption is the associate text for group 0 and the
	 * consultant text for group 1, and any other position keeps the layout's own text.
	 */
	private void createDialog(final int groupPosition) {
		final Dialog dialog = new Dialog(mActivity, R.style.MyStyleDialog);
		View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_ativar_associado_or_consultor, null);
		final EditText id = (EditText) view.findViewById(R.id.ativarAssociadoOrConsultor_editText_idAssociadoOrConsultor);
		TextView texto = (TextView) view.findViewById(R.id.ativarAssociadoOrConsultor_textView_associadoOrConsultor);
		switch (groupPosition) {
		case 0:
			texto.setText(UtilString.getText(mActivity, R.string.text_expandablePinsListAdaptar_ativarAssociado));
			break;
		case 1:
			texto.setText(UtilString.getText(mActivity, R.string.text_expandablePinsListAdaptar_ativarConsultor));
			break;
		}
		Button buttonBack = (Button) view.findViewById(R.id.ativarAssociadoOrConsultor_button_back);
		Button buttonConcluir = (Button) view.findViewById(R.id.ativarAssociadoOrConsultor_button_confirmar);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
		buttonConcluir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the id is checked, so after an invalid id the user must
				// tap the group's button again to retry.
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				String idAssociadoOrConsultor = id.getText().toString();
				if (!idAssociadoOrConsultor.equals("")) {
					// Text that is not an integer or exceeds the int range is treated as an
					// invalid id.
					int idValue;
					try {
						idValue = Integer.parseInt(idAssociadoOrConsultor);
					} catch (NumberFormatException e) {
						idValue = 0;
					}
					// Zero, negative and unparseable input all get the same toast as empty input;
					// for example "42" sends a request for id 42, while "-3" or "abc" do not.
					if (idValue > 0) {
						requestAtivaAssociadoOrConsultor(groupPosition, idValue);
					} else {
						UtilToast.showToast(mActivity, R.string.text_id_associado_or_consultor);
					}
				} else {
					UtilToast.showToast(mActivity, R.string.text_id_associado_or_consultor);
				}
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	private void requestAtivaAssociadoOrConsultor(int groupPosition, int idAssociadoOrConsultor) {
		// Shown before the request starts and closed in both the success and the error callback.
		mProcessingDialog = ProcessingDialog.show(mActivity, R.string.text_wait);
		OnRequestListener<PinAtivacao> listener = new OnRequestListener<PinAtivacao>() {

			@Override
			public void onRequestFinished(PinAtivacao data) {
				hideProcessingDialog();
				View.OnClickListener listenerOK = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UtilToast.dismissAlert();
						// After the alert is dismissed, the activity is asked to request the pin
						// list again.
						mActivity.requestListPins();
					}
				};
				// The alert text is the message returned by the server in the response object.
				UtilToast.showAlert(mActivity, R.string.text_attention, data.getMsg(), R.string.text_ok, listenerOK);
			}

			@Override
			public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e) {
				hideProcessingDialog();
				UtilToast.showAlert(mActivity, e.getMessage());
			}

		};
		PinAtivacao data = new PinAtivacao();
		// The pin type sent is one-based: group 0 sends type 1 and group 1 sends type 2.
		data.setFlexpag_pins_type(groupPosition + 1);
		data.setFlexpag_user_id(idAssociadoOrConsultor);
		Request<PinAtivacao, PinAtivacao> request = RequestFactory.getInstance(mActivity).get(RequestType.PIN_ATIVACAO);
		request.setOnRequestListener(listener);
		request.doRequest(data);
	}

	/**
	 * Does nothing if no request has been made yet or if the dialog is no longer showing.
	 */
	public final void hideProcessingDialog() {
		if (mProcessingDialog != null) {
			if (mProcessingDialog.isShowing()) {
				mProcessingDialog.dismiss();
			}
		}
	}

}
