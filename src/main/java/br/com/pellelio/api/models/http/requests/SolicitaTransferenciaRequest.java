/*
 * Sends a balance-transfer request from a Transferencia plus the logged-in user's token, then
 * turns the reply into a new Transferencia. doRequest fills the inherited parameters and calls
 * execute with this object as the callback, so executeFinished routes SUCCESS to getResponse and
 * FAIL to the error parsed from the body. The listener must be set beforehand.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Transferencia;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SolicitaTransferenciaRequest extends RequestConfiguration<Transferencia> implements Request<Transferencia, Transferencia>, OnExecuteListener {
	//accessToken, numeroEstabelecimento, protocolo, valor, senha
	protected SolicitaTransferenciaRequest(Context context) {
		super(context, RequestType.SOLICITA_TRANSFERENCIA_SALDO);
	}
	
	@Override
	public void setOnRequestListener(OnRequestListener<Transferencia> listener) {
		mListener = listener;
	}

	@Override
	public void cancelRequest(boolean interruptIfIsRunning) {
		mAsync.cancel(interruptIfIsRunning);
	}

	@Override
	public void doRequest(Transferencia data) {
		// The token comes from the FlexUser singleton at call time, not from the Transferencia.
		FlexUser user = FlexUser.getInstance();
		int numeroEstabelecimento = data.getNumeroEstabelecimento();
		String accessToken = user.getAccessToken();
		String protocolo = data.getProtocolo();
		String valor = String.valueOf(data.getValor());
		
		super.addParam("accessToken", accessToken);
		super.addParam("numeroEstabelecimento", String.valueOf(numeroEstabelecimento));
		super.addParam("protocolo", protocolo);
		super.addParam("valor", valor);
		super.addParam("senha", data.getSenha());
		
		// All parameters must be added before execute, which reports back through executeFinished.
		super.execute(this);
	}
	
	@Override
	public void executeFinished(ResponseType type, String data) {
		switch (type){
		case SUCCESS:
			Transferencia responseOk = getResponse(data);
			mListener.onRequestFinished(responseOk);
			break;
		case FAIL:
			Error e = super.getExceptionFromJSON(data);
			mListener.onRequestError(e);
			break;
		default:
			throw new RuntimeException("NO RESPONSE TYPE ON REPORTS PIE REQUEST!");
		}
	}

	/**
	 * Never returns null. Reply fields that are absent stay unset, and a malformed body is only
	 * logged, keeping whatever was filled before the failure.
	 */
	@Override
	protected Transferencia getResponse(String data) {
		Transferencia transferencia = new Transferencia();
		try{
			JSONObject jsonObject = new JSONObject(data);
			if(jsonObject.has("protocolo")){
				String protocolo = jsonObject.getString("protocolo");
				transferencia.setProtocoloTranferencia(protocolo);
			}
			// The payee name is taken only from a nested favorecido object that has nome.
			if(jsonObject.has("favorecido")){
				JSONObject jsonFavorecido = jsonObject.getJSONObject("favorecido");
				if(jsonFavorecido.has("nome")){
					String nome = jsonFavorecido.getString("nome");
					transferencia.setFavorecido(nome);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return transferencia;
	}

}
