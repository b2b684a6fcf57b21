package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Localidade;
import br.com.pellelio.api.models.classes.Maquineta;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe responsável por efetuar o requisição de cancelamento de conta ao WebService
 */
public class CancelAccountRequest extends RequestConfiguration<String> implements Request<String, String>,
		OnExecuteListener {

	/**
	 * Construtor que recebe o contexto onde está sendo a classe está sendo
	 * chamada.
	 * 
	 * @param context
	 *            contexto onde está sendo chamada. P.E. Activity
	 */
	public CancelAccountRequest(Context context) {
		super(context, RequestType.CANCEL_ACCOUNT);
	}

	/**
	 * Método responsável por setar o {@link OnRequestListener} que captura os
	 * eventos de sucesso ou falha após uma requisição ao servidor utilizando a
	 * API.
	 * 
	 * @param listener
	 *            listener que escuta os eventos da requisição
	 */
	@Override
	public void setOnRequestListener(OnRequestListener<String> listener) {
		this.mListener = listener;		
	}

	/**
	 * Método responsável por cancelar uma requisição.
	 * 
	 * @param mayInterruptRunning
	 *            se deve interromper uma thread que está em execução
	 */
	@Override
	public void cancelRequest(boolean mayInterruptRunning) {
		this.mAsync.cancel(mayInterruptRunning);		
	}

	/**
	 * Método responsável por executar a requisição de cancelamento da conta,
	 * enviando os dados do usuário, do estabelecimento, da maquineta e o motivo
	 * informado. Neste método as infomações são adicionadas como valor baseado
	 * em uma chave que depois é enviado ao web service. Estas informações são
	 * parâmetros da requisição.
	 * 
	 */
	@Override
	public void doRequest(String data) {
		// The argument is the cancellation reason. A null reason fails through the normal error
		// path without sending anything.
		if (data != null) {

			// Everything except the reason comes from the FlexUser singleton. It must already hold
			// an establishment and a terminal.
			FlexUser flexUser = FlexUser.getInstance();
			Estabelecimento estabelecimento = flexUser.getEstabelecimento();
			Maquineta maquineta = flexUser.getMaquineta();
			// Only the first phone of the terminal is sent. An empty phone list throws
			// IndexOutOfBoundsException here, before any parameter is added.
			Celular celular = maquineta.getCelulares().get(0);
			Localidade localidade = maquineta.getLocalHabilitacao();

			String accessToken = flexUser.getAccessToken();
			String login = flexUser.getLogin();
			String senha = flexUser.getSenha();
			String establishmentNumber = estabelecimento.getNumero();
			String logicNumber = maquineta.getNumeroLogico();
			String dddNumber = celular.getDDD();
			String phoneNumber = celular.getTelefone();
			String imeiNumber = celular.getIMEI();
			
			// The location is optional. Without it, latitude, longitude and address are left out
			// of the request instead of being sent empty.
			if(localidade != null){
				String latitude = String.valueOf(localidade.getLatitude());
				String longitude = String.valueOf(localidade.getLongitude());
				String endereco = localidade.getEndereco();
				
				super.addParam("latitude", latitude);
				super.addParam("longitude", longitude);
				super.addParam("endereco", endereco);
			}

			// All parameters must be in place before execute, which sends what has been collected
			// so far.
			super.addParam("accessToken", accessToken);
			super.addParam("login", login);
			super.addParam("senha", senha);
			super.addParam("numeroEstabelecimento", establishmentNumber);
			super.addParam("imei", imeiNumber);
			super.addParam("dddTelefone", dddNumber);
			super.addParam("numeroTelefone", phoneNumber);
			super.addParam("numeroLogico", logicNumber);
			super.addParam("motivo", data);

			super.execute(this);

		} else {
			executeFinished(ResponseType.FAIL, null);
		}
	}

	/**
	 * Método responsável por capturar eventos de sucesso ou falha após uma
	 * requisição ao servidor utilizando a API. Estes eventos serão
	 * redirecionados ao {@code OnRequestListener}.
	 * 
	 * @param type
	 *            tipo da resposta
	 * @param data
	 *            dado retornado da requisição
	 */
	@Override
	public void executeFinished(ResponseType type, String data) {
		// mListener must be set before the response arrives, or these calls throw
		// NullPointerException.
		switch (type) {
		case SUCCESS: {
			String message = this.getResponse(data);

			mListener.onRequestFinished(message);
		}break;
		case FAIL: {
			Error error = super.getExceptionFromJSON(data);

			mListener.onRequestError(error);
		}break;
		default:
			// Only reached if ResponseType gets a constant that is not handled here.
			throw new RuntimeException("NO RESPONSE TYPE ON SELLER REQUEST!");
		}
	}

	/**
	 * Método responsável por transformar a string recebida em resposta da
	 * requisição, na mensagem de retorno.
	 * 
	 * @param jsonResponse
	 *            Json com os dados da requisição
	 * @return mensagem de retornado do web service
	 */
	@Override
	protected String getResponse(String jsonResponse) {
		// Fallback text returned when the success body has no "message" key or is not valid JSON.
		// Unlike the other requests, the listener never receives null here.
		String message = new String(
				"Entre em contato com a Acme para saber o processo de encerramento de sua conta.");

		try {
			JSONObject object = new JSONObject(jsonResponse);

			if (object.has("message")) {
				// A server-provided message always replaces the fallback.
				message = object.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return message;
	}
}
