/*
 * Registers a phone for the current user and returns the logical number that the server reports.
 * doRequest sends the phone's id, area code and number with the access token, and hands itself to
 * execute. executeFinished then either parses the "numeroLogico" field for onRequestFinished or
 * builds an Error for onRequestError.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import org.json.JSONObject;

public class CreateDeviceRequest extends RequestConfiguration<String> implements
		Request<Celular, String>, OnExecuteListener {

	protected CreateDeviceRequest(Context context) {
		super(context, RequestType.CREATE_DEVICE);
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
	public void doRequest(Celular data) {
		// The phone argument is dereferenced without a null check.
		FlexUser flexUser = FlexUser.getInstance();

		String accessToken = flexUser.getAccessToken();
		String idTelefone = String.valueOf(data.getId());
		String dddTelefone = data.getDDD();
		String telefone = data.getTelefone();

		super.addParam("accessToken", accessToken);
		super.addParam("idTelefone", idTelefone);
		super.addParam("dddTelefone", dddTelefone);
		super.addParam("numeroTelefone", telefone);
		// The "numeroLogico" parameter is sent the same access-token value as "accessToken".
		super.addParam("numeroLogico", accessToken);

		super.execute(this);
	}

	@Override
	public void executeFinished(ResponseType type, String data) {
		switch (type) {
		case SUCCESS:
			// A null result from getResponse is passed straight to the listener as a success.
			String responseOk = this.getResponse(data);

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
	protected String getResponse(String data) {
		String numeroLogico = null;

		// Any exception while parsing is caught, and a missing key also yields null.
		try {

			JSONObject jsonObject = new JSONObject(data);

			if (jsonObject.has("numeroLogico")) {
				numeroLogico = jsonObject.getString("numeroLogico");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return numeroLogico;
	}
}
