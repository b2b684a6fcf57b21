/*
 * Asks the server which phone carriers are available for a recharge, and reads the reply into a
 * Recarga that holds an order id and the recognised carriers. doRequest sends only the given
 * user's access token and passes itself to execute. executeFinished hands a parsed SUCCESS body to
 * onRequestFinished, and a FAIL body, through getExceptionFromJSON, to onRequestError. getResponse
 * maps each numeric carrier id through getOperadora and keeps only the ids it knows.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Operadora;
import br.com.pellelio.api.models.classes.OperadoraEnum;
import br.com.pellelio.api.models.classes.Recarga;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeekOperatorsRequest extends RequestConfiguration<Recarga> 
	implements Request<FlexUser, Recarga>, OnExecuteListener {

	protected SeekOperatorsRequest(final Context context) {
		super(context, RequestType.SEEK_OPERATORS);
	}

	public void setOnRequestListener(final OnRequestListener<Recarga> listener) {
		this.mListener = listener;
	}

	public void cancelRequest(final boolean interruptIfIsRunning) {
		this.mAsync.cancel(interruptIfIsRunning);
	}

	/**
	 * The user comes in as the argument rather than from the singleton; it is dereferenced without
	 * a check, so it must be non-null.
	 */
	@Override
	public void doRequest(final FlexUser data) {
		final String accessToken = data.getAccessToken();
		
		super.addParam("accessToken", accessToken);
		super.execute(this);
	}

	public void executeFinished(final ResponseType type, final String data) {
		switch (type) {
			case SUCCESS:
				final Recarga responseOk = this.getResponse(data);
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

	/**
	 * A body without "operadoras" gets an empty list. On a JSONException the Recarga is still
	 * returned, holding whatever was set before the failure, and setOperadoras is skipped.
	 */
	protected Recarga getResponse(String data) {
		final Recarga recarga = new Recarga();
		
		final List<Operadora> operadoras = new ArrayList<Operadora>();
		
		int idOperadora;
		// -1 marks a response without "orderId". It is then not written to recarga, which keeps
		// its unset id.
		long orderId = -1;
		try {
			final JSONObject json = new JSONObject(data);
			if(json.has("orderId")){
				orderId = json.getLong("orderId");
			}
			if(orderId != -1)
				recarga.setIdPedido(orderId);
			if(json.has("operadoras")) {
				final JSONArray jsonOperadoras = json.getJSONArray("operadoras");
				final int lenghtOperadoras = jsonOperadoras.length();
				for (int i = 0; i < lenghtOperadoras; i++ ) {
					final JSONObject operadoraObject = jsonOperadoras.getJSONObject(i);
					idOperadora = -1;
					OperadoraEnum tipo = null;
					if(operadoraObject.has("id")) {
						idOperadora = operadoraObject.getInt("id");
						tipo = this.getOperadora(idOperadora);
					}
					// Entries with no "id", or with an id getOperadora does not know, are dropped;
					// ids [1, 5, 16] give VIVO and NEXTEL only.
					if(tipo != null) {
						final Operadora operadora = new Operadora();
						operadora.setId(idOperadora);
						operadora.setOperadoraTipo(tipo);
						operadoras.add(operadora);
					}			
				}
			}
			recarga.setOperadoras(operadoras);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return recarga;
	}

	/**
	 * Maps server ids 1, 2, 3, 4, 7 and 16 to carriers; any other id returns null, which the
	 * caller treats as "skip".
	 */
	private OperadoraEnum getOperadora(int idOperadora) {
		OperadoraEnum tipo = null;
		switch (idOperadora) {
		case 1:
			tipo = OperadoraEnum.VIVO;
			break;
		case 2:
			tipo = OperadoraEnum.CLARO;
			break;
		case 3:
			tipo = OperadoraEnum.OI;
			break;
		case 4:
			tipo = OperadoraEnum.TIM;
			break;
		case 7:
			tipo = OperadoraEnum.BRASIL_TELECOM;
			break;
		case 16:
			tipo = OperadoraEnum.NEXTEL;
			break;
		}
		return tipo;
	}

}
