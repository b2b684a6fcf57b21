/*
 * Sends a push message, with login, text, title and mode, authenticated with the current
 * FlexUser's access token. doRequest adds the parameters and passes itself to execute;
 * executeFinished forwards SUCCESS to onRequestFinished and FAIL, via getExceptionFromJSON, to
 * onRequestError. getResponse returns null, so a successful send reaches the listener as null.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.GCMMessage;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

public class SendGCMRequest extends RequestConfiguration<String> 
	implements Request<GCMMessage, String>, OnExecuteListener {

	protected SendGCMRequest(final Context context) {
		super(context, RequestType.GCM_SEND);
	}

	public void setOnRequestListener(final OnRequestListener<String> listener) {
		this.mListener = listener;
	}

	public void cancelRequest(final boolean interruptIfIsRunning) {
		this.mAsync.cancel(interruptIfIsRunning);
	}

	/**
	 * Requires a signed-in FlexUser, since getInstance() is dereferenced without a check. The mode
	 * is sent as the enum's ordinal, so the first constant goes out as "0", and reordering that
	 * enum changes the value sent.
	 */
	@Override
	public void doRequest(final GCMMessage data) {
		final FlexUser flexUser = FlexUser.getInstance();
		
		final String accessToken = flexUser.getAccessToken();

		super.addParam("accessToken", accessToken);
		super.addParam("login", data.getLogin());
		super.addParam("mensagem", data.getMensagem());
		super.addParam("titulo", data.getTitulo());
		super.addParam("modalidade", String.valueOf(data.getModalidade().ordinal()));
		
		super.execute(this);
	}

	/**
	 * Any ResponseType other than SUCCESS or FAIL throws a RuntimeException.
	 */
	public void executeFinished(final ResponseType type, final String data) {
		switch (type) {
			case SUCCESS:
				final String responseOk = this.getResponse(data);
				this.mListener.onRequestFinished(responseOk);
				break;
			case FAIL:
				final Error e = super.getExceptionFromJSON(data);
				this.mListener.onRequestError(e);
				break;
			default:
				throw new RuntimeException("NO RESPONSE TYPE ON SELLER REQUEST!");
		}
	}

	@Override
	protected String getResponse(String data) {
		return null;
	}

}
