/*
 * Sends an edit for one phone record to the server and reports the outcome to an
 * OnRequestListener. doRequest copies the current user's access token and the phone's id, area
 * code and number into the inherited parameters, then starts the inherited execute with this
 * object as the callback. executeFinished turns the response type into either a Boolean result or
 * an Error. The listener should be set before doRequest, since executeFinished calls it without a
 * check.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

/**
 * Request para editar um {@link Celular}
 * 
 *
 */
public class EditDeviceRequest extends RequestConfiguration<Boolean> implements
		Request<Celular, Boolean>, OnExecuteListener {

	protected EditDeviceRequest(Context context) {
		super(context, RequestType.EDIT_DEVICE);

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
		String accessToken = flexUser.getAccessToken();
		// The numeric id is sent as its decimal string, so an id of 42 goes out as "42".
		String idTelefone = String.valueOf(data.getId());
		String dddTelefone = data.getDDD();
		String telefone = data.getTelefone();

		super.addParam("accessToken", accessToken);
		super.addParam("idTelefone", idTelefone);
		super.addParam("dddTelefone", dddTelefone);
		super.addParam("numeroTelefone", telefone);
		super.addParam("numeroLogico", accessToken);

		super.execute(this);

	}

	@Override
	public void executeFinished(ResponseType type, String data) {
		switch (type) {
		case SUCCESS:
			boolean responseOk = this.getResponse(data);
			mListener.onRequestFinished(responseOk);
			break;
		case FAIL:
			Error e = super.getExceptionFromJSON(data);
			mListener.onRequestError(e);
			break;
		default:
			throw new RuntimeException("NO RESPONSE TYPE ON SELLER REQUEST!");
		}

	}

	@Override
	protected Boolean getResponse(String data) {
		// The response body is never read, so every SUCCESS reaches the listener as true and
		// failures arrive only through the FAIL branch.
		return true;
	}

}
