package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Saldo;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.http.exceptions.ErrorFactory;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe responsável por requisitar ao web service o saldo do usuário e retorná-lo
 * como um objeto {@code Saldo}.
 *
 */
public class BalanceRequest extends RequestConfiguration<Saldo> implements Request<FlexUser, Saldo>, OnExecuteListener {

    /* Construtor */

    /**
     * Construtor que recebe o contexto onde está sendo a classe está sendo chamada.
     *
     * @param context contexto onde está sendo chamada. P.E. Activity
     */
    public BalanceRequest(Context context) {        
        super(context, RequestType.BALANCE_ASSOCIATE);
    }

    /* Methods */
    /**
     * Método responsável por cancelar uma requisição.
     *
     * @param mayInterruptRunning se deve interromper uma thread que está em execução
     */
    @Override
    public void cancelRequest(boolean mayInterruptRunning) {
        mAsync.cancel(mayInterruptRunning);    
    }
    
    /**
     * Método responsável por setar o {@link OnRequestListener} que captura os eventos
     * de sucesso ou falha após uma requisição ao servidor utilizando a API.
     *
     * @param listener listener que escuta os eventos da requisição
     */
    @Override
    public void setOnRequestListener(OnRequestListener<Saldo> listener) {
        this.mListener = listener;
    }

    /**
     * Método responsável por montar e executar a requisição de saldo. Somente usuários do tipo
     * credenciador ou associado podem consultar o saldo; o token de acesso é enviado como
     * parâmetro da requisição.
     * 
     */
    @Override
    public void doRequest(FlexUser data) {
    	// A null user is reported as a failure with null data through the normal error path, so no
    	// request is sent.
    	if(data != null){
	    	// getTipo() must not be null; switching over a null enum throws NullPointerException.
	    	switch (data.getTipo()) {
			case CREDENCIADOR:
			case ASSOCIADO:{
				// Any exception while adding the token or starting the request is turned into a
				// FAIL callback, so the listener is still notified.
				try {
					String accessToken = data.getAccessToken();
		    		
			        super.addParam("accessToken", accessToken);
			        
			        super.execute(this);	   
				} catch (Exception e) {
					e.printStackTrace();
					executeFinished(ResponseType.FAIL, null);
				}
			}break;
			// Other user types fail locally with the fixed message "Invalid user type!" and never
			// reach the server. The listener has to be set before doRequest, because it is called
			// synchronously here.
			default:{
				Error error = ErrorFactory.getInstance().get(super.getRequestType());
				error.setMessage("Invalid user type!");
				
				mListener.onRequestError(error);
			}break;
			}
    	}else{
    		executeFinished(ResponseType.FAIL, null);
    	}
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
        switch (type) {
            case SUCCESS: {
                Saldo balance = this.getResponse(data);

                if(balance == null){
                    Error error = ErrorFactory.getInstance().get(super.getRequestType());
                    mListener.onRequestError(error);
                }else{
                    mListener.onRequestFinished(balance);
                }
            } break;
            case FAIL: {
                Error error = super.getExceptionFromJSON(data);

                mListener.onRequestError(error);
            } break;
            default: throw new RuntimeException("NO RESPONSE TYPE ON STATMENT REQUEST!");
        }
    }

    /**
     * Método responsável por transformar a string recebida em resposta da requisição em um 
     * objeto da classe {@code Saldo}.
     * 
     * @param jsonResponse Json com os dados da requisição
     * @return o saldo disponivel neste momento
     */
    @Override
    protected Saldo getResponse(String jsonResponse) {
        /* get current hour */
        Calendar calendar = Calendar.getInstance();
        // The time stamps when the response was parsed, not when the request was made. The hour is
        // not zero-padded but the minute is: 9:05 gives "9:05", 14:30 gives "14:30".
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min =  calendar.get(Calendar.MINUTE);
        String minute = String.valueOf(min);
        
        if(min < 10){
            minute = "0".concat(minute);
        }

        String dataFormated = String.valueOf(hour).concat(":").concat(minute);
        
        Saldo saldo = null;

        try{
            JSONObject object = new JSONObject(jsonResponse);

            // Each missing balance key defaults to 0.0, so a response without a key shows a zero
            // balance rather than an error.
            double disponivel = 0.0;
            if(object.has("saldoDisponivel")){
                disponivel = object.getDouble("saldoDisponivel");
            }

            double bloqueado = 0.0;
            if(object.has("saldoBloqueado")){
                bloqueado = object.getDouble("saldoBloqueado");
            }

            double total = 0.0;
            if(object.has("saldoTotal")){
                total = object.getDouble("saldoTotal");
            }

            saldo = new Saldo();
            saldo.setDisponivel(disponivel);
            saldo.setBloqueado(bloqueado);
            saldo.setTotal(total);
            saldo.setHora(dataFormated);
        }catch (JSONException e){
            // Invalid JSON leaves saldo null, and the listener is then notified through
            // onRequestError.
            e.printStackTrace();
        }

        return saldo;
    }
}
