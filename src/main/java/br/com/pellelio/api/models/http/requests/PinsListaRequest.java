/*
 * Fetches the user's pin list and the two pin prices in one call. Only the access token is sent as
 * a parameter. executeFinished hands the parsed list to onRequestFinished, or the parsed error to
 * onRequestError. getResponse reads the prices from the top level of the reply and copies them
 * into every Pin built from the pins array.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Pin;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinsListaRequest extends RequestConfiguration<List<Pin>> implements Request<Pin, List<Pin>>, OnExecuteListener {

    protected PinsListaRequest(final Context context) {
		super(context, RequestType.PINS_LIST);
	}

	@Override
	public void setOnRequestListener(OnRequestListener<List<Pin>> listener) {
		mListener = listener;
	}

	@Override
	public void cancelRequest(boolean interruptIfIsRunning) {
		mAsync.cancel(interruptIfIsRunning);
	}

	@Override
	public void doRequest(Pin data) {

		final String accessToken =	FlexUser.getInstance().getAccessToken();
		
		super.addParam("accessToken", accessToken);

		super.execute(this);
	}

	@Override
	public void executeFinished(ResponseType type, String data) {
		switch (type) {
		case SUCCESS:
			List<Pin> responseOk = getResponse(data);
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
	protected List<Pin> getResponse(String data) {

        // The list is never null: an unparseable body gives an empty list, and an error partway
        // through pins returns the pins added before it.
        final List<Pin> retorno = new ArrayList<>();
		try {
			// Prices default to 0 when their keys are absent.
			double valorPinAssociado = 0;
			double valorPinConsultor = 0;
			JSONObject jsonObject = new JSONObject(data);

			if(jsonObject.has("valorPinAssociado")) {
				valorPinAssociado = jsonObject.getDouble("valorPinAssociado");
			}

			if(jsonObject.has("valorPinConsultor")) {
				valorPinConsultor = jsonObject.getDouble("valorPinConsultor");
			}
			
			if(jsonObject.has("pins")) {
				Pin index;
				JSONArray array = jsonObject.getJSONArray("pins");
				JSONObject jsonIndex;
				for(int i=0;i<array.length(); i++) {
					index = new Pin();
					
					jsonIndex = array.getJSONObject(i);

					if(jsonIndex.has("contador")) {
						index.setCount(jsonIndex.getInt("contador"));
					}

					if(jsonIndex.has("typeId")) {
						index.setTypeId(jsonIndex.getInt("typeId"));
					}

					if(jsonIndex.has("nome")) {
						index.setNome(jsonIndex.getString("nome"));
					}

					// The same top-level prices go to every pin, so with valorPinAssociado 10.0
					// and three entries in pins, all three carry 10.0.
					index.setValorPinAssociado(valorPinAssociado);
					index.setValorPinConsultor(valorPinConsultor);

					retorno.add(index);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retorno;
	}
}
