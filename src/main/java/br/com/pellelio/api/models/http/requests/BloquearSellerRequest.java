package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Vendedor;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocks a seller by login, using the access token of the current FlexUser singleton.
 */
public class BloquearSellerRequest extends RequestConfiguration<String> implements Request<Vendedor, String>,
																					OnExecuteListener {	
	
	/**
	 * Construtor que recebe o contexto onde está sendo a classe está sendo chamada.
	 *
	 * @param context contexto onde está sendo chamada. P.E. Activity
	 */
	protected BloquearSellerRequest(Context context) {
		super(context, RequestType.BLOQUEAR_VENDEDOR);
	}
 
	
   /**
     * Método responsável por setar o {@link OnRequestListener} que captura os eventos
     * de sucesso ou falha após uma requisição ao servidor utilizando a API.
     *
     * @param listener listener que escuta os eventos da requisição
     */
    @Override
    public void setOnRequestListener(OnRequestListener<String> listener) {
        this.mListener = listener;
    }
    
    /**
     * Método responsável por cancelar uma requisição.
     *
     * @param mayInterruptRunning se deve interromper uma thread que está em execução
     */
    @Override
    public void cancelRequest(boolean mayInterruptRunning) {
        this.mAsync.cancel(mayInterruptRunning);
    }
    
	/**
     * Método responsável por executar a requisição que bloqueia o vendedor informado.
     * Neste método as infomações são adicionadas como valor baseado em uma chave que depois é enviado ao web service.
     * Estas informações são parâmetros da requisição.
     *
     */
	@Override
	public void doRequest(Vendedor data) {
		// The token comes from the FlexUser singleton, not from the argument, so a user has to be
		// logged in beforehand.
		FlexUser flexUser = FlexUser.getInstance();
		
		String accesToken = flexUser.getAccessToken();
		// A null Vendedor throws NullPointerException here, before any parameter is added.
		String login = data.getLogin();
		
		super.addParam("accessToken", accesToken);
        super.addParam("login", login);               
		
		// Parameters must be added before execute, which sends what has been collected so far.
		super.execute(this);	
		
	}

	/**
     * Método responsável por capturar eventos de sucesso ou falha após uma requisição ao servidor
     * utilizando a API. Estes eventos serão redirecionados ao {@code OnRequestListener}.
     *
     * @param type tipo da resposta
     * @param data dado retornado da requisição
     */    
	@Override
	public void executeFinished(ResponseType type, String data) {
		 // mListener must be set before the response arrives, or these calls throw
		 // NullPointerException.
		 switch (type){
	            case SUCCESS:{
	                String response = getResponse(data);
	                mListener.onRequestFinished(response);
	            }break;
	            case FAIL:{
	                Error error = super.getExceptionFromJSON(data);
	                mListener.onRequestError(error);
	            }break;
	            // Only reached if ResponseType gets a constant that is not handled here.
	            default: throw new RuntimeException("NO RESPONSE TYPE ON SELLER REQUEST!");
	        }		
	}
 

	/**
	 * Extrai a mensagem de retorno do Json da resposta; {@code null} se não houver.
	 */
	@Override
	protected String getResponse(String data) {
		// Stays null when the body lacks "message" or is not valid JSON, and the listener then
		// receives null as a success.
		String mensagem = null;
        
        try{
            JSONObject json = new JSONObject(data);

            if(json.has("message")){
            	mensagem = json.getString("message");              
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
		
        return mensagem;
	}
}
