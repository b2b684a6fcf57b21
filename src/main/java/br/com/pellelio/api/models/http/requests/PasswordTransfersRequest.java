/*
 * Sends a transfer password using a three-element String array together with the access token from
 * FlexUser. On success it only sets FlexUser's has-transfer-password flag and reports true. On
 * failure it passes the parsed error to the listener, so setOnRequestListener must be called
 * first.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

public class PasswordTransfersRequest extends RequestConfiguration<Boolean>
        implements Request<String[], Boolean>, OnExecuteListener {

    private String mNewPassword;


    protected PasswordTransfersRequest(Context context) {
        super(context, RequestType.PASSWORD_TRANSFERS);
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
    public void doRequest(String... data) {
        // Only a null array is caught here. An array with fewer than three elements throws
        // ArrayIndexOutOfBoundsException before execute runs, and no FAIL callback is made.
        if (data != null) {
            FlexUser flexUser = FlexUser.getInstance();
            String accessToken = flexUser.getAccessToken();

            mNewPassword = data[0];

            super.addParam(ParametersKey.ACCESS_TOKEN, accessToken);
            // Elements map in order. For example, {"a","b","c"} sends senha=a, novaSenha=b and
            // criacao=c.
            super.addParam(ParametersKey.PASSWORD, data[0]);
            super.addParam(ParametersKey.NEW_PASSWORD, data[1]);
            super.addParam("criacao", data[2]);
            super.execute(this);
        } else
            executeFinished(ResponseType.FAIL, null);
    }

    @Override
    public void executeFinished(ResponseType type, String data) {
        switch (type) {
            case SUCCESS:
                boolean passwordChanged = getResponse(data);
                // Only the flag is changed. Neither password is saved into FlexUser.
                FlexUser.getInstance().setTemSenhaTransferencia(true);

                mListener.onRequestFinished(passwordChanged);
                break;
            case FAIL:
                Error e = super.getExceptionFromJSON(data);
                mListener.onRequestError(e);
                break;
            default:
                // Any other response type throws rather than notifying the listener.
                throw new RuntimeException("NO RESPONSE TYPE ON PASSWORD REQUEST!");
        }
    }

    @Override
    protected Boolean getResponse(String jsonResponse) {
        return true;
    }

}
