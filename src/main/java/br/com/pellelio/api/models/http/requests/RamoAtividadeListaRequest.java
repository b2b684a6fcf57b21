/*
 * Fetches the RamoAtividade list. doRequest sends only the access token. On success, getResponse
 * maps each element of the ramoAtividades array to a new RamoAtividade, copying id, nome and mcc
 * when present, and hands the list to onRequestFinished. A failure body becomes an Error for
 * onRequestError.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.RamoAtividade;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RamoAtividadeListaRequest extends RequestConfiguration<List<RamoAtividade>> implements Request<RamoAtividade,
        List<RamoAtividade>>, OnExecuteListener {

    protected RamoAtividadeListaRequest(Context context) {
        super(context, RequestType.RAMO_ATIVIDADE_LIST);
    }

    @Override
    public void setOnRequestListener(OnRequestListener<List<RamoAtividade>> listener) {
        this.mListener = listener;
    }

    @Override
    public void cancelRequest(boolean interruptIfIsRunning) {
        this.mAsync.cancel(interruptIfIsRunning);
    }

    /**
     * The argument is never read, so null is accepted here.
     */
    @Override
    public void doRequest(RamoAtividade data) {
        String accessToken = FlexUser.getInstance().getAccessToken();

        super.addParam("accessToken", accessToken);

        super.execute(this);
    }

    @Override
    public void executeFinished(ResponseType type, String data) {

        switch (type) {

            case SUCCESS:
                List<RamoAtividade> responseOk = this.getResponse(data);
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
    protected List<RamoAtividade> getResponse(String data) {

        // Allocated before parsing, so a missing ramoAtividades key yields an empty list. A
        // JSONException partway through returns the entries already built.
        List<RamoAtividade> retorno = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(data);

            if (jsonObject.has("ramoAtividades")) {

                JSONArray array = jsonObject.getJSONArray("ramoAtividades");

                for (int i = 0; i < array.length(); i++) {
                    RamoAtividade index = new RamoAtividade();
                    JSONObject jsonIndex = array.getJSONObject(i);
                    if (jsonIndex.has("id")) {
                        // getInt coerces, so an id sent as the text "3" still becomes 3. A
                        // non-numeric id throws JSONException, which ends the loop.
                        index.setId(jsonIndex.getInt("id"));
                    }
                    if (jsonIndex.has("nome")) {
                        index.setNome(jsonIndex.getString("nome"));
                    }

                    if (jsonIndex.has("mcc")) {
                        // mcc is kept as text, so any leading zeros in a string value are
                        // preserved.
                        index.setMcc(jsonIndex.getString("mcc"));
                    }

                    // Added even when no key matched, so an entry may carry only default values.
                    retorno.add(index);

                }

            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return retorno;
    }

}
