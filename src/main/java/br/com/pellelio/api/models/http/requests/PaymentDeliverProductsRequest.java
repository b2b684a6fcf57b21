/*
 * Confirms delivery of a paid product. It sends the access token from FlexUser together with a
 * request id and an authorization code taken from the input array. The listener gets true on
 * success and the parsed error on failure, so it has to be set before doRequest is called.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

public class PaymentDeliverProductsRequest extends RequestConfiguration<Boolean>
        implements Request<String[], Boolean>, OnExecuteListener {

    protected PaymentDeliverProductsRequest(Context context) {
        super(context, RequestType.PAYMENT_DELIVER_PRODUCT);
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
    public void doRequest(String[] data) {
        // There is no null or length check here. A null array or one with fewer than two elements
        // throws to the caller instead of producing a FAIL callback.
        FlexUser flexUser = FlexUser.getInstance();
        String accessToken = flexUser.getAccessToken();
        // Element 0 is the request id and element 1 is the authorization code. For example,
        // {"42","X9"} sends idRequest=42 and codigoAutorizacao=X9.
        String idRequest = data[0];
        String codigoAutorizacao = data[1];

        super.addParam(ParametersKey.ACCESS_TOKEN, accessToken);
        super.addParam(ParametersKey.AUTHORIZATION_CODE, codigoAutorizacao);
        super.addParam(ParametersKey.REQUEST_ID, idRequest);
        super.execute(this);
    }

    @Override
    public void executeFinished(ResponseType type, String data) {
        switch (type) {
            case SUCCESS:
                boolean responseOk = getResponse(data);

                mListener.onRequestFinished(responseOk);
                break;
            case FAIL:
                Error e = super.getExceptionFromJSON(data);
                mListener.onRequestError(e);
                break;
            // Any type other than SUCCESS or FAIL throws instead of reaching the listener.
            default:
                throw new RuntimeException("NO RESPONSE TYPE ON SELLER REQUEST!");
        }
    }

    @Override
    protected Boolean getResponse(String data) {
        return true;
    }

}
