/*
 * Requests a transfer of pins of up to two types to a user and returns the server's message and
 * per-side results. doRequest adds the access token, the target user id and two type and quantity
 * pairs taken from the given PinsTransferencia, then starts execution. executeFinished parses a
 * success with getResponse for onRequestFinished, or passes the parsed error to onRequestError.
 * getResponse fills a new PinsTransferencia from the top-level msg and the nested associado and
 * consultor objects.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.PinsTransferencia;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PinsTransferenciaRequest extends RequestConfiguration<PinsTransferencia> implements Request<PinsTransferencia, PinsTransferencia>, OnExecuteListener {

    protected PinsTransferenciaRequest(final Context context) {
		super(context, RequestType.PINS_TRANSFERENCIA);
	}
	
	@Override
	public void setOnRequestListener(OnRequestListener<PinsTransferencia> listener) {
		mListener = listener;
	}
	
	@Override
	public void cancelRequest(boolean interruptIfIsRunning) {
		mAsync.cancel(interruptIfIsRunning);
	}
	
	@Override
	public void doRequest(PinsTransferencia data) {

		final String accessToken =	FlexUser.getInstance().getAccessToken();
		
		super.addParam("accessToken", accessToken);
		// Each value goes out as its String.valueOf text, and both type and quantity pairs are
		// always sent.
		super.addParam("flexpag_user_id", String.valueOf(data.getFlexpag_user_id()));
		super.addParam("flexpag_pins_type_1", String.valueOf(data.getFlexpag_pins_type_1()));
		super.addParam("flexpag_pins_qtd_1", String.valueOf(data.getFlexpag_pins_qtd_1()));
		super.addParam("flexpag_pins_type_2", String.valueOf(data.getFlexpag_pins_type_2()));
		super.addParam("flexpag_pins_qtd_2", String.valueOf(data.getFlexpag_pins_qtd_2()));
		super.execute(this);
	}

	@Override
	public void executeFinished(ResponseType type, String data) {
		switch (type) {
		case SUCCESS:
			PinsTransferencia responseOk = getResponse(data);
			mListener.onRequestFinished(responseOk);
			break;
		case FAIL:
			br.com.pellelio.api.models.http.exceptions.Error e = super.getExceptionFromJSON(data);
			mListener.onRequestError(e);
			break;
		default:
			throw new RuntimeException("NO RESPONSE TYPE ON REPORTS PIE REQUEST!");
		}
	}

	@Override
	protected PinsTransferencia getResponse(String data) {

		// The result is never null: an unparseable body returns it empty, and a failure partway
		// through keeps the fields already set.
		final PinsTransferencia retorno = new PinsTransferencia();
		try {
			final JSONObject jsonObject = new JSONObject(data);
			// optString yields an empty string when msg is absent, so the message is always set
			// once the body parses.
			retorno.setMsg(jsonObject.optString("msg"));

			// Each nested object is optional and each of its keys is read only when present; the
			// associado object supplies the pinConsultor fields and consultor supplies the
			// pinAssociado fields.
			if(jsonObject.has("associado")) {
				final JSONObject jsonObjectAssociado = jsonObject.getJSONObject("associado");
				if (jsonObjectAssociado.has("pinConsultor_status")) {
					retorno.setPinConsultor_staus(jsonObjectAssociado.getBoolean("pinConsultor_status"));
				}
				if (jsonObjectAssociado.has("pinConsultor")) {
					retorno.setPinConsultor(jsonObjectAssociado.getString("pinConsultor"));
				}
				if (jsonObjectAssociado.has("pinConsultor_qtde")) {
					retorno.setPinConsultor_qtde(jsonObjectAssociado.getInt("pinConsultor_qtde"));
				}
			}

			if(jsonObject.has("consultor")) {
				final JSONObject jsonObjectConsultor = jsonObject.getJSONObject("consultor");
				if (jsonObjectConsultor.has("pinAssociado_status")) {
					retorno.setPinAssociado_staus(jsonObjectConsultor.getBoolean("pinAssociado_status"));
				}
				if (jsonObjectConsultor.has("pinAssociado")) {
					retorno.setPinAssociado(jsonObjectConsultor.getString("pinAssociado"));
				}
				if (jsonObjectConsultor.has("pinAssociado_qtde")) {
					retorno.setPinAssociado_qtde(jsonObjectConsultor.getInt("pinAssociado_qtde"));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retorno;
	}
}
