/*
 * Sends a pin activation for a user and returns the server's status and message as a PinAtivacao.
 * doRequest adds the access token and three values from the given PinAtivacao, then starts
 * execution. executeFinished passes a parsed success to onRequestFinished, or the error from
 * getExceptionFromJSON to onRequestError.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.PinAtivacao;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PinsAtivacaoRequest extends RequestConfiguration<PinAtivacao> implements Request<PinAtivacao, PinAtivacao>, OnExecuteListener {

    protected PinsAtivacaoRequest(final Context context) {
		super(context, RequestType.PIN_ATIVACAO);
	}
	
	@Override
	public void setOnRequestListener(OnRequestListener<PinAtivacao> listener) {
		mListener = listener;
	}
	
	@Override
	public void cancelRequest(boolean interruptIfIsRunning) {
		mAsync.cancel(interruptIfIsRunning);
	}
	
	@Override
	public void doRequest(PinAtivacao data) {

		final String accessToken =	FlexUser.getInstance().getAccessToken();
		
		super.addParam("accessToken", accessToken);
		// Each value is sent as its String.valueOf text.
		super.addParam("flexpag_user_id", String.valueOf(data.getFlexpag_user_id()));
		super.addParam("flexpag_user_ownwer_id", String.valueOf(data.getFlexpag_user_ownwer_id()));
		super.addParam("flexpag_pins_type", String.valueOf(data.getFlexpag_pins_type()));

		super.execute(this);
	}

	@Override
	public void executeFinished(ResponseType type, String data) {
		switch (type) {
		case SUCCESS:
			PinAtivacao responseOk = getResponse(data);
			mListener.onRequestFinished(responseOk);
			break;
		case FAIL:
			br.com.pellelio.api.models.http.exceptions.Error e = super.getExceptionFromJSON(data);
			mListener.onRequestError(e);
			break;
		default:
			throw new RuntimeException("NO RESPONSE TYPE ON REPORTS PIE REQUEST!");
		}
	}

	@Override
	protected PinAtivacao getResponse(String data) {

		// A new object is always returned, never null: a body that is not JSON leaves status and
		// msg unset, and a failure after status is read keeps the status already set.
		PinAtivacao retorno = new PinAtivacao();
		try {
			JSONObject jsonObject = new JSONObject(data);

			if(jsonObject.has("status")) {
				retorno.setStatus(jsonObject.getBoolean("status"));
			}
			
			if(jsonObject.has("msg")) {
				retorno.setMsg(jsonObject.getString("msg"));
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retorno;
	}
}
