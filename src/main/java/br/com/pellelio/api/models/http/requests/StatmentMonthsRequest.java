/*
 * Asks the server which statement months are available to the given user and returns them as
 * ExtratoData items with month, year and an active flag. doRequest sends only that user's access
 * token and starts execute with this object as the callback. executeFinished then passes the
 * parsed list, or the error from a FAIL body, to the listener.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.ExtratoData;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.http.exceptions.ErrorFactory;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatmentMonthsRequest extends RequestConfiguration<List<ExtratoData>> implements Request<FlexUser, List<ExtratoData>>, OnExecuteListener {

	public StatmentMonthsRequest(Context context) {
		super(context, RequestType.STATMENT_MONTHS);
	}

	@Override
	public void cancelRequest(boolean interruptIfIsRunning) {
		mAsync.cancel(interruptIfIsRunning);
	}
	
	@Override
	public void setOnRequestListener(OnRequestListener<List<ExtratoData>> listener) {
		mListener = listener;
	}

	@Override
	public void doRequest(FlexUser user) {
		// A null user is reported as FAIL without any request being made.
		if(user != null){
			// Only CREDENCIADOR and ASSOCIADO users proceed; other types get an "Invalid user
			// type!" error through the listener.
			switch (user.getTipo()){
			case CREDENCIADOR:
			case ASSOCIADO:
					try {
						String accessToken = user.getAccessToken();
						
						super.addParam("accessToken", accessToken);
						
						super.execute(this);
						
					}catch(Exception e){
						e.printStackTrace();
						executeFinished(ResponseType.FAIL, null);
					}
				break;
			default:
				Error e = ErrorFactory.getInstance().get(super.getRequestType());
				e.setMessage("Invalid user type!");
				mListener.onRequestError(e);
				break;
			}
		}
		else{
			executeFinished(ResponseType.FAIL, null);
		}
		
	}

	@Override
	public void executeFinished(ResponseType type, String data) {
		switch (type){
		case SUCCESS:
			// The result is handed on even when getResponse returned null.
			List<ExtratoData> statment = getResponse(data);
			mListener.onRequestFinished(statment);
			break;
		case FAIL:
			Error e = super.getExceptionFromJSON(data);
			mListener.onRequestError(e);
			break;
		default:
			throw new RuntimeException("NO RESPONSE TYPE ON STATMENT REQUEST!");
		}
		
	}

	/**
	 * Reads the reply as an object keyed "1" to "12" and keeps, in that key order, only entries
	 * holding mes, ano and ativo. For example, valid entries at "1" and "3" give a two-item list.
	 * Returns null when no entry qualifies, and on a parse error keeps whatever was collected
	 * before it.
	 */
	@Override
	protected List<ExtratoData> getResponse(String jsonResponse) {
		List<ExtratoData> extrato = null;
		try{
			JSONObject jsonObject = new JSONObject(jsonResponse);
			
			for(int i=1;i<13;i++){
				JSONObject json = jsonObject.optJSONObject(String.valueOf(i));
				if(json != null && json.has("mes") && json.has("ano") && json.has("ativo")){
					if(extrato == null)
						extrato = new ArrayList<ExtratoData>();
					
					String mes = json.getString("mes");
					String ano = json.getString("ano");
					boolean isAtivo = json.getBoolean("ativo");
						
					ExtratoData extratoData = new ExtratoData();
					extratoData.setMes(mes);
					extratoData.setAno(ano);
					extratoData.setAtivo(isAtivo);
					
					extrato.add(extratoData);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return extrato;
	}

	
}
