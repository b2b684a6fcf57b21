/*
 * Fetches pie report counts grouped by card brand. The request flow is the same as in the operator
 * report: token and "tipo" parameters, an async run, then success or failure routed to the
 * listener. Parsing differs: "bandeira" is an object whose keys are dynamic labels mapped to
 * integer counts, and each key becomes one ReportsPie.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.ReportsPie;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportsPieRequest extends RequestConfiguration<List<ReportsPie>> 
									   implements Request<Integer, List<ReportsPie>>,
									   OnExecuteListener {
	
	/**
	 * Built by RequestFactory for REPORTS_PIE.
	 */
	protected ReportsPieRequest(Context context) {
		super(context, RequestType.REPORTS_PIE);
	}
	
	@Override
	public void setOnRequestListener(
			OnRequestListener<List<ReportsPie>> listener) {
		super.mListener = listener;
	}

	@Override
	public void cancelRequest(boolean interruptIfIsRunning) {
		super.mAsync.cancel(interruptIfIsRunning);
	}

	@Override
	public void doRequest(Integer var) {
		// A null token is still added, because only a null key is skipped.
		final String token = FlexUser.getInstance().getAccessToken();
		
		super.addParam("accessToken", token);
		super.addParam("tipo", String.valueOf(var));
		
		super.execute(this);
	}
	
	@Override
	public void executeFinished(ResponseType type, String data) {
		
		switch (type) {
		case SUCCESS:		
			final List<ReportsPie> reportsPie = getResponse(data);
			mListener.onRequestFinished(reportsPie);
			break;
		case FAIL:		
			final Error error = super.getExceptionFromJSON(data);
			mListener.onRequestError(error);
			break;
		default:
			// Reached for any response type other than SUCCESS or FAIL.
			throw new RuntimeException("NO RESPONSE TYPE ON REPORTS PIE REQUEST!");
		}
	}
	

	@Override
	protected List<ReportsPie> getResponse(String data) {
		final List<ReportsPie> reportsPie = new ArrayList<ReportsPie>();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			// Without "bandeira" the method returns an empty list.
			if(jsonObject.has("bandeira")){
				final JSONObject jsonBandeira = jsonObject.getJSONObject("bandeira");
				// Keys are not known in advance, so they are walked instead of read by name. For
				// {"bandeira":{"A":3,"B":7}} the result is two items, A=3 and B=7.
				final Iterator<String> keys = jsonBandeira.keys(); 
				
				while (keys.hasNext()) {
					final ReportsPie laco = new ReportsPie();
					String currentDynamicKey = keys.next(); 
					laco.setBandeira(currentDynamicKey);
					
					// A non-numeric value makes getInt throw; the remaining keys are skipped and
					// the items collected so far are returned.
					laco.setValue(jsonBandeira.getInt(currentDynamicKey));
					reportsPie.add(laco);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reportsPie;
	}
}
