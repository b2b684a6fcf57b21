/*
 * Fetches the number of recharges per phone operator for a pie report. doRequest adds the access
 * token and a numeric "tipo" to the inherited parameter list, then starts the shared async runner
 * with this object as its completion callback. When the call ends, executeFinished sends a success
 * body through getResponse into a list of ReportsPieOperatos, or turns a failure body into an
 * Error; either one goes to mListener. Unless setOnRequestListener is called before doRequest,
 * results go to the default listener set by the base constructor.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.ReportsPieOperatos;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportsPieOperatosRequest extends RequestConfiguration<List<ReportsPieOperatos>> 
									   implements Request<Integer, List<ReportsPieOperatos>>,
									   OnExecuteListener {
	
	/**
	 * Protected, so instances are built inside this package; RequestFactory creates one for
	 * REPORTS_PIE_OPERATOS.
	 */
	protected ReportsPieOperatosRequest(Context context) {
		super(context, RequestType.REPORTS_PIE_OPERATOS);
	}
	
	@Override
	public void setOnRequestListener(
			OnRequestListener<List<ReportsPieOperatos>> listener) {
		super.mListener = listener;
	}

	@Override
	public void cancelRequest(boolean interruptIfIsRunning) {
		super.mAsync.cancel(interruptIfIsRunning);
	}

	@Override
	public void doRequest(Integer var) {
		// The token is read from the FlexUser singleton when the request starts. A null token is
		// still sent, because addParam rejects only a null key.
		final String token = FlexUser.getInstance().getAccessToken();
		
		super.addParam("accessToken", token);
		// String.valueOf turns a value of 3 into "3"; a null Integer resolves to valueOf(Object)
		// and becomes "null".
		super.addParam("tipo", String.valueOf(var));
		
		super.execute(this);
	}
	
	@Override
	public void executeFinished(ResponseType type, String data) {
		
		// Only SUCCESS and FAIL are handled; any other response type throws instead of calling the
		// listener.
		switch (type) {
		case SUCCESS:		
			final List<ReportsPieOperatos> reportsPieOperatos = getResponse(data);
			mListener.onRequestFinished(reportsPieOperatos);
			break;
		case FAIL:		
			// A null body on failure produces the base class's fixed connectivity message instead
			// of a parsed error.
			final Error error = super.getExceptionFromJSON(data);
			mListener.onRequestError(error);
			break;
		default:
			throw new RuntimeException("NO RESPONSE TYPE ON REPORTS PIE REQUEST!");
		}
	}
	

	@Override
	protected List<ReportsPieOperatos> getResponse(String data) {
		// Starts empty, so a body without "operadoras" yields an empty list rather than null. For
		// {"operadoras":[{"operadora":{"id":1,"codigo":41,"nome":"X"},"qtdeRecargas":5}]} this
		// returns one item with id 1, codigo 41, operadora "X" and value 5.
		final List<ReportsPieOperatos> reportsPie = new ArrayList<ReportsPieOperatos>();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			if(jsonObject.has("operadoras")){
				JSONArray jsonArrayOperadoras = jsonObject.getJSONArray("operadoras");
				for (int i = 0; i < jsonArrayOperadoras.length(); i++) {
					ReportsPieOperatos pie = new ReportsPieOperatos();
					JSONObject jsonOperadora = jsonArrayOperadoras.getJSONObject(i);
					
					// Any missing field leaves that property at its default, but the item is still
					// added.
					if(jsonOperadora.has("operadora")){
						final JSONObject jsonOperadoraTelefonica = jsonOperadora.getJSONObject("operadora");

						if(jsonOperadoraTelefonica.has("id"))
							pie.setId(jsonOperadoraTelefonica.getInt("id"));

						if(jsonOperadoraTelefonica.has("codigo"))
							pie.setCodigo(jsonOperadoraTelefonica.getInt("codigo"));
						
						if(jsonOperadoraTelefonica.has("nome"))
							pie.setOperadora(jsonOperadoraTelefonica.getString("nome"));
					}

					if(jsonOperadora.has("qtdeRecargas"))
						pie.setValue(jsonOperadora.getInt("qtdeRecargas"));
					
					
					reportsPie.add(pie);
				}
			}
		} catch (JSONException e) {
			// A parse error stops the loop; items added before it are still returned.
			e.printStackTrace();
		}
		return reportsPie;
	}
}
