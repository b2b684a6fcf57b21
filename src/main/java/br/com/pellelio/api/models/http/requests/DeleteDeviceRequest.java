/*
 * Deletes a card machine identified only by its logical number, using the current user's access
 * token. doRequest adds both parameters and runs the request with itself as the listener.
 * executeFinished reports a fixed true on success or an Error on failure. getResponse does not
 * read the response body.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Maquineta;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

public class DeleteDeviceRequest extends RequestConfiguration<Boolean>
		implements Request<Maquineta, Boolean>, OnExecuteListener {

	protected DeleteDeviceRequest(Context context) {
		super(context, RequestType.DELETE_DEVICE);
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
	public void doRequest(Maquineta data) {
		FlexUser flexUser = FlexUser.getInstance();

		// The argument is used as given with no null check; a null machine throws when its logical
		// number is read.
		Maquineta maquineta = data;

		String accessToken = flexUser.getAccessToken();
		String numeroLogico = maquineta.getNumeroLogico();

		super.addParam("numeroLogico", numeroLogico);
		super.addParam("accessToken", accessToken);

		super.execute(this);
	}

	@Override
	public void executeFinished(ResponseType type, String data) {
		switch (type) {
		case SUCCESS:
			// Success never depends on the response content; the listener always receives true.
			Boolean responseOk = this.getResponse(data);

			mListener.onRequestFinished(responseOk);

			break;

		case FAIL:
			Error e = super.getExceptionFromJSON(data);

			mListener.onRequestError(e);

			break;

		// Any response type other than SUCCESS or FAIL throws.
		default:
			throw new RuntimeException("NO RESPONSE TYPE ON SELLER REQUEST!");
		}
	}

	@Override
	protected Boolean getResponse(String data) {
		return true;
	}
}
