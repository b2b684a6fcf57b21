/*
 * Fetches the geolocated transactions for a date range and turns the JSON reply into a list of
 * GeolocalizacaoVenda objects. doRequest sends the access token and the two dates; the inherited
 * execute then calls executeFinished. On SUCCESS it parses the body through getResponse and passes
 * the list to the listener, and on FAIL it passes an Error. getResponse builds one entry per
 * element of "transacoes", copying the common fields and, based on the numeric "tipo", attaching a
 * type-specific origin object.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.Bandeira;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.GeolocalizacaoRecarga;
import br.com.pellelio.api.models.classes.GeolocalizacaoVenda;
import br.com.pellelio.api.models.classes.GeolocalizacaoVendaCartao;
import br.com.pellelio.api.models.classes.GeolocalizacaoVendaDinheiro;
import br.com.pellelio.api.models.classes.GeolocalizacaoVendaOrigem;
import br.com.pellelio.api.models.classes.GeolocalizacaoVendaTipo;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeolocalizacaoVendaRequest extends
        RequestConfiguration<List<GeolocalizacaoVenda>> implements
        Request<String[], List<GeolocalizacaoVenda>>, OnExecuteListener {

    protected GeolocalizacaoVendaRequest(Context context) {

        super(context, RequestType.GEOLOCALIZACAO_VENDA);
    }

    @Override
    public void setOnRequestListener(
            OnRequestListener<List<GeolocalizacaoVenda>> listener) {

        mListener = listener;
    }

    @Override
    public void cancelRequest(boolean interruptIfIsRunning) {

        mAsync.cancel(interruptIfIsRunning);
    }

    /**
     * data must hold at least two strings, with the start date at index 0 and the end date at
     * index 1; a shorter array throws ArrayIndexOutOfBoundsException before anything is sent.
     */
    @Override
    public void doRequest(String[] data) {

        String accessToken = FlexUser.getInstance().getAccessToken();
        super.addParam("accessToken", accessToken);
        super.addParam("dataInicial", data[0]);
        super.addParam("dataFim", data[1]);

        super.execute(this);
    }

    @Override
    public void executeFinished(ResponseType type, String data) {

        switch (type) {
            case SUCCESS:
                List<GeolocalizacaoVenda> responseOk = this.getResponse(data);
                mListener.onRequestFinished(responseOk);
                break;
            case FAIL:
                Error e = super.getExceptionFromJSON(data);
                mListener.onRequestError(e);
                break;
            default:
                throw new RuntimeException(
                        "NO RESPONSE TYPE ON REPORTS PIE REQUEST!");
        }
    }

    @Override
    protected List<GeolocalizacaoVenda> getResponse(String data) {

        // Entries are appended as they are parsed, so a missing "transacoes" key gives an empty
        // list, and a JSONException part-way returns the entries parsed before it.
        List<GeolocalizacaoVenda> retorno = new ArrayList<GeolocalizacaoVenda>();

        try {
            JSONObject jsonObject = new JSONObject(data);

            if (jsonObject.has("transacoes")) {
                JSONArray array = jsonObject.getJSONArray("transacoes");

                // Each element gets its own GeolocalizacaoVendaOrigem, so an origin is never
                // shared between entries.
                for (int i = 0; i < array.length(); i++) {

                    GeolocalizacaoVenda geolocalizacaoVenda = new GeolocalizacaoVenda();
                    GeolocalizacaoVendaOrigem geolocalizacaoVendaOrigem = new GeolocalizacaoVendaOrigem();

                    JSONObject jsonIndex = array.getJSONObject(i);

                    // Each field is copied only when its key exists, and a missing key leaves the
                    // model's default. A key whose value has the wrong type throws JSONException,
                    // which ends the whole loop.
                    if (jsonIndex.has("latitude")) {
                        geolocalizacaoVenda.setLatitude(jsonIndex
                                .getDouble("latitude"));
                    }

                    if (jsonIndex.has("longitude")) {
                        geolocalizacaoVenda.setLongitude(jsonIndex
                                .getDouble("longitude"));
                    }

                    if (jsonIndex.has("codigoAutorizacao")) {
                        geolocalizacaoVenda.setCodAutorizacao(jsonIndex
                                .getString("codigoAutorizacao"));
                    }

                    if (jsonIndex.has("descricao")) {
                        geolocalizacaoVenda.setDescricao(jsonIndex
                                .getString("descricao"));
                    }

                    if (jsonIndex.has("dataHora")) {
                        geolocalizacaoVenda.setDataHora(jsonIndex
                                .getString("dataHora"));
                    }

                    if (jsonIndex.has("valor")) {
                        geolocalizacaoVenda.setValor(jsonIndex
                                .getDouble("valor"));
                    }

                    if (jsonIndex.has("login")) {
                        geolocalizacaoVenda
                                .setLogin(jsonIndex.getString("login"));
                    }

                    // Codes 0 and 1 both map to CARTAO, 2 to DINHEIRO, 3 to RECARGA, 90 to
                    // CHIP_DEBITO and 91 to CHIP_CREDITO; any other code leaves the type unset and
                    // attaches no origin.
                    if (jsonIndex.has("tipo")) {
                        switch (jsonIndex.getInt("tipo")) {
                            case 2:
                                geolocalizacaoVenda
                                        .setTipo(GeolocalizacaoVendaTipo.DINHEIRO);

                                // For cash sales, the received amount is the only value carried in
                                // the origin.
                                GeolocalizacaoVendaDinheiro geolocalizacaoVendaDinheiro = new GeolocalizacaoVendaDinheiro();
                                if (jsonIndex.has("valorRecebido")) {
                                    geolocalizacaoVendaDinheiro
                                            .setRecebido(jsonIndex
                                                    .getDouble("valorRecebido"));
                                }

                                geolocalizacaoVendaOrigem
                                        .setGeolocalizacaoVendaDinheiro(geolocalizacaoVendaDinheiro);
                                geolocalizacaoVenda
                                        .setOrigem(geolocalizacaoVendaOrigem);
                                break;
                            case 0:
                            case 1:
                                geolocalizacaoVenda
                                        .setTipo(GeolocalizacaoVendaTipo.CARTAO);

                                GeolocalizacaoVendaCartao geolocalizacaoVendaCartao = new GeolocalizacaoVendaCartao();
                                // The card's flag is set only when "bandeira" is present;
                                // Utils.getBandeira converts its integer code into a Bandeira.
                                Bandeira bandeira = Bandeira.UNKNOWN;
                                if (jsonIndex.has("bandeira")) {
                                    bandeira = Utils.getBandeira(jsonIndex
                                            .getInt("bandeira"));
                                    geolocalizacaoVendaCartao
                                            .setBandeira(bandeira);
                                }
                                if (jsonIndex.has("parcelas")) {
                                    geolocalizacaoVendaCartao
                                            .setParcelas(jsonIndex
                                                    .getInt("parcelas"));
                                }
                                // "idRequest" is read as a long, unlike the integer fields around
                                // it.
                                if (jsonIndex.has("idRequest")) {
                                    geolocalizacaoVendaCartao
                                            .setIdRequest(jsonIndex
                                                    .getLong("idRequest"));
                                }
                                geolocalizacaoVendaOrigem
                                        .setGeolocalizacaoVendaCartao(geolocalizacaoVendaCartao);
                                geolocalizacaoVenda
                                        .setOrigem(geolocalizacaoVendaOrigem);
                                break;
                            case 3:
                                geolocalizacaoVenda
                                        .setTipo(GeolocalizacaoVendaTipo.RECARGA);

                                // For example, {"tipo":3,"valorRecarga":20.0,"dddTelefone":"11"}
                                // yields an entry of type RECARGA whose origin holds a
                                // GeolocalizacaoRecarga with valorRecarga 20.0 and dddTelefone
                                // "11"; the phone fields are kept as strings.
                                GeolocalizacaoRecarga geolocalizacaoRecarga = new GeolocalizacaoRecarga();
                                if (jsonIndex.has("valorRecarga")) {
                                    geolocalizacaoRecarga
                                            .setValorRecarga(jsonIndex
                                                    .getDouble("valorRecarga"));
                                }
                                if (jsonIndex.has("codigoOperadora")) {
                                    geolocalizacaoRecarga
                                            .setCodigoOperadora(jsonIndex
                                                    .getInt("codigoOperadora"));
                                }

                                if (jsonIndex.has("numeroTelefone")) {

                                    geolocalizacaoRecarga.setNumeroTelefone(jsonIndex.getString("numeroTelefone"));
                                }

                                if (jsonIndex.has("dddTelefone")) {

                                    geolocalizacaoRecarga.setDddTelefone(jsonIndex.getString("dddTelefone"));
                                }

                                geolocalizacaoVendaOrigem
                                        .setGeolocalizacaoRecarga(geolocalizacaoRecarga);
                                geolocalizacaoVenda
                                        .setOrigem(geolocalizacaoVendaOrigem);
                                break;
                            // The chip types set only the type and attach no origin.
                            case 90:
                                geolocalizacaoVenda
                                        .setTipo(GeolocalizacaoVendaTipo.CHIP_DEBITO);
                                break;
                            case 91:
                                geolocalizacaoVenda
                                        .setTipo(GeolocalizacaoVendaTipo.CHIP_CREDITO);
                                break;
                            default:
                                break;
                        }
                    }

                    // The status is copied as its raw integer.
                    if (jsonIndex.has("status")) {
                        geolocalizacaoVenda.setStatus(jsonIndex.getInt("status"));
                    }

                    // Each array element that parses becomes one item, even when none of its
                    // optional keys are present.
                    retorno.add(geolocalizacaoVenda);
                }
            }

        } catch (JSONException e) {
            // The exception is printed and swallowed, so the listener still receives a SUCCESS
            // with whatever was parsed.
            e.printStackTrace();
        }

        return retorno;
    }

}
