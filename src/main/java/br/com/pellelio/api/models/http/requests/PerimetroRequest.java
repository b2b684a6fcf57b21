/*
 * Sends a perimeter setting for one card machine to the server and reports plain success or the
 * parsed error. doRequest reads the center, radius and on/off flag from a Perimetro and the
 * logical number from a Maquineta. It adds them with the access token and starts execution with
 * this object as listener. executeFinished then calls the listener set through
 * setOnRequestListener.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Maquineta;
import br.com.pellelio.api.models.classes.Perimetro;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

public class PerimetroRequest extends RequestConfiguration<Boolean> implements Request<Object[], Boolean>, OnExecuteListener {

    protected PerimetroRequest(final Context context) {
		super(context, RequestType.ATIVAR_PERIMETRO);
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
	public void doRequest(Object[] datas) {
        final FlexUser flexUser = FlexUser.getInstance();

        // datas must hold a Perimetro at index 0 and a Maquineta at index 1; other types throw
        // ClassCastException, and a shorter array throws ArrayIndexOutOfBoundsException.
        final Perimetro data =(Perimetro) datas[0];
        final Maquineta maq =(Maquineta) datas[1];
		final String accessToken =	flexUser.getAccessToken();
		final String numeroLogico =	maq.getNumeroLogico();
		// Coordinates, radius and flag are sent as their String.valueOf text, so the flag goes out
		// as "true" or "false".
		final String latitude =	String.valueOf(data.getLatitude());
		final String longitude =	String.valueOf(data.getLongitude());
		final String raio =	String.valueOf(data.getRaioPerimetro());
		final String ativar =	String.valueOf(data.isPerimetro());
		super.addParam("accessToken", accessToken);
		super.addParam("numeroLogico", numeroLogico);
		super.addParam("latitude", latitude);
		super.addParam("longitude", longitude);
		super.addParam("raio", raio);
		super.addParam("ativarPerimetro", ativar);

		super.execute(this);
	}

	@Override
	public void executeFinished(ResponseType type, String data) {
		switch (type) {
		case SUCCESS:
			Boolean responseOk = getResponse(data);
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
	protected Boolean getResponse(String data) {

		// The body is not read, so every SUCCESS response reaches the listener as true.
		return true;
	}

}
