/*
 * Shows a dialog that requests the statement months for the current FlexUser and lists them in a
 * grid. The constructor builds the views first and then starts the request, so the request
 * callbacks can use the progress bar and grid. When the data arrives, the grid is filled and the
 * last month is picked by default. Taps on active months change that pick, and Confirmar passes
 * its month and year to the listener. The picked month lives in mExtratoData, which is shared by
 * the request callback, the grid clicks and the confirm button.
 */
package br.com.pellelio.flexpag.models.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import br.com.pellelio.api.models.classes.ExtratoData;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.adapters.GridViewDialogAdapter;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.List;

public class MesAnoDialog extends Dialog implements
		OnRequestListener<List<ExtratoData>>, AdapterView.OnItemClickListener {

	/**
	 * Listener chamado ao confirmar o mes e o ano selecionados
	 */
	public interface OnMonthListener {
		void onMonthSet(String month, String year);
	}

	private Button mButtonConfirmar;
	private Button mButtonVoltar;
	private GridView mGridView;
	private ProgressBar mProgressBar;
	private Context mContext;
	private OnMonthListener mListener;

	/**
	 * Month to report on confirm; it stays null until the request returns a non-empty list or an
	 * active item is tapped.
	 */
	private ExtratoData mExtratoData;
	private GridViewDialogAdapter mAdapterGridView;

	public MesAnoDialog(Context context, OnMonthListener listener) {
		super(context, R.style.MyStyleDialog);
		mContext = context;
		mListener = listener;

		// configureDialog must come first, because onRequestFinished and onRequestError use
		// mProgressBar and mGridView, which it assigns.
		configureDialog();
		doRequest();
	}

	/**
	 * Metodo que configura o Dialog //
	 */
	private void configureDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_mes_ano, null);
		setContentView(view);

		// Inicializar todos os objetos //
		mProgressBar = (ProgressBar) view
				.findViewById(R.id.mesAno_progressBar_mnonths);
		mGridView = (GridView) view.findViewById(R.id.mesAno_gridView_meses);
		mButtonVoltar = (Button) view.findViewById(R.id.mesAno_button_voltar);
		mButtonConfirmar = (Button) view
				.findViewById(R.id.mesAno_button_confirmar);

		// Adicionar ActionListeners //
		mButtonVoltar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mButtonConfirmar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no month picked yet, or no listener, confirm only closes the dialog.
				if (mListener != null && mExtratoData != null) {
					mListener.onMonthSet(mExtratoData.getMes(),
							mExtratoData.getAno());
				}
				dismiss();
			}
		});
	}

	/**
	 * Metodo que faz o request dos meses disponíveis
	 */
	private void doRequest() {
		Request<FlexUser, List<ExtratoData>> request = RequestFactory
				.getInstance(mContext).get(RequestType.STATMENT_MONTHS);
		request.setOnRequestListener(this);
		request.doRequest(FlexUser.getInstance());
	}

	@Override
	public void onRequestFinished(List<ExtratoData> data) {
		if (mProgressBar.isShown()) {
			mProgressBar.setVisibility(View.GONE);
		}

		// The adapter is built and the grid shown even when data is null or empty; only the
		// default pick below needs items.
		mAdapterGridView = new GridViewDialogAdapter(mContext, data);
		mGridView.setAdapter(mAdapterGridView);
		mGridView.setOnItemClickListener(this);
		mGridView.setVisibility(View.VISIBLE);

		if (data != null && data.size() > 0) {
			// Defaults to the last item, e.g. with 12 months getCount() - 1 = 11, whether or not
			// that month is active.
			mExtratoData = mAdapterGridView.getItem(mAdapterGridView.getCount() - 1);
		}
	}

	/**
	 * On error the progress bar is hidden, the dialog is closed without calling the listener and
	 * the error's message is shown.
	 */
	@Override
	public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e) {
		mProgressBar.setVisibility(View.GONE);
		dismiss();
		UtilToast.showAlert(mContext, e.getMessage());
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		ExtratoData extratoData = mAdapterGridView.getItem(position);
		// An inactive month cannot be picked; the earlier pick is kept and a toast is shown
		// instead.
		if (extratoData.isAtivo()) {
			mAdapterGridView.setSelected(position);
			// Redraws the grid so the highlight moves to the tapped position.
			mAdapterGridView.notifyDataSetChanged();

			mExtratoData = extratoData;
		} else {
			UtilToast.showToast(mContext, R.string.text_toast_mes_inativo);
		}
	}

}
