/*
 * Asks the server to switch the user's plan. doRequest sends the access token taken from the
 * FlexUser singleton, not from the argument, and the plan type id as a string. It then calls
 * execute with this object as the callback, and executeFinished reports SUCCESS as true and FAIL
 * as an Error.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.MudancaPlano;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

public class MudancaPlanoRequest extends RequestConfiguration<Boolean> implements Request<MudancaPlano, Boolean>, OnExecuteListener {

    protected MudancaPlanoRequest(Context context) {
        super(context, RequestType.MUDANCA_PLANO);
    }

    @Override
    public void setOnRequestListener(OnRequestListener<Boolean> listener) {
        mListener = listener;
    }

    @Override
    public void cancelRequest(boolean interruptIfIsRunning) {
        mAsync.cancel(interruptIfIsRunning);
    }

    @Override
    public void doRequest(MudancaPlano data) {
        // The token is read from the shared singleton, so it must already hold a valid login when
        // this runs.
        String accessToken = FlexUser.getInstance().getAccessToken();
        super.addParam("accessToken", accessToken);
        // data must be non-null; its plan id is sent as its decimal string form.
        super.addParam("plano", String.valueOf(data.getPlanoTypoId()));
        super.execute(this);
    }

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
                throw new RuntimeException("NO RESPONSE TYPE ON REPORTS PIE REQUEST!");
        }
    }

    @Override
    protected Boolean getResponse(String data) {
        // Any SUCCESS response gives true whatever its body; failures go to onRequestError, so the
        // listener never receives false from this request.
        return new Boolean(true);
    }

}
