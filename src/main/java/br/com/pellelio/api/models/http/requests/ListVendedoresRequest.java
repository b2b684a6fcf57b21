/*
 * Fetches the sellers linked to the user's access token and returns them grouped by status.
 * getResponse builds a Vendedor per JSON entry from optional fields: name, login, CPF, a phone, an
 * address, a reload flag and a status mapped by getStatus. It then sorts the sellers by status and
 * splits them into one list per status, as ListDeviceRequest does. The result is null when no
 * sellers were parsed.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Endereco;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Vendedor;
import br.com.pellelio.api.models.classes.VendedorStatus;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListVendedoresRequest extends RequestConfiguration<HashMap<VendedorStatus, List<Vendedor>>> implements Request<FlexUser, HashMap<VendedorStatus, List<Vendedor>>>, OnExecuteListener {

    protected ListVendedoresRequest(Context context) {
        super(context, RequestType.LIST_VENDEDORES);
    }

    @Override
    public void setOnRequestListener(OnRequestListener<HashMap<VendedorStatus, List<Vendedor>>> listener) {
        mListener = listener;
    }

    @Override
    public void cancelRequest(boolean interruptIfIsRunning) {
        mAsync.cancel(interruptIfIsRunning);
    }

    @Override
    public void doRequest(FlexUser data) {
        // No null check, so a null FlexUser throws before anything is sent.
        String accesToken = data.getAccessToken();
        super.addParam("accessToken", accesToken);
        super.execute(this);
    }

    @Override
    public void executeFinished(ResponseType type, String data) {
        switch (type) {
            case SUCCESS:
                HashMap<VendedorStatus, List<Vendedor>> responseOk = getResponse(data);
                mListener.onRequestFinished(responseOk);
                break;
            case FAIL:
                br.com.pellelio.api.models.http.exceptions.Error e = super.getExceptionFromJSON(data);
                mListener.onRequestError(e);
                break;
            default:
                throw new RuntimeException("NO RESPONSE TYPE ON SELLER REQUEST!");
        }
    }

    @Override
    protected HashMap<VendedorStatus, List<Vendedor>> getResponse(String data) {
        // Stays null when "vendedores" is absent or empty, which makes getResponse return null
        // rather than an empty map.
        List<Vendedor> vendedores = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            if(jsonObject.has("vendedores")) {
                JSONArray arrayVendedores = jsonObject.getJSONArray("vendedores");

                for(int i = 0; i < arrayVendedores.length(); i++) {

                    JSONObject json = arrayVendedores.getJSONObject(i);
                    // Declared inside the loop, so a seller missing a key gets null (status -1), not
                    // the previous seller's value.
                    String nome = null;
                    String login = null;
                    String dddVendedor = null;
                    String numeroTelefoneVendedor = null;
                    String cpf = null;
                    String cep = null;
                    String enderecoString = null;
                    String numeroEndereco = null;
                    String bairro = null;
                    String cidade = null;
                    String uf = null;
                    String complemento = null;
                    int status = -1;

                    // A non-numeric status throws into the outer catch, which ends parsing;
                    // sellers already added are still grouped and returned.
                    if(json.has("status"))
                        status = json.getInt("status");

                    if(json.has("nome"))
                        nome = json.getString("nome");

                    if(json.has("login"))
                        login = json.getString("login");

                    if(json.has("dddVendedor"))
                        dddVendedor = json.getString("dddVendedor");

                    // "numeroVendedor" is the phone number, while "numero" below is the street
                    // number of the address.
                    if(json.has("numeroVendedor"))
                        numeroTelefoneVendedor = json.getString("numeroVendedor");

                    if(json.has("cpf"))
                        cpf = json.getString("cpf");

                    if(json.has("cep"))
                        cep = json.getString("cep");

                    if(json.has("endereco"))
                        enderecoString = json.getString("endereco");

                    if(json.has("numero"))
                        numeroEndereco = json.getString("numero");

                    if(json.has("bairro"))
                        bairro = json.getString("bairro");

                    if(json.has("cidade"))
                        cidade = json.getString("cidade");

                    if(json.has("complemento"))
                        complemento = json.getString("complemento");

                    if(json.has("uf"))
                        uf = json.getString("uf");

                    // Defaults to false when the key is missing.
                    boolean podeRecarregar = false;
                    if(json.has("podeRecarregar"))
                        podeRecarregar = json.getBoolean("podeRecarregar");

                    // The phone and address objects are always created, even when every field read
                    // for them is null.
                    Celular celular = new Celular();
                    celular.setDDD(dddVendedor);
                    celular.setTelefone(numeroTelefoneVendedor);

                    Endereco endereco = new Endereco();
                    endereco.setRua(enderecoString);
                    endereco.setNumero(numeroEndereco);
                    endereco.setCidade(cidade);
                    endereco.setCEP(cep);
                    endereco.setEstado(uf);
                    // The country is always set to "BRASIL", whatever the response contains.
                    endereco.setPais("BRASIL");
                    endereco.setBairro(bairro);
                    endereco.setReferencias(complemento);

                    Vendedor vendedor = new Vendedor();
                    vendedor.setStatus(getStatus(status));
                    vendedor.setNome(nome);
                    vendedor.setLogin(login);
                    vendedor.setCpf(cpf);
                    vendedor.setCelular(celular);
                    vendedor.setEndereco(endereco);
                    vendedor.setPodeRecarregarPeloSaldo(podeRecarregar);

                    if(vendedores == null) {
                        vendedores = new ArrayList<>();
                    }

                    vendedores.add(vendedor);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        HashMap<VendedorStatus, List<Vendedor>> hashVendedores = null;
        if(vendedores != null && vendedores.size() > 0) {
            // Descending enum order, as in ListDeviceRequest: later-declared statuses come first.
            Collections.sort(vendedores, new Comparator<Vendedor>() {
                @Override
                public int compare(Vendedor lhs, Vendedor rhs) {
                    return rhs.getStatus().compareTo(lhs.getStatus());
                }
            });

            VendedorStatus lastStatus = null;
            List<Vendedor> vends = null;
            hashVendedores = new HashMap<>();

            for (Vendedor vendedor : vendedores) {
                VendedorStatus status = vendedor.getStatus();

                // Relies on the sort keeping equal statuses together; otherwise a repeated status
                // would be put again and replace its earlier list.
                if (lastStatus != status) {

                    if (lastStatus != null) {
                        hashVendedores.put(lastStatus, vends);
                    }

                    vends = new ArrayList<>();
                    lastStatus = status;
                }

                vends.add(vendedor);
            }

            // Stores the final group, which the loop never reaches with a status change.
            if (lastStatus != null) {
                hashVendedores.put(lastStatus, vends);
            }
        }

        return hashVendedores;
    }

    /**
     * Seller codes differ from device codes: here 0 is active, 1 removed and 2 blocked, while any
     * other code, including -1 for a missing status, gives UNKNOWN.
     */
    private VendedorStatus getStatus(int status) {
        VendedorStatus vendedorStatus = VendedorStatus.UNKNOWN;
        switch (status){
            case 0:
                vendedorStatus = VendedorStatus.ATIVO;
                break;
            case 1:
                vendedorStatus = VendedorStatus.REMOVIDO;
                break;
            case 2:
                vendedorStatus = VendedorStatus.BLOQUEADO;
                break;
            default:
                break;
        }
        return vendedorStatus;
    }
}
