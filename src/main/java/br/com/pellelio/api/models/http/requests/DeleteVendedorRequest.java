/*
 * Deletes a seller identified by login, using the current user's access token. doRequest adds the
 * login and token and executes with itself as the listener. On success, executeFinished passes the
 * server's "message" text to the listener. On failure, it passes an Error built from the response
 * data.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Vendedor;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteVendedorRequest extends RequestConfiguration<String>
		implements Request<Vendedor, String>, OnExecuteListener {

	protected DeleteVendedorRequest(Context context) {
		super(context, RequestType.DELETE_VENDEDOR);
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
	public void doRequest(Vendedor data) {
		FlexUser flexUser = FlexUser.getInstance();

		String accesToken = flexUser.getAccessToken();
		// Only the login identifies the seller; the argument must be non-null.
		String login = data.getLogin();

		super.addParam("login", login);
		super.addParam("accessToken", accesToken);

		super.execute(this);
	}

	@Override
	public void executeFinished(ResponseType type, String data) {
		switch (type) {
		case SUCCESS:
			// The message may be null, and it is still delivered as a success.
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

	/**
	 * Returns the "message" field, or null when the key is missing or the body is not valid JSON;
	 * the parse error is printed and swallowed.
	 */
	@Override
	protected String getResponse(String data) {
		String mensagem = null;

		try {
			JSONObject json = new JSONObject(data);

			if (json.has("message")) {
				mensagem = json.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mensagem;
	}
}
