/*
 * Requests pie chart counts for a behavioural report and turns them into index/value pairs.
 * doRequest sends the access token, the first two integers of its list as "tipo" and "tipoFiltro",
 * and a fixed "sexo" of "0". executeFinished then parses a success body with getResponse, or turns
 * a failure body into an Error for the listener. Unlike ReportsBarRequest, the period keys here
 * are the singular "mes" and "ano", and values are read as integers.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.ReportsPieBehavioral;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportsPieBehavioralRequest extends RequestConfiguration<List<ReportsPieBehavioral>> implements Request<List<Integer>, List<ReportsPieBehavioral>>, OnExecuteListener {
    protected ReportsPieBehavioralRequest(Context context) {
        super(context, RequestType.REPORTS_PIE_BEHAVIORAL);
    }

    @Override
    public void setOnRequestListener(OnRequestListener<List<ReportsPieBehavioral>> listener) {
        mListener = listener;
    }

    @Override
    public void cancelRequest(boolean interruptIfIsRunning) {
        mAsync.cancel(interruptIfIsRunning);
    }

    @Override
    public void doRequest(List<Integer> data) {
        String accessToken = FlexUser.getInstance().getAccessToken();

        super.addParam("accessToken", accessToken);
        // The list must hold at least two elements; a shorter list throws
        // IndexOutOfBoundsException before any request starts, and elements after the second are
        // ignored.
        super.addParam("tipo", String.valueOf(data.get(0)));
        super.addParam("tipoFiltro", String.valueOf(data.get(1)));
        super.addParam("sexo", "0");
        super.execute(this);
    }

    @Override
    public void executeFinished(ResponseType type, String data) {
        // Any ResponseType other than SUCCESS or FAIL throws instead of notifying the listener.
        switch (type) {
            case SUCCESS:
                final List<ReportsPieBehavioral> responseOk = getResponse(data);

                mListener.onRequestFinished(responseOk);
                break;
            case FAIL:
                br.com.pellelio.api.models.http.exceptions.Error e = super.getExceptionFromJSON(data);

                mListener.onRequestError(e);
                break;
            default:
                throw new RuntimeException("NO RESPONSE TYPE ON REPORTS PIE REQUEST!");
        }
    }

    @Override
    protected List<ReportsPieBehavioral> getResponse(String data) {
        final List<ReportsPieBehavioral> reportsPie = new ArrayList<>();

        try {
            final JSONObject jsonObject = new JSONObject(data);

            // The branches are tried in the order semana, mes, ano, and only the first key present
            // is read; for {"mes":{"k1":3,"k2":7}} the result holds index "k1" with value 3 and
            // "k2" with value 7.
            if (jsonObject.has("semana")) {
                final JSONObject jsonPeriodo = jsonObject.getJSONObject("semana");
                final Iterator<String> keys = jsonPeriodo.keys();

                while (keys.hasNext()) {
                    final ReportsPieBehavioral laco = new ReportsPieBehavioral();

                    final String currentDynamicKey = keys.next();
                    laco.setIndex(currentDynamicKey);
                    // getInt throws when a value cannot be read as a number, which stops the loop;
                    // slices already added are still returned.
                    laco.setValue(jsonPeriodo.getInt(currentDynamicKey));

                    reportsPie.add(laco);
                }

            } else if (jsonObject.has("mes")) {
                final JSONObject jsonPeriodo = jsonObject.getJSONObject("mes");
                final Iterator<String> keys = jsonPeriodo.keys();

                while (keys.hasNext()) {
                    final ReportsPieBehavioral laco = new ReportsPieBehavioral();

                    final String currentDynamicKey = keys.next();
                    laco.setIndex(currentDynamicKey);
                    laco.setValue(jsonPeriodo.getInt(currentDynamicKey));

                    reportsPie.add(laco);
                }

            } else if (jsonObject.has("ano")) {
                final JSONObject jsonPeriodo = jsonObject.getJSONObject("ano");
                final Iterator<String> keys = jsonPeriodo.keys();

                while (keys.hasNext()) {
                    final ReportsPieBehavioral laco = new ReportsPieBehavioral();

                    final String currentDynamicKey = keys.next();
                    laco.setIndex(currentDynamicKey);
                    laco.setValue(jsonPeriodo.getInt(currentDynamicKey));

                    reportsPie.add(laco);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The list is empty when none of the three keys is present or when the body is not a JSON
        // object.
        return reportsPie;
    }
}
