/*
 * Asks the server to reset a user's password. doRequest gathers the login, the establishment
 * number, the terminal's logical number, and the IMEI, DDD and phone of the terminal's first
 * phone. It adds these with mNewPassword and runs the call through the base class. On success,
 * getResponse returns the reply's novaSenha when status is true, and null otherwise. A null user
 * goes straight to the FAIL branch without any network call.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Maquineta;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoveryPasswordRequest extends RequestConfiguration<String> implements Request<FlexUser,String>,OnExecuteListener{

    /**
     * Value sent to the server as the novaSenha parameter.
     */
    private String mNewPassword;

    protected RecoveryPasswordRequest(Context context) {
        super(context, RequestType.RECOVERY_PASSWORD);
    }

    //IMPLEMENTACAO DA INTERFACE
    //==========================================================================================================================================
    @Override
    public void setOnRequestListener(OnRequestListener<String> listener) {
        mListener = listener;
    }

    @Override
    public void cancelRequest(boolean interruptIfIsRunning) {
        mAsync.cancel(interruptIfIsRunning);
    }

    @Override
    public void doRequest(FlexUser usuario) {

        if(usuario != null) {

            Estabelecimento estabelecimento = usuario.getEstabelecimento();
            Maquineta maquineta = usuario.getMaquineta();
            // Only the terminal's first phone is used. An empty list throws
            // IndexOutOfBoundsException, which is not caught in this method.
            Celular celular = maquineta.getCelulares().get(0);

            String login,numeroEstabelecimento,numeroLogico,IMEI,ddd,telefone;
            login = usuario.getLogin();
            numeroEstabelecimento = estabelecimento.getNumero();
            numeroLogico = maquineta.getNumeroLogico();
            IMEI = celular.getIMEI();
            ddd = celular.getDDD();
            telefone = celular.getTelefone();

            super.addParam("login",login);
            super.addParam("numeroEstabelecimento",numeroEstabelecimento);
            super.addParam("numeroLogico",numeroLogico);
            super.addParam("imei",IMEI);
            super.addParam("dddTelefone",ddd);
            super.addParam("numeroTelefone",telefone);
            super.addParam("novaSenha",mNewPassword);

            super.execute(this);

        }else{
            // A null user skips the server call and goes through the FAIL branch with null data.
            executeFinished(ResponseType.FAIL,null);
        }
    }

    @Override
    public void executeFinished(ResponseType responseType, String data) {
        switch (responseType){

            case SUCCESS:
                String passwordChanged = getResponse(data);
                mListener.onRequestFinished(passwordChanged);
                break;

            case FAIL:
                Error error = super.getExceptionFromJSON(data);
                mListener.onRequestError(error);
                break;

            default:
                throw new RuntimeException("NO RESPONSE TYPE ON PASSWORD REQUEST!");
        }
    }

    @Override
    protected String getResponse(String jsonResponse) {

        boolean status;
        String newPassword = null;

        try {

            JSONObject json = new JSONObject(jsonResponse);

            // A missing status key throws JSONException, which is caught below and leaves the
            // result null. When status is false, novaSenha is not read.
            status = json.getBoolean("status");
            if(status)
                newPassword = json.getString("novaSenha");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null means either a false status or an unparsable reply. The return value alone does not
        // tell the two cases apart.
        return newPassword;
    }
}
