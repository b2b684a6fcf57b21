/*
 * Uploads a receipt's signature, taken as the Base64 text the Comprovante holds, together with its
 * authorization code and the current user's access token. doRequest reads these, adds them as
 * parameters and passes itself to execute. executeFinished hands SUCCESS to onRequestFinished and
 * FAIL, via getExceptionFromJSON, to onRequestError. getResponse ignores the body, so success is
 * always reported as true.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.Comprovante;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

public class SignatureRequest 
	extends RequestConfiguration<Boolean> 
		implements Request<Comprovante, Boolean>, OnExecuteListener {

	protected SignatureRequest(final Context context) {
		super(context, RequestType.SIGNATURE);
	}

	public void setOnRequestListener(final OnRequestListener<Boolean> listener) {
		this.mListener = listener;
	}

	public void cancelRequest(boolean interruptIfIsRunning) {
		this.mAsync.cancel(interruptIfIsRunning);
	}

	/**
	 * Both a signed-in FlexUser and a non-null receipt are required, since neither is checked. The
	 * code and signature are passed to addParam exactly as the receipt returns them.
	 */
	public void doRequest(final Comprovante data) {
		final FlexUser flexUser = FlexUser.getInstance();
		
		final String accessToken = flexUser.getAccessToken();
		final String codigoAutorizacao = data.getCodigoAutorizacao();
		final String assinaturaBASE64 = data.getAssinatura();

		super.addParam("accessToken", accessToken);
		super.addParam("codigoAutorizacao", codigoAutorizacao);
		super.addParam("assinaturaBASE64", assinaturaBASE64);
		
		super.execute(this);
	}

	/**
	 * Any ResponseType other than SUCCESS or FAIL throws a RuntimeException.
	 */
	public void executeFinished(final ResponseType type, final String data) {
		switch (type) {
			case SUCCESS:
				final boolean responseOk = this.getResponse(data);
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
	protected Boolean getResponse(String data) {
		return true;
	}

}
