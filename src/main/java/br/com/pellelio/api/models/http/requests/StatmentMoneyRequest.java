/*
 * Fetches the logged-in user's account statement, optionally filtered by day, month or period, and
 * builds an Extrato of movements and balance from the JSON reply. doRequest adds the token and
 * filters and starts execute with this object as the callback. executeFinished sends success
 * bodies through getResponse, which calls getMovimentacao once per entry. Every outcome, including
 * a rejected user type, goes to the listener, so setOnRequestListener must come first.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.ComprovanteStatus;
import br.com.pellelio.api.models.classes.Extrato;
import br.com.pellelio.api.models.classes.ExtratoTipo;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Movimentacao;
import br.com.pellelio.api.models.classes.MovimentacaoCartaoCredito;
import br.com.pellelio.api.models.classes.MovimentacaoDinheiro;
import br.com.pellelio.api.models.classes.MovimentacaoTipo;
import br.com.pellelio.api.models.classes.Saldo;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.http.exceptions.ErrorFactory;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatmentMoneyRequest extends RequestConfiguration<Extrato> implements Request<Extrato, Extrato>, OnExecuteListener {
	
	public StatmentMoneyRequest(Context context) {
		super(context, RequestType.STATMENT_MONEY);
	}

	@Override
	public void cancelRequest(boolean interruptIfIsRunning) {
		mAsync.cancel(interruptIfIsRunning);
	}
	
	@Override
	public void setOnRequestListener(OnRequestListener<Extrato> listener) {
		mListener = listener;
	}

	@Override
	public void doRequest(Extrato data) {
		FlexUser flexUser = FlexUser.getInstance();
		// Only CREDENCIADOR and ASSOCIADO users get a request sent; any other type receives an
		// "Invalid user type!" error built for this request type.
		switch (flexUser.getTipo()){
		case CREDENCIADOR:
		case ASSOCIADO:
				try {
					
					String accessToken = flexUser.getAccessToken();
					super.addParam("accessToken", accessToken);
					// A null Extrato sends just the token with no filtroTipo, unlike an unlisted
					// tipo, which sends filtroTipo "0".
					if(data != null){
						ExtratoTipo tipo = data.getTipo();
						// The filter array is positional: DIA and MES read index 0, and PERIODO
						// reads 0 as the start and 1 as the end. A null tipo or a too-short array
						// throws here, and the catch below turns it into FAIL.
						switch (tipo){
						case DIA:
							super.addParam("filtroTipo", "1");
							super.addParam("filtroDia", data.getFiltro()[0]);
							break;
						case MES:
							super.addParam("filtroTipo", "2");
							super.addParam("filtroMesAno", data.getFiltro()[0]);
							break;
						case PERIODO:
							super.addParam("filtroTipo", "3");
							super.addParam("filtroPeriodoInicial", data.getFiltro()[0]);
							super.addParam("filtroPeriodoFinal", data.getFiltro()[1]);
							break;
					default:
						super.addParam("filtroTipo", "0");
						break;
					}
				}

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

	@Override
	public void executeFinished(ResponseType type, String data) {
		switch (type){
		case SUCCESS:
			Extrato statment = getResponse(data);
			// getResponse returns null when any JSON parse step fails, and that is reported as
			// "Invalid response!" rather than passing null on.
			if(statment == null){
				Error err = ErrorFactory.getInstance().get(super.getRequestType());
				err.setMessage("Invalid response!");
				mListener.onRequestError(err);
				break;
			}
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
	 * Merges every array under the movimentacoes object into one list, dropping the grouping keys;
	 * for example, groups of two and one entries yield three movements. Absent movimentacoes
	 * leaves the list unset, and absent saldo leaves a null balance.
	 */
	@Override
	protected Extrato getResponse(String jsonResponse) {
		Extrato extrato = null;
		try{
			JSONObject jsonObject = new JSONObject(jsonResponse);
			
			extrato = new Extrato();
			if(jsonObject.has("movimentacoes")){
				JSONObject json = jsonObject.getJSONObject("movimentacoes");
				List<Movimentacao> statment = new ArrayList<Movimentacao>();
			
				for(Iterator<String> keys = json.keys(); keys.hasNext();){
					String key = keys.next();
					JSONArray jsonArray = json.getJSONArray(key);
					
					for(int i=0, length = jsonArray.length();i < length;i++){
						JSONObject jsonTransaction = jsonArray.getJSONObject(i);
						Movimentacao movimentacao = getMovimentacao(jsonTransaction);
						statment.add(movimentacao);
					}
				}
				extrato.setMovimentacoes(statment);
			}
			Saldo saldo = null;
			if(jsonObject.has("saldo")){
				String balanceStr = jsonObject.getString("saldo");
				// The balance arrives as text, so "12.50" parses to 12.5.
				double balance = Double.valueOf(balanceStr);
				saldo = new Saldo();
				saldo.setTotal(balance);
			}
			
			extrato.setSaldo(saldo);
		}catch(JSONException e){
			e.printStackTrace();
			// One malformed movement discards the whole statement.
			extrato = null;
		}
		
		return extrato;
	}

	/**
	 * Tipo 0 and 2 give a credit-card movement and tipo 3 a cash one. Tipo 1 is tagged MENSALIDADE
	 * but, having no subclass here, falls back to MovimentacaoDinheiro. An absent or unknown tipo
	 * gets the same fallback and also leaves the tipo null.
	 */
	private Movimentacao getMovimentacao(JSONObject json) throws JSONException{
		MovimentacaoTipo tipo = null;
		Movimentacao mov= null;
		if(json.has("tipo")){
			int tipoInt = json.getInt("tipo");
			switch (tipoInt){
			case 0:
			case 2:
				tipo = MovimentacaoTipo.CARTAO_CREDITO;
				mov = new MovimentacaoCartaoCredito();
				break;
			case 1:
				tipo = MovimentacaoTipo.MENSALIDADE;
				break;
			case 3:
				tipo = MovimentacaoTipo.DINHEIRO;
				mov = new MovimentacaoDinheiro();
				break;
			}
		}
		
		if(mov == null)
			mov = new MovimentacaoDinheiro();
		
		// A missing valor leaves the amount at 0.
		double value = 0;
		if(json.has("valor")){
			String valueStr = json.getString("valor");
			value = Double.valueOf(valueStr);
		}
		
		String descricao = null;
		if(json.has("descricao")){
			descricao = json.getString("descricao");
		}
		
		ComprovanteStatus status = null;
		if(json.has("transacao_status")){
			int statusId = json.getInt("transacao_status");
			status = Utils.getComprovanteStatus(statusId);
		}
		
		String date = null;
		if(json.has("data")){
			date = json.getString("data");
		}
		String time = null;
		if(json.has("hora")){
			time = json.getString("hora");
		}
		
		Calendar data = null;
		// The timestamp needs both data and hora; either one alone leaves the date null.
		if(date != null && time != null){
			data = Utils.getCalendar(date, time);
		}
		
		
		mov.setDescricao(descricao);
		mov.setData(data);
		mov.setTipo(tipo);
		mov.setValor(value);
		mov.setStatus(status);
		
		return mov;
	}

	
}
