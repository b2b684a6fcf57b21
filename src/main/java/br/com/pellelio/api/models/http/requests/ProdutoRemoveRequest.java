/*
 * Deletes a product by id. doRequest sends the id with the access token. On success, getResponse
 * reports true to onRequestFinished without reading the body; failures go to onRequestError as an
 * Error.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

public class ProdutoRemoveRequest extends RequestConfiguration<Boolean> implements Request<Produto,
        Boolean>, OnExecuteListener {

    /**
     * Protected, so instances come from this package or a subclass.
     */
    protected ProdutoRemoveRequest(Context context) {
        super(context, RequestType.PRODUTO_REMOVE);
    }

    @Override
    public void setOnRequestListener(OnRequestListener<Boolean> listener) {
        mListener = listener;
    }

    @Override
    public void cancelRequest(boolean interruptIfIsRunning) {
        this.mAsync.cancel(interruptIfIsRunning);
    }

    @Override
    public void doRequest(Produto data) {

        // Only the id is read from the Produto; all its other fields are ignored.
        String id = data.getId();
        String accessToken = FlexUser.getInstance().getAccessToken();

        super.addParam("id", id);
        super.addParam("accessToken", accessToken);

        super.execute(this);
    }

    @Override
    public void executeFinished(ResponseType type, String data) {

        switch (type) {

            case SUCCESS:
                boolean responseOk = this.getResponse(data);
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
    protected Boolean getResponse(String data) {
        // Every successful response yields true, so the listener never receives false; a rejected
        // delete arrives through onRequestError instead.
        return true;
    }

}
