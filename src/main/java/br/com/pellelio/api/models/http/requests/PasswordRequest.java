/*
 * Changes the account password in two steps. doRequest reads the access token and the current
 * password from the FlexUser singleton, keeps the new one, adds the three parameters and runs the
 * request with itself as the callback. executeFinished then either stores the new password in
 * FlexUser and reports success, or parses the error and reports failure. setOnRequestListener must
 * be called before doRequest, because mListener is used without a null check.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

public class PasswordRequest extends RequestConfiguration<Boolean>
        implements Request<String, Boolean>, OnExecuteListener {

    /**
     * Holds the new password between doRequest and executeFinished, so FlexUser is only updated
     * once the server reports success.
     */
    private String mNewPassword;


    protected PasswordRequest(Context context) {
        super(context, RequestType.CHANGE_PASSWORD);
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
    public void doRequest(String data) {
        // A null input skips the network call and reports FAIL at once, with null as the error
        // data.
        if (data != null) {
            FlexUser flexUser = FlexUser.getInstance();
            String accessToken = flexUser.getAccessToken();
            String password = flexUser.getSenha();

            mNewPassword = data;

            super.addParam(ParametersKey.ACCESS_TOKEN, accessToken);
            super.addParam(ParametersKey.PASSWORD, password);
            super.addParam(ParametersKey.NEW_PASSWORD, mNewPassword);
            super.execute(this);
        } else
            executeFinished(ResponseType.FAIL, null);
    }

    @Override
    public void executeFinished(ResponseType type, String data) {
        switch (type) {
            case SUCCESS:
                boolean passwordChanged = getResponse(data);
                // The new password replaces the stored one only here. getResponse always returns
                // true, so the listener always receives true on success.
                FlexUser.getInstance().setSenha(mNewPassword);

                mListener.onRequestFinished(passwordChanged);
                break;
            case FAIL:
                Error e = super.getExceptionFromJSON(data);
                mListener.onRequestError(e);
                break;
            default:
                // Any response type other than SUCCESS or FAIL ends in an exception instead of a
                // listener call.
                throw new RuntimeException("NO RESPONSE TYPE ON PASSWORD REQUEST!");
        }
    }

    @Override
    protected Boolean getResponse(String jsonResponse) {
        return true;
    }

}
