/*
 * Starts a mobile recharge. doRequest stores the Recarga and sends the phone's DDD, the user's
 * access token and the selected operator id, plus the order id when one already exists. The base
 * class runs the call and reports back through executeFinished. On success, getResponse parses the
 * reply into that same stored Recarga: it writes the order id and, from the first entry of
 * valores, the operator's amounts and sub-account. Because the stored Recarga is updated,
 * doRequest must run before any reply is handled.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Operadora;
import br.com.pellelio.api.models.classes.Recarga;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request para iniciar um processo de recarga de celular.
 *<p>
 * Envia os dados do celular e da operadora para o servidor.
 * Com isso, o servidor devolve o número do pedido da recarga e os valores disponíveis.<br/>
 * Além disso, o servidor também devolve a subconta da operadora.
 *</p>
 */
public class RechargeMobileStartRequest extends RequestConfiguration<Recarga> implements  Request<Recarga,Recarga>,OnExecuteListener {

    /**
     * The Recarga given to doRequest. getResponse updates and returns this same object rather than
     * building a new one.
     */
    private Recarga mRecarga;

    protected RechargeMobileStartRequest(Context context) {
        super(context, RequestType.RECHARGE_BEGIN);
    }

    //IMPLEMENTACAO DA INTERFACE
    //==========================================================================================================================================
    @Override
    public void setOnRequestListener(OnRequestListener<Recarga> listener) {
        mListener = listener;
    }

    @Override
    public void cancelRequest(boolean interruptIfIsRunning) {
        mAsync.cancel(interruptIfIsRunning);
    }

    @Override
    public void doRequest(Recarga recarga) {
        mRecarga = recarga;
        Celular celular = recarga.getCelular();
        FlexUser usuario = FlexUser.getInstance();

        String ddd, accessToken, codOp,orderId;
        accessToken = usuario.getAccessToken();
        ddd = celular.getDDD();
        orderId = String.valueOf(recarga.getIdPedido());
        codOp   = String.valueOf(recarga.getOperadoraSelecionada().getId());
        super.addParam("ddd",ddd);
        super.addParam("accessToken",accessToken);
        super.addParam("codigoOperadora",codOp);
        // An id of 0 is treated as no order yet, so the orderId parameter is left out and the
        // server is asked for a new one.
        if(orderId != null && !orderId.equals("0"))
            super.addParam("orderId",orderId);
        super.execute(this);
    }

    @Override
    public void executeFinished(ResponseType responseType, String data) {
        switch (responseType){

            case SUCCESS:
                Recarga responseOk = getResponse(data);
                mListener.onRequestFinished(responseOk);
                break;

            case FAIL:
                Error eOk = super.getExceptionFromJSON(data);
                mListener.onRequestError(eOk);
                break;

            default:
                // Any response type other than SUCCESS or FAIL aborts with an unchecked exception
                // instead of leaving the listener uncalled.
                throw new RuntimeException("NO RESPONSE TYPE ON SELLER REQUEST!");
        }
    }

    @Override
    protected Recarga getResponse(String data) {

        // Stays -1 when the reply has no orderId or is not valid JSON. It is then not written to
        // mRecarga below, so an id set earlier is kept.
        long numeroPedido = -1;
        List<Double> valores = null;
        int subAccount = 0;

        try {
            JSONObject json = new JSONObject(data);
            if(json.has("orderId"))
                numeroPedido = json.getLong("orderId");

            if(json.has("valores")){
                JSONArray array = json.getJSONArray("valores");
                // Only the first element of valores is read. An empty array throws JSONException,
                // which is caught below, so the operator keeps its previous amounts and
                // sub-account.
                JSONObject jValores = array.getJSONObject(0);
                if(jValores.has("subAccount"))
                    subAccount = jValores.getInt("subAccount");
                // getValores returns null when there is no list, and that null is stored on the
                // operator as is.
                valores = getValores(jValores);
                // The selected operator is changed in place and then set back on mRecarga.
                Operadora op = mRecarga.getOperadoraSelecionada();
                op.setValores(valores);
                op.setSubAccount(subAccount);
                mRecarga.setOperadoraSelecionada(op);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(numeroPedido != -1)
            mRecarga.setIdPedido(numeroPedido);
        return mRecarga;
    }

    private List<Double> getValores(JSONObject jValores) throws JSONException {

        List<Double> valores = null;

        if(jValores.has("list")) {

            JSONArray arrayValores = jValores.getJSONArray("list");
            for (int i=0; i < arrayValores.length(); i++) {

                // The list is created lazily, so a missing or empty list gives null rather than an
                // empty list.
                if(valores == null)
                    valores = new ArrayList<>();

                double valor = arrayValores.getJSONObject(i).getDouble("value");
                // Amounts arrive in hundredths and are divided by 100, so 1500 becomes 15.0. Zero
                // and negative values are kept as sent.
                if(valor > 0)
                    valor /= 100;

                valores.add(valor);
            }
        }

        return valores;
    }

    private List<Double> getBonus(JSONObject jValores) throws JSONException {

        List<Double> valores = null;

        if(jValores.has("list")) {

            JSONArray arrayValores = jValores.getJSONArray("list");
            for (int i=0; i < arrayValores.length(); i++) {

                if(valores == null)
                    valores = new ArrayList<>();

                // Same conversion as getValores, but reads each entry's bonus field, so 250
                // becomes 2.5.
                double valor = arrayValores.getJSONObject(i).getDouble("bonus");
                if(valor > 0)
                    valor /= 100;

                valores.add(valor);
            }
        }

        return valores;
    }
}
