/*
 * Signs the given user out by sending their access token, and reports true once the call succeeds.
 * doRequest adds the token and passes itself to execute; executeFinished forwards SUCCESS to
 * onRequestFinished and FAIL, via getExceptionFromJSON, to onRequestError.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

public class SignoutRequest extends RequestConfiguration<Boolean> 
	implements Request<FlexUser, Boolean>, OnExecuteListener {

	protected SignoutRequest(Context context) {
		super(context, RequestType.SIGNOUT);
	}

	@Override
	public void setOnRequestListener(OnRequestListener<Boolean> listener) {
		this.mListener = listener;
	}

	@Override
	public void cancelRequest(boolean interruptIfIsRunning) {
		this.mAsync.cancel(interruptIfIsRunning);
	}

	/**
	 * A null user is reported as FAIL with a null body, so the listener hears of it through
	 * getExceptionFromJSON(null) and nothing is sent. An exception while adding the token or
	 * starting the call is also printed and reported as FAIL.
	 */
	@Override
	public void doRequest(FlexUser data) {
		if(data != null) {
			try {
			final String accessToken = data.getAccessToken();
				
			super.addParam("accessToken", accessToken);
			super.execute(this);
			} catch (Exception e) {
				e.printStackTrace();
				this.executeFinished(ResponseType.FAIL, null);
			}
		} else {
			this.executeFinished(ResponseType.FAIL, null);
		}
	}

	/**
	 * Any ResponseType other than SUCCESS or FAIL throws a RuntimeException.
	 */
	@Override
	public void executeFinished(ResponseType type, String data) {
		switch (type) {
			case SUCCESS:
				final boolean isValid = this.getResponse(data);
				
				this.mListener.onRequestFinished(isValid);
				break;
			case FAIL:
				final Error e = super.getExceptionFromJSON(data);
				this.mListener.onRequestError(e);
				break;
			default:
				throw new RuntimeException("NO RESPONSE TYPE ON SELLER REQUEST!");
		}
	}

	/**
	 * The body is not read; reaching SUCCESS is enough to report true.
	 */
	@Override
	protected Boolean getResponse(String data) {
		return true;
	}
}
