/*
 * Sends a name and a cpf, together with the current user's access token, as a CARTEIRA_VALIDA
 * request, which URLFactory maps to "/mobile/antiFraude". The outcome comes back through
 * executeFinished and is passed on to mListener, which setOnRequestListener assigns.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.ValidarCartaoCarteira;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

public class ValidarCartaoCarteiraRequest extends RequestConfiguration<Boolean> implements Request<ValidarCartaoCarteira, Boolean>, OnExecuteListener {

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
                // A ResponseType other than SUCCESS or FAIL ends in a RuntimeException and does
                // not notify the listener.
                throw new RuntimeException("NO RESPONSE TYPE ON REPORTS PIE REQUEST!");
        }
    }

    public ValidarCartaoCarteiraRequest(Context context) {
        super(context, RequestType.CARTEIRA_VALIDA);
    }

    @Override
    public void doRequest(ValidarCartaoCarteira data) {
        super.addParam("accessToken", FlexUser.getInstance().getAccessToken());
        super.addParam("nome", data.getNome());
        super.addParam("cpf", data.getCpf());
        // All parameters must be added before this call. Passing this as the OnExecuteListener
        // routes the result to executeFinished.
        super.execute(this);
    }

    @Override
    protected Boolean getResponse(String data) {
        // Ignores the body, so every SUCCESS reply becomes true and onRequestFinished never
        // receives false.
        return true;
    }

    @Override
    public void cancelRequest(boolean interruptIfIsRunning) {
        mAsync.cancel(interruptIfIsRunning);
    }

    @Override
    public void setOnRequestListener(OnRequestListener<Boolean> listener) {
        this.mListener = listener;
    }
}
