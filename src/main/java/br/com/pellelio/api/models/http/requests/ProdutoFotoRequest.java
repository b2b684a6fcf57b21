/*
 * Fetches a product's photo. doRequest sends the product id with the access token and keeps the
 * Produto. On success, getResponse copies produto.foto from the body onto that same object before
 * it reaches onRequestFinished. A failure body becomes an Error for onRequestError.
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

public class ProdutoFotoRequest extends RequestConfiguration<Produto> implements Request<Produto,
        Produto>, OnExecuteListener {

    private Produto mProduto;

    protected ProdutoFotoRequest(Context context) {
        super(context, RequestType.PRODUTO_FOTO);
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
        // Stored so getResponse can update the caller's own object, which means doRequest must run
        // before any response is handled.
        mProduto = data;
        FlexUser user = FlexUser.getInstance();

        // Only the id is read from the Produto; it is added as is, with no null check here.
        String id = data.getId();
        String accessToken = user.getAccessToken();


        super.addParam("id", id);
        super.addParam("accessToken", accessToken);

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

            // Both levels are checked, so a body with no "produto" key, or with {"produto": {}},
            // leaves the existing foto untouched. A parse error is only printed, and the object is
            // still returned.
            if(jsonObject.has("produto")){
                JSONObject jsonProduto = jsonObject.getJSONObject("produto");
                if(jsonProduto.has("foto")){
                    String foto = jsonProduto.getString("foto");
                    mProduto.setFoto(foto);
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }


        return this.mProduto;
    }

}
