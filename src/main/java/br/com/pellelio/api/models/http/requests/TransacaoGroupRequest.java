/*
 * Sends the caller's string as "compesaIds" with the FlexUser access token, then reads "group_id"
 * from the SUCCESS body and gives it to the listener as a Long. FAIL bodies are turned into an
 * Error by getExceptionFromJSON.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category REQUEST
 */
public class TransacaoGroupRequest extends RequestConfiguration<Long> implements Request<String, Long>, OnExecuteListener{

	protected TransacaoGroupRequest(Context context) {
		super(context, RequestType.TRANSACAO_GROUP);
	}

	
	@Override
	public void setOnRequestListener(OnRequestListener<Long> listener) {
		mListener = listener;
	}

	@Override
	public void cancelRequest(boolean interruptIfIsRunning) {
		mAsync.cancel(interruptIfIsRunning);
	}

	@Override
	public void doRequest(String data) {
		FlexUser flexUser = FlexUser.getInstance();
		String accessToken = flexUser.getAccessToken();
		
		super.addParam("accessToken", accessToken);
		// The string is sent exactly as given, so any separator between several ids is up to the
		// caller.
		super.addParam("compesaIds", data);
		
		super.execute(this);
	}

	@Override
	public void executeFinished(ResponseType type, String data) {
		switch (type) {
		case SUCCESS:
			Long responseOk = this.getResponse(data);
			mListener.onRequestFinished(responseOk);
			break;
		case FAIL:
			Error e = super.getExceptionFromJSON(data);
			mListener.onRequestError(e);
			break;
		default:
			// Unknown ResponseType values are thrown and never reach the listener.
			throw new RuntimeException("NO RESPONSE TYPE ON SELLER REQUEST!");
		}
	}

	@Override
	protected Long getResponse(String data) {
		// 0 is returned when the body is not JSON or has no "group_id", so the listener receives 0
		// instead of an error.
		long id = 0;
		
		try {
			id = new JSONObject(data).getLong("group_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return id;
	}

}
