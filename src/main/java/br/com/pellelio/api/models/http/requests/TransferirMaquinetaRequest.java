/*
 * Sends two caller strings, keyed numeroLogico and novoImei, with the FlexUser access token, and
 * starts execute with this object as callback. SUCCESS reaches the listener as true, and FAIL as
 * an Error parsed from the response body.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

/**
 * @category REQUEST
 */
public class TransferirMaquinetaRequest extends RequestConfiguration<Boolean> implements OnExecuteListener, Request<String[], Boolean> { 

	protected TransferirMaquinetaRequest(Context context) {
		super(context, RequestType.TRANSFERIR_MAQUINETA);
	}

	@Override
	public void setOnRequestListener(OnRequestListener<Boolean> listener) {
		mListener = listener;
	}

	@Override
	public void cancelRequest(boolean interruptIfIsRunning) {
		mAsync.cancel(interruptIfIsRunning);
	}

	@Override
	public void doRequest(String[] data) {
		FlexUser flexUser = FlexUser.getInstance();
		String accessToken = flexUser.getAccessToken();
		// data[0] is sent as numeroLogico and data[1] as novoImei. A null array or one shorter
		// than two throws before any request is started.
		String numeroLogico = data[0];
		String novoImei = data[1];
		
		super.addParam("accessToken", accessToken);
		super.addParam("numeroLogico", numeroLogico);
		super.addParam("novoImei", novoImei);
		
		super.execute(this);
	}

	@Override
	public void executeFinished(ResponseType type, String data) {
		switch (type) {
		case SUCCESS:
			Boolean responseOk = this.getResponse(data);
			mListener.onRequestFinished(responseOk);
			break;
		case FAIL:
			Error e = super.getExceptionFromJSON(data);
			mListener.onRequestError(e);
			break;
		default:
			// Any ResponseType other than SUCCESS or FAIL is thrown, not passed to the listener.
			throw new RuntimeException("NO RESPONSE TYPE ON SELLER REQUEST!");
		}
	}

	@Override
	protected Boolean getResponse(String data) {
		// The response body is ignored; reaching SUCCESS is itself the result.
		return true;
	}
}
