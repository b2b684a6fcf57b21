/*
 * Lists products. doRequest sends only the access token. On success, getResponse turns each
 * element of the produtos array into a new Produto, and the list goes to onRequestFinished; a
 * failure body becomes an Error for onRequestError. Each key is copied only when present, so
 * absent keys leave the Produto's own defaults.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProdutoListaRequest extends RequestConfiguration<List<Produto>> implements Request<Produto,
        List<Produto>>, OnExecuteListener {

    protected ProdutoListaRequest(Context context) {
        super(context, RequestType.PRODUTO_LIST);
    }

    @Override
    public void setOnRequestListener(OnRequestListener<List<Produto>> listener) {
        this.mListener = listener;
    }

    @Override
    public void cancelRequest(boolean interruptIfIsRunning) {
        this.mAsync.cancel(interruptIfIsRunning);
    }

    /**
     * The Produto argument is never read, so callers may pass any instance, including null.
     */
    @Override
    public void doRequest(Produto data) {
        String accessToken = FlexUser.getInstance().getAccessToken();

        super.addParam("accessToken", accessToken);

        super.execute(this);
    }

    @Override
    public void executeFinished(ResponseType type, String data) {

        switch (type) {

            case SUCCESS:
                List<Produto> responseOk = this.getResponse(data);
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
    protected List<Produto> getResponse(String data) {

        // Created before parsing, so a missing "produtos" key yields an empty list. A
        // JSONException partway through returns the items already added instead of throwing.
        List<Produto> retorno = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(data);

            if (jsonObject.has("produtos")) {

                JSONArray array = jsonObject.getJSONArray("produtos");

                for (int i = 0; i < array.length(); i++) {
                    Produto index = new Produto();
                    JSONObject jsonIndex = array.getJSONObject(i);
                    // getString coerces, so a numeric id such as 7 is stored as "7".
                    if (jsonIndex.has("id")) {
                        index.setId(jsonIndex.getString("id"));
                    }
                    if (jsonIndex.has("nome")) {
                        index.setProduto(jsonIndex.getString("nome"));
                    }
                    if (jsonIndex.has("descricao")) {
                        index.setDescricao(jsonIndex.getString("descricao"));
                    }
                    // Numeric fields are parsed only when present, not JSON null and not blank;
                    // for example, "19.90" gives 19.9. The string fields use only has(), so a JSON
                    // null is not filtered out for them.
                    if (jsonIndex.has("valor") && !jsonIndex.isNull("valor")
                            && !jsonIndex.getString("valor").trim().isEmpty()) {
                        index.setValor(Double.parseDouble(jsonIndex.getString("valor")));
                    }
                    if (jsonIndex.has("foto")) {
                        index.setFoto(jsonIndex.getString("foto"));
                    }

                    if (jsonIndex.has("quantidade")) {
                        index.setQuantidade(jsonIndex.getString("quantidade"));
                    }

                    if (jsonIndex.has("fabricante")) {
                        index.setFabricante(jsonIndex.getString("fabricante"));
                    }

                    if (jsonIndex.has("estoqueMinimo")) {
                        index.setEstoqueMinimo(jsonIndex.getString("estoqueMinimo"));
                    }

                    if (jsonIndex.has("codigo")) {
                        index.setCodigo(jsonIndex.getString("codigo"));
                    }

                    if (jsonIndex.has("tipoUnidade")) {
                        index.setUnidade(jsonIndex.getString("tipoUnidade"));
                    }

                    if (jsonIndex.has("precoDeCompra") && !jsonIndex.isNull("precoDeCompra")
                            && !jsonIndex.getString("precoDeCompra").trim().isEmpty()) {
                        index.setValorCompra(Double.parseDouble(jsonIndex.getString("precoDeCompra")));
                    }

                    if (jsonIndex.has("validade")) {
                        // An empty validade is replaced by today's date as two-digit day, month
                        // and year separated by slashes, in the device's default time zone. A
                        // missing key leaves validade unset.
                        if (jsonIndex.getString("validade").equals("")) {
                            SimpleDateFormat mSdf = new SimpleDateFormat("dd/MM/yy");
                            String date = mSdf.format(Calendar.getInstance().getTime());
                            index.setValidade(date);
                        } else {
                            index.setValidade(jsonIndex.getString("validade"));
                        }
                    }

                    // Every element is added even if none of the known keys matched, so the list
                    // length equals the array length when parsing completes.
                    retorno.add(index);

                }

            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return retorno;
    }

}
