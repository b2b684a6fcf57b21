/*
 * Sends an SMS text to one or more phone numbers using the current FlexUser's access token.
 * doRequest adds the parameters and passes itself to execute; executeFinished forwards SUCCESS to
 * onRequestFinished and FAIL, via getExceptionFromJSON, to onRequestError. getResponse ignores the
 * body, so success is always reported as true.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import java.util.List;

public class SendSmsRequest extends RequestConfiguration<Boolean> 
	implements Request<List<String>, Boolean>, OnExecuteListener {

	protected SendSmsRequest(final Context context) {
		super(context, RequestType.SEND_SMS);
	}

	public void setOnRequestListener(final OnRequestListener<Boolean> listener) {
		this.mListener = listener;
	}

	public void cancelRequest(final boolean interruptIfIsRunning) {
		this.mAsync.cancel(interruptIfIsRunning);
	}

	/**
	 * The list is positional: element 0 is the message and each later element is a number. So
	 * ["Hi", "111", "222"] adds message "Hi" and "phoneNumbers" twice under the same key. An empty
	 * list throws IndexOutOfBoundsException, and a one-element list sends no numbers. A signed-in
	 * FlexUser is required, because getInstance() is not null-checked.
	 */
	@Override
	public void doRequest(final List<String> data) {
		final FlexUser flexUser = FlexUser.getInstance();
		
		final String accessToken = flexUser.getAccessToken();

		super.addParam("accessToken", accessToken);
		super.addParam("message", data.get(0));
		// Send the others parameters as phoneNumbers
		for (int i = 1; i < data.size(); i++) {
			super.addParam("phoneNumbers", data.get(i));
		}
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
