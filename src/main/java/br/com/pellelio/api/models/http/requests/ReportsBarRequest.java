/*
 * Requests bar chart data for one period type and turns the response into x/y pairs. doRequest
 * sends the access token and the integer argument as "tipo"; executeFinished parses a success body
 * with getResponse, or passes an Error built from a failure body to the listener. getResponse
 * reads the one period object named by getIndexJson and makes one ReportsBar per key.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.ReportsBar;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportsBarRequest extends RequestConfiguration<List<ReportsBar>> implements Request<Integer, List<ReportsBar>>, OnExecuteListener {
    protected ReportsBarRequest(Context context) {
        super(context, RequestType.REPORTS_BAR);
    }

    @Override
    public void setOnRequestListener(OnRequestListener<List<ReportsBar>> listener) {
        mListener = listener;
    }

    @Override
    public void cancelRequest(boolean interruptIfIsRunning) {
        mAsync.cancel(interruptIfIsRunning);
    }

    @Override
    public void doRequest(Integer data) {
        String accessToken = FlexUser.getInstance().getAccessToken();

        super.addParam("accessToken", accessToken);
        // String.valueOf on the Integer sends the text "null" when the argument is null instead of
        // failing here.
        super.addParam("tipo", String.valueOf(data));
        super.execute(this);
    }

    @Override
    public void executeFinished(ResponseType type, String data) {
        switch (type) {
            case SUCCESS:
                final List<ReportsBar> responseOk = getResponse(data);

                mListener.onRequestFinished(responseOk);
                break;
            case FAIL:
                br.com.pellelio.api.models.http.exceptions.Error e = super.getExceptionFromJSON(data);

                mListener.onRequestError(e);
                break;
            default:
                throw new RuntimeException("NO RESPONSE TYPE ON REPORTS BAR REQUEST!");
        }
    }

    @Override
    protected List<ReportsBar> getResponse(String data) {
        final List<ReportsBar> reportsBar = new ArrayList<>();

        try {
            final JSONObject jsonObject = new JSONObject(data);

            // Only one period object is read even when several are present, chosen by getIndexJson
            // in the order semana, meses, anos; for {"meses":{"a":2.5,"b":4}} the list holds x "a"
            // with y 2.5 and x "b" with y 4.0, in the order keys() returns them.
            if (jsonObject.has("semana") || jsonObject.has("meses") || jsonObject.has("anos")) {
                final JSONObject jsonPeriodo = jsonObject.getJSONObject(getIndexJson(data));
                final Iterator<String> keys = jsonPeriodo.keys();

                while (keys.hasNext()) {
                    final ReportsBar laco = new ReportsBar();

                    final String currentDynamicKey = keys.next();
                    laco.setX(currentDynamicKey);
                    // A value that cannot be read as a number throws and ends the loop; bars built
                    // before it are kept.
                    laco.setY(jsonPeriodo.getDouble(currentDynamicKey));

                    reportsBar.add(laco);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return reportsBar;
    }

    /**
     * Parses the body a second time to choose the key; it is only called after the caller has
     * checked that one of the three keys exists.
     */
    private String getIndexJson(String data) throws JSONException {
        final JSONObject json = new JSONObject(data);

        return json.has("semana") ? "semana" : json.has("meses") ? "meses" :  json.has("anos") ? "anos" : new String("");
    }
}
