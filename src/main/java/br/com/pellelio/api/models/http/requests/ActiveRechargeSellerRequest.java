package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

/**
 * Request whose input is an array of strings and whose result is a Boolean. The result is true on
 * any successful response.
 */
public class ActiveRechargeSellerRequest extends RequestConfiguration<Boolean> implements Request<String[], Boolean>,
                                                                    OnExecuteListener{

    /**
     * Construtor que recebe o contexto onde está sendo a classe está sendo chamada.
     *
     * @param context contexto onde está sendo chamada. P.E. Activity
     */
    protected ActiveRechargeSellerRequest(Context context) {
        super(context, RequestType.ACTIVE_RECHARGE_SELLER);
    }

    /**
     * Método responsável por setar o {@link OnRequestListener} que captura os eventos
     * de sucesso ou falha após uma requisição ao servidor utilizando a API.
     *
     * @param listener listener que escuta os eventos da requisição
     */
    @Override
    public void setOnRequestListener(OnRequestListener<Boolean> listener) {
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
     * Método responsável por executar a requisição que ativa o envio de recarga do billing para vendedor.
     * Neste método as infomações são adicionadas como valor baseado em uma chave que depois é enviado ao web service.
     * Estas informações são parâmetros da requisição.
     *
     */
    @Override
    public void doRequest(String[] data) {
        // The array needs at least five entries in this order: token, seller login, enabled flag,
        // maximum value, interval. Fewer entries throw ArrayIndexOutOfBoundsException before any
        // parameter is added.
        String accessToken = data[0];
        String loginVendedor = data[1];
        String vendedorHabilitado = data[2];
        String valorMaximo = data[3];
        String intervalo = data[4];

        super.addParam("accessToken", accessToken);
        super.addParam("login", loginVendedor);
        super.addParam("vendedorHabilitado", vendedorHabilitado);
        super.addParam("valorMaximo", valorMaximo);
        // The key goes out exactly as spelled here; renaming it changes the parameter the server
        // receives.
        super.addParam("intevalo", intervalo);

        // All parameters must be added before execute, because execute sends the request with the
        // parameters collected so far.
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
        // mListener must be set before the request finishes, or these calls throw
        // NullPointerException.
        switch (type){
            case SUCCESS:{
                Boolean response = getResponse(data);
                mListener.onRequestFinished(response);
            }break;
            case FAIL:{
                Error error = super.getExceptionFromJSON(data);
                mListener.onRequestError(error);
            }break;
            // Only reached if ResponseType gets a new constant that is not handled here.
            default: throw new RuntimeException("NO RESPONSE TYPE ON SELLER REQUEST!");
        }
    }

    /**
     * Método responsável por transformar a string recebida em resposta da requisição,
     * na mensagem de retorno.
     * - Como o web service não retorna nada neste caso, o sucesso sera indicado como simplismente
     * {@code true}.
     *
     * @param jsonResponse Json com os dados da requisição
     * @return mensagem de retornado do web service
     */
    @Override
    protected Boolean getResponse(String jsonResponse) {
        // Ignores the body completely, so an empty or malformed success response still yields
        // true.
        return true;
    }
}
