/*
 * Sends an update for one RamoAtividade. doRequest posts the access token and the item's id as
 * text. executeFinished passes the getResponse result to onRequestFinished on success, or an Error
 * built from the body to onRequestError on failure.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.RamoAtividade;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import java.util.List;

public class RamoAtividadeUpdateRequest extends RequestConfiguration<List<RamoAtividade>> implements Request<RamoAtividade,
        List<RamoAtividade>>, OnExecuteListener {

    protected RamoAtividadeUpdateRequest(Context context) {
        super(context, RequestType.RAMO_ATIVIDADE_UPDATE);
    }

    @Override
    public void setOnRequestListener(OnRequestListener<List<RamoAtividade>> listener) {
        this.mListener = listener;
    }

    @Override
    public void cancelRequest(boolean interruptIfIsRunning) {
        this.mAsync.cancel(interruptIfIsRunning);
    }

    @Override
    public void doRequest(RamoAtividade data) {
        String accessToken = FlexUser.getInstance().getAccessToken();

        super.addParam("accessToken", accessToken);
        // The id is converted to decimal text, so 12 is sent as "12".
        super.addParam("id", String.valueOf(data.getId()));

        super.execute(this);
    }

    @Override
    public void executeFinished(ResponseType type, String data) {

        switch (type) {

            case SUCCESS:
                List<RamoAtividade> responseOk = this.getResponse(data);
                this.mListener.onRequestFinished(responseOk);
                break;

            case FAIL:
                Error e = super.getExceptionFromJSON(data);
                this.mListener.onRequestError(e);
                break;

            default:
                throw new RuntimeException("NO RESPONSE TYPE ON REPORTS PIE REQUEST!");

        }

    }

    @Override
    protected List<RamoAtividade> getResponse(String data) {
        // The body is not read and null is returned, so listeners receive null on success. They
        // tell success from failure only by which callback fires.
        return null;
    }
}
