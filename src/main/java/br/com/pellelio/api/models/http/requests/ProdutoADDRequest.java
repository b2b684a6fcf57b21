/*
 * Builds a create-product call. doRequest copies a Produto's fields into form parameters and
 * starts the request, passing itself as the OnExecuteListener. executeFinished sends a success
 * body through getResponse to onRequestFinished, or turns a failure body into an Error for
 * onRequestError. getResponse writes the id onto the Produto stored by doRequest, so doRequest
 * must run first.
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

public class ProdutoADDRequest extends RequestConfiguration<Produto> implements Request<Produto,
        Produto>, OnExecuteListener {

    /**
     * Holds the Produto from the latest doRequest call; getResponse updates this object and
     * returns it instead of building a new one.
     */
    private Produto mProduto;

    protected ProdutoADDRequest(Context context) {
        super(context, RequestType.PRODUTO_ADD);
    }

    @Override
    public void setOnRequestListener(OnRequestListener<Produto> listener) {
        this.mListener = listener;
    }

    @Override
    public void cancelRequest(boolean interruptIfIsRunning) {
        this.mAsync.cancel(interruptIfIsRunning);
    }

    @Override
    public void doRequest(Produto data) {
        String foto;

        mProduto = data;
        String nome = data.getProduto();
        String descricao = data.getDescricao();
        String quantidade = data.getQuantidade();
        String estoqueMinimo = data.getEstoqueMinimo();
        // valor and precoDeCompra are sent as Java's double text, so 12.5 becomes "12.5" and 10
        // becomes "10.0", with a decimal point even for whole values.
        String valor = String.valueOf(data.getValor());
        String accessToken = FlexUser.getInstance().getAccessToken();

        String fabricante = data.getFabricante();
        // fabricante, codigo, validade and foto are sent only when non-null; tipoUnidade and the
        // parameters added below have no null check here.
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

        foto = data.getFoto();

        super.addParam("nome", nome);
        super.addParam("descricao", descricao);
        super.addParam("quantidade", quantidade);
        super.addParam("estoqueMinimo", estoqueMinimo);
        super.addParam("valor", valor);
        super.addParam("accessToken", accessToken);
        super.addParam("precoDeCompra", "" + valorCompra);

        if (foto != null) {
            super.addParam("foto", foto);
        }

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
                throw new RuntimeException("NO RESPONSE TYPE ON REPORTS PIE REQUEST!");

        }

    }

    @Override
    protected Produto getResponse(String data) {

        try {

            JSONObject jsonObject = new JSONObject(data);

            // A body such as {"idProduto": 42} sets the id to "42". With no such key, or on a
            // parse error that is only printed, the Produto comes back with its id unchanged.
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
