/*
 * Updates a product. doRequest sends the Produto's fields, its id included, with the access token
 * and keeps the object. A successful body goes through getResponse, which may overwrite that
 * object's id from idProduto before passing it to onRequestFinished; a failure body becomes an
 * Error. doRequest must run first, since getResponse works on the stored Produto.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ProdutoUPDATERequest extends RequestConfiguration<Produto> implements Request<Produto, Produto>, OnExecuteListener {

    /**
     * The object passed to doRequest; on success it is returned, possibly with a replaced id.
     */
    private Produto mProduto;

    protected ProdutoUPDATERequest(Context context) {
        super(context, RequestType.PRODUTO_UPDATE);
    }

    @Override
    public void setOnRequestListener (OnRequestListener<Produto> listener){

        this.mListener = listener;
    }

    @Override
    public void cancelRequest(boolean interruptIfIsRunning) {

        this.mAsync.cancel(interruptIfIsRunning);
    }

    @Override
    public void doRequest(Produto data) {

        mProduto = data;
        String nome = data.getProduto();
        String descricao = data.getDescricao();
        String quantidade = data.getQuantidade();
        String estoqueMinimo = data.getEstoqueMinimo();
        // valor and precoDeCompra use Java's double text, so 10 is sent as "10.0" and 12.5 as
        // "12.5".
        String valor = String.valueOf(data.getValor());
        String id = data.getId();
        String accessToken = FlexUser.getInstance().getAccessToken();

        String fabricante = data.getFabricante();
        // fabricante, codigo, validade and foto are sent only when non-null; every other
        // parameter, id included, is added without a null check.
        if (fabricante != null) {
            super.addParam("fabricante", fabricante);
        }

        String codigo = data.getCodigo();
        if (codigo != null) {
            super.addParam("codigo", codigo);
        }

        double valorCompra = data.getValorCompra();

        String validade = data.getValidade();
        if (validade != null) {
            super.addParam("validade", validade);
        }

        String unidade = data.getUnidade();

        super.addParam("tipoUnidade", unidade);

        String foto = data.getFoto();

        if(foto != null){
            super.addParam("foto", foto);
        }

        super.addParam("nome", nome);
        super.addParam("descricao", descricao);
        super.addParam("quantidade", quantidade);
        super.addParam("estoqueMinimo", estoqueMinimo);
        super.addParam("valor", valor);
        super.addParam("id", id);
        super.addParam("accessToken", accessToken);
        super.addParam("precoDeCompra", "" + valorCompra);

        super.execute(this);
    }

    @Override
    public void executeFinished(ResponseType type, String data) {

        switch (type) {

            case SUCCESS:
                Produto responseOk = this.getResponse(data);
                this.mListener.onRequestFinished(responseOk);
                break;

            case FAIL:
                Error e = super.getExceptionFromJSON(data);
                this.mListener.onRequestError(e);
                break;

            default:
                // Only SUCCESS and FAIL are handled; any other value throws an unchecked exception
                // on the thread delivering the result.
                throw new RuntimeException("NO RESPONSE TYPE ON REPORTS PIE REQUEST!");

        }

    }

    @Override
    protected Produto getResponse(String data) {

        try {

            JSONObject jsonObject = new JSONObject(data);

            // For {"idProduto": 42} the id becomes "42". With no such key, the id sent in the
            // request stays, and a parse error is only printed.
            if(jsonObject.has("idProduto")){
                long id = jsonObject.getLong("idProduto");
                String idProduto = String.valueOf(id);
                this.mProduto.setId(idProduto);
            }

        }catch (JSONException e){
            e.printStackTrace();
        }


        return this.mProduto;
    }

}
