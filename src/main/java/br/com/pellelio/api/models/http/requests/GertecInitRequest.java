/*
 * Runs an initialization call with no parameters and delivers the raw response body to the
 * listener as a String. doRequest ignores its FlexUser argument and adds nothing before starting
 * the inherited execute with this object as the callback. executeFinished passes the body through
 * unchanged on SUCCESS, or passes an Error parsed from it on FAIL.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

public class GertecInitRequest extends RequestConfiguration<String> implements
		Request<FlexUser, String>, OnExecuteListener {

	protected GertecInitRequest(Context context) {

		super(context, RequestType.GERTEC_INIT);
	}

	@Override
	public void setOnRequestListener(OnRequestListener<String> listener) {

		mListener = listener;
	}

	@Override
	public void cancelRequest(boolean interruptIfIsRunning) {
		
		mAsync.cancel(interruptIfIsRunning);
	}

	@Override
	public void doRequest(FlexUser data) {

		super.execute(this);
	}

	@Override
	public void executeFinished(ResponseType type, String data) {
		
		switch (type) {
		case SUCCESS:
			String responseOk = this.getResponse(data);
			mListener.onRequestFinished(responseOk);
			break;
		case FAIL:
			Error e = super.getExceptionFromJSON(data);
			mListener.onRequestError(e);
			break;
		default:
			throw new RuntimeException("NO RESPONSE TYPE ON GERTEC INIT REQUEST!");
		}
	}

	@Override
	protected String getResponse(String data) {

		// No parsing happens here, so callers must interpret the text themselves.
		return data;
	}

}
