/*
 * Requests the user logins tied to the caller's access token and hands them to the listener as a
 * list of strings. doRequest sends only the token, and executeFinished routes SUCCESS through
 * getResponse and FAIL to onRequestError.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListRedeGCMRequest extends RequestConfiguration<List<String>> implements Request<FlexUser, List<String>>, OnExecuteListener {

    protected ListRedeGCMRequest(Context context) {
        super(context, RequestType.GCM_LIST_REDE);
    }

    @Override
    public void setOnRequestListener(OnRequestListener<List<String>> listener) {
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
                List<String> responseOk = getResponse(data);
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
    protected List<String> getResponse(String data) {
        // Created up front, so the listener gets an empty list, never null, when "usuarios" is
        // missing or parsing fails.
        List<String> loginUsuarios = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(data);
            // A present but null "usuarios" makes getJSONArray throw; the catch then returns
            // whatever was collected, here nothing.
            if(json.has("usuarios")) {
                JSONArray array = json.getJSONArray("usuarios");

                for(int i = 0; i < array.length(); i++) {
                    JSONObject j = array.getJSONObject(i);
                    // Entries without a "login" are skipped, so the list can be shorter than the
                    // array.
                    if(j.has("login")) {
                        loginUsuarios.add(j.getString("login"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return loginUsuarios;
    }

}
