/*
 * Sends a seller's edited profile, phone and address to the server and hands the same seller
 * object back to the listener on success. doRequest remembers the input in mVendedor, flattens it
 * into named parameters and starts the inherited execute with this object as the callback.
 * executeFinished then reads mVendedor through getResponse for SUCCESS, or builds an Error from
 * the body for FAIL.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Endereco;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Vendedor;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

/**
 * Request para editar um {@link Vendedor}
 *
 *
 */
public class EditVendedorRequest extends RequestConfiguration<Vendedor>
        implements Request<Vendedor, Vendedor>, OnExecuteListener {

    /**
     * Holds the seller from the latest doRequest, which is what a successful response reports;
     * calling doRequest again on the same instance replaces it.
     */
    private Vendedor mVendedor;

    protected EditVendedorRequest(Context context) {
        super(context, RequestType.EDIT_VENDEDOR);
    }

    @Override
    public void setOnRequestListener(OnRequestListener<Vendedor> listener) {

        mListener = listener;
    }

    @Override
    public void cancelRequest(boolean interruptIfIsRunning) {

        mAsync.cancel(interruptIfIsRunning);
    }

    @Override
    public void doRequest(Vendedor data) {

        mVendedor = data;

        FlexUser flexUser = FlexUser.getInstance();
        // Both the phone and the address must be non-null, because their getters are called right
        // away.
        Celular celular = data.getCelular();
        Endereco endereco = data.getEndereco();

        String accessToken = flexUser.getAccessToken();
        String login = data.getLogin();
        String nome = data.getNome();

        String dddTelefone = celular.getDDD();
        String telefone = celular.getTelefone();

        String cep = endereco.getCEP();
        String rua = endereco.getRua();
        String bairro = endereco.getBairro();
        String cidade = endereco.getCidade();
        String numero = endereco.getNumero();
        String complemento = endereco.getReferencias();
        String uf = endereco.getEstado();

        super.addParam("accessToken", accessToken);
        super.addParam("nome", nome);
        super.addParam("login", login);
        super.addParam("dddTelefone", dddTelefone);
        super.addParam("numeroTelefone", telefone);
        super.addParam("cep", cep);
        // Parameter names differ from the model's getters: the street goes out as "endereco", the
        // reference text as "complemento" and the state as "uf".
        super.addParam("endereco", rua);
        super.addParam("bairro", bairro);
        super.addParam("cidade", cidade);
        super.addParam("numero", numero);
        super.addParam("complemento", complemento);
        super.addParam("uf", uf);

        super.execute(this);

    }

    @Override
    public void executeFinished(ResponseType type, String data) {

        switch (type) {
            case SUCCESS:
                Vendedor responseOk = this.getResponse(data);
                mListener.onRequestFinished(responseOk);
                break;
            case FAIL:
                Error e = super.getExceptionFromJSON(data);
                mListener.onRequestError(e);
                break;
            default:
                throw new RuntimeException("NO RESPONSE TYPE ON SELLER REQUEST!");
        }
    }

    @Override
    protected Vendedor getResponse(String data) {

        // The server's body is ignored, so success echoes the object that was sent rather than
        // anything the server returned.
        return mVendedor;
    }


}
