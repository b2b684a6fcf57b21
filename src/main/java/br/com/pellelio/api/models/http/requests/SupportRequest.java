/*
 * Sends a Ticket's fields, together with the establishment number of the current FlexUser, and
 * starts execute with this object as callback. doRequest keeps the Ticket in mTicket. On SUCCESS,
 * getResponse writes the returned "protocolo" into that same object, which the listener then
 * receives. FAIL passes an Error parsed from the body.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Ticket;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category REQUEST
 */
public class SupportRequest extends RequestConfiguration<Ticket> implements Request<Ticket,Ticket>, OnExecuteListener{

	/**
	 * Holds the Ticket from the latest doRequest, so that getResponse can fill in its protocol; a
	 * new doRequest replaces it.
	 */
	private Ticket mTicket;

	protected SupportRequest(Context context) {
		super(context, RequestType.SUPPORT);
	}

	@Override
	public void setOnRequestListener(OnRequestListener<Ticket> listener) {
		mListener = listener;
	}

	@Override
	public void cancelRequest(boolean interruptIfIsRunning) {
		mAsync.cancel(interruptIfIsRunning);
	}

	@Override
	public void doRequest(Ticket data) {
		mTicket = data;
		FlexUser flexUser = FlexUser.getInstance();
		Estabelecimento e = flexUser.getEstabelecimento();

		// A null data, or a user with no Estabelecimento, throws here before any request is sent,
		// and this method does not catch it.
		String estabelecimento = e.getNumero();
		String titulo = data.getTitulo();
		String problema = data.getProblema();
		// The administrativoSuporte value is sent as its String.valueOf text under "tipo".
		String tipo = String.valueOf(data.getAdministrativoSuporte());

		super.addParam("numeroEstabelecimento", estabelecimento);
		super.addParam("titulo", titulo);
		super.addParam("problema", problema);
		super.addParam("tipo", tipo);
		
		super.execute(this);
	}

	@Override
	public void executeFinished(ResponseType type, String data) {
		switch (type) {
		case SUCCESS:
			Ticket responseOk = this.getResponse(data);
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
	protected Ticket getResponse(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			// A body without "protocolo" sets -1. If the body is not JSON, setProtocolo is skipped
			// and the Ticket keeps the protocol it already had.
			long protocolo = -1;
			
			if(jsonObject.has("protocolo"))
				protocolo = jsonObject.getLong("protocolo");
			
			mTicket.setProtocolo(protocolo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mTicket;
	}

}
