/*
 * Fetches the analytic sales report and turns its JSON into a list of RelatorioVendaAnalitica
 * objects. doRequest adds the user's access token and starts the inherited execute with this
 * object as callback, so the result comes back through executeFinished. That method parses a
 * success body with getResponse, or turns a failure body into an Error for the listener.
 * getResponse walks the "relatorios" array, maps each entry's numeric "tipo" to an enum constant
 * through getRelatorioVendaAnaliticaTipo, and hands the entry to getComun, which picks the JSON
 * keys to read from that constant's ordinal. The listener in the inherited mListener field must be
 * set before the response arrives, because both result paths call it directly.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.RelatorioVEndaAnaliticaItem;
import br.com.pellelio.api.models.classes.RelatorioVendaAnalitica;
import br.com.pellelio.api.models.classes.RelatorioVendaAnaliticaTipo;
import br.com.pellelio.api.models.classes.RelatorioVendaComun;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioVendaAnaliticaRequest extends RequestConfiguration<List<RelatorioVendaAnalitica>> implements Request<Void, List<RelatorioVendaAnalitica>>, OnExecuteListener {
    /**
     * Being protected, this constructor can be called only from this package or from subclasses;
     * the fixed RequestType ties every instance to the analytic report configuration in the base
     * class.
     */
    protected RelatorioVendaAnaliticaRequest(Context context) {
        super(context, RequestType.RELATORIO_VENDA_ANALITICA);
    }

    @Override
    public void setOnRequestListener(OnRequestListener<List<RelatorioVendaAnalitica>> listener) {
        // Replaces any listener set earlier, so only the last one set is told the result.
        mListener = listener;
    }

    @Override
    public void cancelRequest(boolean interruptIfIsRunning) {
        // Delegates to the inherited mAsync handle and passes the flag through unchanged to decide
        // whether an execution already running may be interrupted.
        mAsync.cancel(interruptIfIsRunning);
    }

    @Override
    public void doRequest(Void data) {
        // The Void argument carries nothing; the token is the only parameter added, and it is read
        // from the FlexUser singleton at the moment doRequest is called.
        String accessToken = FlexUser.getInstance().getAccessToken();

        super.addParam("accessToken", accessToken);
        // Passing this registers the object as the OnExecuteListener, which is how executeFinished
        // is later reached.
        super.execute(this);
    }

    @Override
    public void executeFinished(ResponseType type, String data) {
        // SUCCESS and FAIL are the only outcomes handed to the listener; any other ResponseType
        // throws a RuntimeException out of executeFinished instead.
        switch (type) {
            case SUCCESS:
                // getResponse catches its own JSON errors, so a malformed body still reaches
                // onRequestFinished, as an empty or partial list.
                final List<RelatorioVendaAnalitica> responseOk = getResponse(data);

                mListener.onRequestFinished(responseOk);
                break;
            case FAIL:
                // Error is written fully qualified so it does not resolve to java.lang.Error,
                // which is in scope by default.
                br.com.pellelio.api.models.http.exceptions.Error e = super.getExceptionFromJSON(data);

                mListener.onRequestError(e);
                break;
            default:
                throw new RuntimeException("NO RESPONSE TYPE ON REPORTS BAR REQUEST!");
        }
    }

    @Override
    protected List<RelatorioVendaAnalitica> getResponse(String data) {
        // The list is created before parsing starts and is always returned, so the caller gets a
        // list even when the body cannot be parsed.
        final List<RelatorioVendaAnalitica> relatorioVendaAnaliticas = new ArrayList<>();

        // A JSONException, such as a body that is not a JSON object or a "relatorios" value that
        // is not an array, ends parsing at that point; entries already added stay in the returned
        // list.
        try {
            final JSONObject jsonObject = new JSONObject(data);

            // A body without "relatorios" yields an empty list rather than an error.
            if (jsonObject.has("relatorios")) {
                final JSONArray jsonArrayMain = jsonObject.getJSONArray("relatorios");

                for (int i = 0; i < jsonArrayMain.length(); i++) {
                    final JSONObject jsonIndex = jsonArrayMain.getJSONObject(i);
                    final RelatorioVendaAnalitica relatorioVendaAnalitica = new RelatorioVendaAnalitica();

                    // Entries without "tipo" are skipped, but the loop counter still advances, so
                    // the stored index is the position in the JSON array, not in the result: for
                    // three entries where the middle one lacks "tipo", the list holds two objects
                    // with indexes 0 and 2.
                    if (jsonIndex.has("tipo")) {
                        // getInt throws when "tipo" cannot be read as a number, which jumps to the
                        // catch and stops the loop.
                        final RelatorioVendaAnaliticaTipo relatorioVendaAnaliticaTipo = getRelatorioVendaAnaliticaTipo(jsonIndex.getInt("tipo"));

                        // Adicionar ao objeto relatório vendas o enum corrente
                        relatorioVendaAnalitica.setRelatorioVendaAnaliticaTipo(relatorioVendaAnaliticaTipo);

                        // Adicionar ao objeto o enum de vendidos, ganhos e etc...
                        relatorioVendaAnalitica.setRelatorioVendaComun(getComun(relatorioVendaAnaliticaTipo, jsonIndex));

                        // Adicionar a index em que o objeto estara de acordo com o array
                        relatorioVendaAnalitica.setIndex(i);

                        // Adicionar ao array
                        relatorioVendaAnaliticas.add(relatorioVendaAnalitica);
                    }
                }
            }
        } catch (JSONException e) {
            // The error is only printed; the method still returns what was collected before the
            // failure.
            e.printStackTrace();
        }

        return relatorioVendaAnaliticas;
    }

    /**
     * Finds the constant whose ordinal equals the number sent by the server by scanning values()
     * in declaration order, so reordering or inserting constants in RelatorioVendaAnaliticaTipo
     * changes which type each number maps to.
     */
    private RelatorioVendaAnaliticaTipo getRelatorioVendaAnaliticaTipo(int ordinal) {
        final RelatorioVendaAnaliticaTipo[] relatorioVendaAnaliticaTipos = RelatorioVendaAnaliticaTipo.values();
        final int size = relatorioVendaAnaliticaTipos.length;

        for (int i = 0; i < size; i++) {
            final RelatorioVendaAnaliticaTipo relatorioVendaAnaliticaTipo = relatorioVendaAnaliticaTipos[i];

            if (relatorioVendaAnaliticaTipo.ordinal() == ordinal) {
                return relatorioVendaAnaliticaTipo;
            }
        }

        // Any number with no matching ordinal, for example a negative one, falls back to
        // CARTAO_LEITOR, so this method never returns null.
        return RelatorioVendaAnaliticaTipo.CARTAO_LEITOR;
    }

    /**
     * Builds the item list for one report entry: each item pairs a RelatorioVEndaAnaliticaItem tag
     * with the "quantidade" and "valor" of the matching nested object, and either field is left
     * unset when absent. Items are added in the fixed order of the checks in each case, and keys
     * missing from the JSON produce no item.
     */
    private List<RelatorioVendaComun> getComun(RelatorioVendaAnaliticaTipo relatorioVendaAnaliticaTipo, JSONObject jsonObject) {
        final List<RelatorioVendaComun> relatorioVendaComuns = new ArrayList<>();

        // A nested value that is not a JSON object, or a quantity or value that cannot be read as
        // a number, throws into the catch; items added before that point are kept, so for ordinal
        // 8 a valid "mensalidades" followed by a malformed "chargebacks" returns only the
        // mensalidades item.
        try {
            // Cada ordinal do tipo traz um conjunto diferente de itens no JSON
            switch (relatorioVendaAnaliticaTipo.ordinal()) {
                // The switch works on the ordinal rather than on enum constants, so these case
                // numbers stay correct only while the declaration order of
                // RelatorioVendaAnaliticaTipo matches them.
                case 8:
                    if (jsonObject.has("mensalidades")) {
                        final RelatorioVendaComun relatorioVendaComun = new RelatorioVendaComun();
                        relatorioVendaComun.setRelatorioVEndaAnaliticaItem(RelatorioVEndaAnaliticaItem.MENSALIDADES);

                        final JSONObject JSONMensalidade = jsonObject.getJSONObject("mensalidades");

                        if (JSONMensalidade.has("quantidade")) {
                            relatorioVendaComun.setQuantidade(JSONMensalidade.getInt("quantidade"));
                        }

                        if (JSONMensalidade.has("valor")) {
                            // valor is read as a double, so amounts keep their fractional part;
                            // the same read pattern repeats for every item below.
                            relatorioVendaComun.setValor(JSONMensalidade.getDouble("valor"));
                        }

                        relatorioVendaComuns.add(relatorioVendaComun);
                    }

                    if (jsonObject.has("chargebacks")) {
                        final RelatorioVendaComun relatorioVendaComun = new RelatorioVendaComun();
                        relatorioVendaComun.setRelatorioVEndaAnaliticaItem(RelatorioVEndaAnaliticaItem.CHARGEBACKS);

                        final JSONObject JSONChargeBack = jsonObject.getJSONObject("chargebacks");

                        if (JSONChargeBack.has("quantidade")) {
                            relatorioVendaComun.setQuantidade(JSONChargeBack.getInt("quantidade"));
                        }

                        if (JSONChargeBack.has("valor")) {
                            relatorioVendaComun.setValor(JSONChargeBack.getDouble("valor"));
                        }

                        relatorioVendaComuns.add(relatorioVendaComun);
                    }

                    if (jsonObject.has("diversas")) {
                        final RelatorioVendaComun relatorioVendaComun = new RelatorioVendaComun();
                        relatorioVendaComun.setRelatorioVEndaAnaliticaItem(RelatorioVEndaAnaliticaItem.DIVERSAS);

                        final JSONObject JSONDiversas = jsonObject.getJSONObject("diversas");

                        if (JSONDiversas.has("quantidade")) {
                            relatorioVendaComun.setQuantidade(JSONDiversas.getInt("quantidade"));
                        }

                        if (JSONDiversas.has("valor")) {
                            relatorioVendaComun.setValor(JSONDiversas.getDouble("valor"));
                        }

                        relatorioVendaComuns.add(relatorioVendaComun);
                    }
                    break;
                // Ordinals 0 to 3 share one layout: vendidos, ganhos and canceladas, added in that
                // order.
                case 0:
                case 1:
                case 2:
                case 3:
                    if (jsonObject.has("vendidos")) {
                        final RelatorioVendaComun relatorioVendaComun = new RelatorioVendaComun();
                        relatorioVendaComun.setRelatorioVEndaAnaliticaItem(RelatorioVEndaAnaliticaItem.VENDIDOS);

                        final JSONObject JSONVendidos = jsonObject.getJSONObject("vendidos");

                        if (JSONVendidos.has("quantidade")) {
                            relatorioVendaComun.setQuantidade(JSONVendidos.getInt("quantidade"));
                        }

                        if (JSONVendidos.has("valor")) {
                            relatorioVendaComun.setValor(JSONVendidos.getDouble("valor"));
                        }

                        relatorioVendaComuns.add(relatorioVendaComun);
                    }

                    if (jsonObject.has("ganhos")) {
                        final RelatorioVendaComun relatorioVendaComun = new RelatorioVendaComun();
                        relatorioVendaComun.setRelatorioVEndaAnaliticaItem(RelatorioVEndaAnaliticaItem.GANHOS);

                        final JSONObject JSONGanhos = jsonObject.getJSONObject("ganhos");

                        if (JSONGanhos.has("quantidade")) {
                            relatorioVendaComun.setQuantidade(JSONGanhos.getInt("quantidade"));
                        }

                        if (JSONGanhos.has("valor")) {
                            relatorioVendaComun.setValor(JSONGanhos.getDouble("valor"));
                        }

                        relatorioVendaComuns.add(relatorioVendaComun);
                    }

                    if (jsonObject.has("canceladas")) {
                        final RelatorioVendaComun relatorioVendaComun = new RelatorioVendaComun();
                        relatorioVendaComun.setRelatorioVEndaAnaliticaItem(RelatorioVEndaAnaliticaItem.CANCELADAS);

                        final JSONObject JSONCancelados = jsonObject.getJSONObject("canceladas");

                        if (JSONCancelados.has("quantidade")) {
                            relatorioVendaComun.setQuantidade(JSONCancelados.getInt("quantidade"));
                        }

                        if (JSONCancelados.has("valor")) {
                            relatorioVendaComun.setValor(JSONCancelados.getDouble("valor"));
                        }

                        relatorioVendaComuns.add(relatorioVendaComun);
                    }
                    break;
                // Ordinals 4 and 5 both read "ganhos" as their second item, after cartao_credito
                // for 4 and after saldo for 5.
                case 4:
                    if (jsonObject.has("cartao_credito")) {
                        final RelatorioVendaComun relatorioVendaComun = new RelatorioVendaComun();
                        relatorioVendaComun.setRelatorioVEndaAnaliticaItem(RelatorioVEndaAnaliticaItem.CARTAO_CREDITO);

                        final JSONObject JSONCartaoCredito = jsonObject.getJSONObject("cartao_credito");

                        if (JSONCartaoCredito.has("quantidade")) {
                            relatorioVendaComun.setQuantidade(JSONCartaoCredito.getInt("quantidade"));
                        }

                        if (JSONCartaoCredito.has("valor")) {
                            relatorioVendaComun.setValor(JSONCartaoCredito.getDouble("valor"));
                        }

                        relatorioVendaComuns.add(relatorioVendaComun);
                    }

                    if (jsonObject.has("ganhos")) {
                        final RelatorioVendaComun relatorioVendaComun = new RelatorioVendaComun();
                        relatorioVendaComun.setRelatorioVEndaAnaliticaItem(RelatorioVEndaAnaliticaItem.GANHOS);

                        final JSONObject JSONCartaoGanhos = jsonObject.getJSONObject("ganhos");

                        if (JSONCartaoGanhos.has("quantidade")) {
                            relatorioVendaComun.setQuantidade(JSONCartaoGanhos.getInt("quantidade"));
                        }

                        if (JSONCartaoGanhos.has("valor")) {
                            relatorioVendaComun.setValor(JSONCartaoGanhos.getDouble("valor"));
                        }

                        relatorioVendaComuns.add(relatorioVendaComun);
                    }
                    break;
                case 5:
                    if (jsonObject.has("saldo")) {
                        final RelatorioVendaComun relatorioVendaComun = new RelatorioVendaComun();
                        relatorioVendaComun.setRelatorioVEndaAnaliticaItem(RelatorioVEndaAnaliticaItem.SALDO);

                        final JSONObject JSONCartaoSaldo = jsonObject.getJSONObject("saldo");

                        if (JSONCartaoSaldo.has("quantidade")) {
                            relatorioVendaComun.setQuantidade(JSONCartaoSaldo.getInt("quantidade"));
                        }

                        if (JSONCartaoSaldo.has("valor")) {
                            relatorioVendaComun.setValor(JSONCartaoSaldo.getDouble("valor"));
                        }

                        relatorioVendaComuns.add(relatorioVendaComun);
                    }

                    if (jsonObject.has("ganhos")) {
                        final RelatorioVendaComun relatorioVendaComun = new RelatorioVendaComun();
                        relatorioVendaComun.setRelatorioVEndaAnaliticaItem(RelatorioVEndaAnaliticaItem.GANHOS);

                        final JSONObject JSONCartaoGanhos = jsonObject.getJSONObject("ganhos");

                        if (JSONCartaoGanhos.has("quantidade")) {
                            relatorioVendaComun.setQuantidade(JSONCartaoGanhos.getInt("quantidade"));
                        }

                        if (JSONCartaoGanhos.has("valor")) {
                            relatorioVendaComun.setValor(JSONCartaoGanhos.getDouble("valor"));
                        }

                        relatorioVendaComuns.add(relatorioVendaComun);
                    }
                    break;
                // Ordinal 6 reads only "realizadas"; ordinal 7 reads the same key and then
                // "recebidas".
                case 6:
                    if (jsonObject.has("realizadas")) {
                        final RelatorioVendaComun relatorioVendaComun = new RelatorioVendaComun();
                        relatorioVendaComun.setRelatorioVEndaAnaliticaItem(RelatorioVEndaAnaliticaItem.REALIZADAS);

                        final JSONObject JSONRealizada = jsonObject.getJSONObject("realizadas");

                        if (JSONRealizada.has("quantidade")) {
                            relatorioVendaComun.setQuantidade(JSONRealizada.getInt("quantidade"));
                        }

                        if (JSONRealizada.has("valor")) {
                            relatorioVendaComun.setValor(JSONRealizada.getDouble("valor"));
                        }

                        relatorioVendaComuns.add(relatorioVendaComun);
                    }
                    break;
                case 7:
                    if (jsonObject.has("realizadas")) {
                        final RelatorioVendaComun relatorioVendaComun = new RelatorioVendaComun();
                        relatorioVendaComun.setRelatorioVEndaAnaliticaItem(RelatorioVEndaAnaliticaItem.REALIZADAS);

                        final JSONObject JSONRealizada = jsonObject.getJSONObject("realizadas");

                        if (JSONRealizada.has("quantidade")) {
                            relatorioVendaComun.setQuantidade(JSONRealizada.getInt("quantidade"));
                        }

                        if (JSONRealizada.has("valor")) {
                            relatorioVendaComun.setValor(JSONRealizada.getDouble("valor"));
                        }

                        relatorioVendaComuns.add(relatorioVendaComun);
                    }
                    if (jsonObject.has("recebidas")) {
                        final RelatorioVendaComun relatorioVendaComun = new RelatorioVendaComun();
                        relatorioVendaComun.setRelatorioVEndaAnaliticaItem(RelatorioVEndaAnaliticaItem.RECEBIDAS);

                        final JSONObject JSONRecebidas = jsonObject.getJSONObject("recebidas");

                        if (JSONRecebidas.has("quantidade")) {
                            relatorioVendaComun.setQuantidade(JSONRecebidas.getInt("quantidade"));
                        }

                        if (JSONRecebidas.has("valor")) {
                            relatorioVendaComun.setValor(JSONRecebidas.getDouble("valor"));
                        }

                        relatorioVendaComuns.add(relatorioVendaComun);
                    }
                    break;
                // Ordinals not listed above get no items, so their entries reach the caller with
                // an empty item list.
                default:
                    break;
            }
        } catch (JSONException e) {
            // As in getResponse, the error is only printed and the items gathered so far are
            // returned.
            e.printStackTrace();
        }

        return relatorioVendaComuns;
    }
}
