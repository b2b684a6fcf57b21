/*
 * Removes a phone from a device by sending the phone's id and the current user's access token.
 * doRequest builds those two parameters and executes with itself as the listener. executeFinished
 * reports true on success or an Error built from the failure data.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

public class DeletePhoneRequest extends RequestConfiguration<Boolean> implements
		Request<Celular, Boolean>, OnExecuteListener {

	protected DeletePhoneRequest(Context context) {
		super(context, RequestType.DELETE_PHONE_FROM_DEVICE);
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
	public void doRequest(Celular data) {
		FlexUser flexUser = FlexUser.getInstance();

		String accesToken = flexUser.getAccessToken();
		// The id is turned into text with String.valueOf before being sent as "idTelefone".
		String idTelefone = String.valueOf(data.getId());

		super.addParam("accessToken", accesToken);
		super.addParam("idTelefone", idTelefone);

		super.execute(this);

	}

	@Override
	public void executeFinished(ResponseType type, String data) {
		switch (type) {
		case SUCCESS:
			// getResponse always returns true here, so the boxed Boolean unboxes to true and the
			// body is never parsed.
			boolean responseOk = this.getResponse(data);

			mListener.onRequestFinished(responseOk);

			break;

		case FAIL:
			Error e = super.getExceptionFromJSON(data);

			mListener.onRequestError(e);

			break;

		default:
			// Any response type other than SUCCESS or FAIL throws.
			throw new RuntimeException("NO RESPONSE TYPE ON SELLER REQUEST!");
		}
	}

	@Override
	protected Boolean getResponse(String data) {
		return true;
	}
}
