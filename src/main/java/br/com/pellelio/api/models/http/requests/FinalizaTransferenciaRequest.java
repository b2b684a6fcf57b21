/*
 * Completes a balance transfer on the server using the transfer's protocol values and token, and
 * signals success with a new Transferencia. doRequest reads these fields from the given
 * Transferencia, adds them with the user's access token and starts the inherited execute with this
 * object as the callback. executeFinished maps SUCCESS to getResponse and FAIL to an Error for the
 * listener.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Transferencia;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

public class FinalizaTransferenciaRequest extends RequestConfiguration<Transferencia>
        implements Request<Transferencia, Transferencia>, OnExecuteListener {

    protected FinalizaTransferenciaRequest(Context context) {
        super(context, RequestType.FINALIZA_TRANSFERENCIA_SALDO);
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

        FlexUser user = FlexUser.getInstance();
        // Two distinct values are sent: getProtocoloTranferencia goes out as
        // "protocoloTransferencia" and getProtocolo as "protocolo".
        String protocoloTransferencia = data.getProtocoloTranferencia();

        String accessToken = user.getAccessToken();
        String protocolo = data.getProtocolo();
        String token = data.getToken();

        super.addParam("accessToken", accessToken);
        super.addParam("protocoloTransferencia", protocoloTransferencia);
        super.addParam("protocolo", protocolo);
        super.addParam("token", token);

        super.execute(this);

    }

    @Override
    public void executeFinished(ResponseType type, String data) {

        switch (type) {
            case SUCCESS:
                Transferencia responseOk = this.getResponse(data);
                mListener.onRequestFinished(responseOk);
                break;
            case FAIL:
                Error e = super.getExceptionFromJSON(data);
                mListener.onRequestError(e);
                break;
            default:
                throw new RuntimeException(
                        "NO RESPONSE TYPE ON REPORTS PIE REQUEST!");
        }
    }

    @Override
    protected Transferencia getResponse(String data) {

        // The body is not parsed and the input object is not kept, so the listener receives a
        // fresh Transferencia with default field values rather than the one that was sent.
        Transferencia transferencia = new Transferencia();

        return transferencia;
    }
}
