/*
 * Fetches the user's pin counts from the server each time the screen resumes and shows them in an
 * expandable list with every group opened. requestListPins shows a wait dialog and starts a
 * PINS_LIST request with this activity as its listener. onRequestFinished or onRequestError closes
 * the dialog, then either fills the list or shows the error message. The stored result also drives
 * the flip button, which opens the transfer screen with the counts from the first two entries.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Pin;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.AboutActivity;
import br.com.pellelio.flexpag.activitys.SupportActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.pins.PinsTransferenciaActivity;
import br.com.pellelio.flexpag.models.adapters.ExpandablePinsListAdapter;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.List;

public class PinsListActivity extends Activity implements View.OnClickListener, OnRequestListener<List<Pin>> {

	private ExpandableListView mExpandableListView;
	private TextView mTextViewPinsList;
	private Button mButtonBack, mButtonFlip;
	private ProcessingDialog mProgressDialog;
    /**
     * Last list returned by the server. It stays null until the first request succeeds and is read
     * by the flip button.
     */
    private List<Pin> mListaPins;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pins_list);

		mTextViewPinsList = (TextView) findViewById(R.id.pinslist_textView_pinsList);
		mTextViewPinsList.setOnClickListener(this);

		mButtonBack = (Button) findViewById(R.id.pinslist_button_back);
		mButtonBack.setOnClickListener(this);

		mButtonFlip = (Button) findViewById(R.id.pinslist_button_flip);
		mButtonFlip.setOnClickListener(this);

		mExpandableListView = (ExpandableListView) findViewById(R.id.pinslist_expandableListView_pins);
		mExpandableListView.setGroupIndicator(null);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Requesting in onResume rather than onCreate reloads the counts whenever the user comes
		// back to this screen, for example after a transfer.
		requestListPins();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the support and about items start an activity; any other item falls through to the
		// default handling below.
		Intent intent = new Intent();
		switch (item.getItemId()) {
			case R.id.support: {
				intent.setClass(this, SupportActivity.class);
				this.startActivity(intent);
				break;
			}
			case R.id.about: {
				intent.setClass(this, AboutActivity.class);
				this.startActivity(intent);
				break;
			}
			default: {
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pinslist_button_back: {
				this.onBackPressed();
				break;
			}
			case R.id.pinslist_button_flip: {
                // Needs at least two entries, because index 0 is sent as the associate count and
                // index 1 as the consultant count. With fewer entries, or no result yet, the
                // button does nothing.
                if (this.mListaPins == null || this.mListaPins.size() < 2) {
                    break;
                }
                Intent intent = new Intent(this, PinsTransferenciaActivity.class);
                intent.putExtra("mCountPinsAssociado", this.mListaPins.get(0).getCount());
                intent.putExtra("mCountPinsConsultor", this.mListaPins.get(1).getCount());
                this.startActivity(intent);
                break;
            }
			default: {
				break;
			}
		}
	}

	public void requestListPins() {
		// Closes any dialog still showing from an earlier request, so repeated resumes do not
		// stack wait dialogs before a new one opens.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = ProcessingDialog.show(this, R.string.text_wait);
		RequestFactory requestFactory = RequestFactory.getInstance(this);
		Request<Pin, List<Pin>> request = requestFactory.get(RequestType.PINS_LIST);
		request.setOnRequestListener(this);
		// The request runs with a null parameter, and its result arrives through onRequestFinished
		// or onRequestError.
		request.doRequest(null);
	}

	@Override
	public void onRequestFinished(List<Pin> data) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
        // Stored before rendering, so the flip button works on the same list the user is viewing.
        mListaPins = data;
		carregaLista(mListaPins);
	}

	@Override
	public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// The dialog is closed on both the success and the error path, so a failed request never
		// leaves the wait dialog on screen.
		UtilToast.showAlert(this, e.getMessage());
	}

	/**
	 * Replaces the list's adapter with one built for the given pins, then expands one group per
	 * pin, assuming the adapter has one group for each list entry.
	 */
	public void carregaLista(List<Pin> pins) {
		ExpandablePinsListAdapter adapter = new ExpandablePinsListAdapter(pins, this, mExpandableListView);
		mExpandableListView.setAdapter(adapter);

		for (int i = 0; i < pins.size(); i++) {
			mExpandableListView.expandGroup(i);
		}
	}

	private static boolean isFounder() {
		return Integer.parseInt(FlexUser.getInstance().getEstabelecimento().getNumero()) == FlexUser.getInstance().getIdFounder();
	}
}
