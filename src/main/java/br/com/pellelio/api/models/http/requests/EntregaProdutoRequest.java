/*
 * Asks the server to register product delivery for a request id, optionally with an authorization
 * code, and reports whether delivery was confirmed. The caller sets the id and the code through
 * the two setters before doRequest, whose Void argument is not used. doRequest builds the
 * parameters, starts the inherited execute and routes any exception raised along the way into the
 * FAIL branch. executeFinished gives the listener either a Boolean from getResponse or an Error.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class EntregaProdutoRequest extends RequestConfiguration<Boolean> implements
        Request<Void, Boolean>, OnExecuteListener {

    /**
     * This field is optional; when it is null, the "codigoAutorizacao" parameter is left out.
     */
    private String mAuthorizationCode;
    private String mRequestId;

    protected EntregaProdutoRequest(Context context) {
        super(context, RequestType.ENTREGA_PRODUTO);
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
    public void doRequest(Void identifier) {
        FlexUser user = FlexUser.getInstance();

        try {
            String accessToken = user.getAccessToken();

            super.addParam("accessToken", accessToken);
            if (mAuthorizationCode != null) {
                super.addParam("codigoAutorizacao", mAuthorizationCode);
            }
            // The request id is added even when setRequestId was never called.
            super.addParam("idRequest", mRequestId);

            super.execute(this);

        } catch (Exception e) {
            e.printStackTrace();
            // A local failure is reported through the same FAIL path as a server error, with a
            // null body.
            this.executeFinished(ResponseType.FAIL, null);
        }
    }

    @Override
    public void executeFinished(ResponseType type, String data) {

        switch (type) {
            case SUCCESS:
                Boolean receipt = this.getResponse(data);
                mListener.onRequestFinished(receipt);
                break;
            case FAIL:
                Error e = super.getExceptionFromJSON(data);
                mListener.onRequestError(e);
                break;
            default:
                throw new RuntimeException("NO RESPONSE TYPE ON PAYMENT REQUEST!");
        }
    }

    @Override
    protected Boolean getResponse(String jsonResponse) {

        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);

            // For example, {"produtosEntregues":true} gives true, while {} or a body that is not
            // JSON falls through to false.
            if (jsonObject.has("produtosEntregues")) {
                return jsonObject.getBoolean("produtosEntregues");
            }
        } catch (JSONException e) {
            // JSON inválido: considera que os produtos não foram entregues
        }

        return new Boolean(false);
    }

    public void setAuthorizationCode(String authCode) {
        mAuthorizationCode = authCode;
    }

    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }
}
