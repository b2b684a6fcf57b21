/*
 * Fetches the devices linked to the user's access token and returns them grouped by status.
 * doRequest sends only the token and calls execute with this object as the callback, and
 * executeFinished sends the parsed map or an Error to the listener. getResponse builds one
 * Maquineta per JSON entry, with its phones, an optional perimeter, the monthly due date and a
 * status mapped by getStatus. It then sorts the list by status and splits it into one list per
 * status. The result is null, not an empty map, when there are no devices.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Maquineta;
import br.com.pellelio.api.models.classes.MaquinetaStatus;
import br.com.pellelio.api.models.classes.Perimetro;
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

public class ListDeviceRequest extends RequestConfiguration<HashMap<MaquinetaStatus, List<Maquineta>>> implements Request<FlexUser, HashMap<MaquinetaStatus, List<Maquineta>>>, OnExecuteListener {

    /**
     * Protected, so instances come from this package or from subclasses.
     */
    protected ListDeviceRequest(Context context) {
        super(context, RequestType.LIST_DEVICE);
    }

    @Override
    public void setOnRequestListener(OnRequestListener<HashMap<MaquinetaStatus, List<Maquineta>>> listener) {
        mListener = listener;
    }

    @Override
    public void cancelRequest(boolean interruptIfIsRunning) {
        mAsync.cancel(interruptIfIsRunning);
    }

    @Override
    public void doRequest(FlexUser data) {
        // Unlike LicenseRequest there is no null check here; a null FlexUser throws at once.
        super.addParam("accessToken", data.getAccessToken());
        super.execute(this);
    }

    @Override
    public void executeFinished(ResponseType type, String data) {
        switch (type) {
            case SUCCESS:
                HashMap<MaquinetaStatus, List<Maquineta>> responseOk = getResponse(data);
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
    protected HashMap<MaquinetaStatus, List<Maquineta>> getResponse(String data) {
        // Stays null when "maquinetas" is absent, null or empty, which makes getResponse return
        // null.
        List<Maquineta> maquinetas = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("maquinetas") && !jsonObject.isNull("maquinetas")) {
                // Created lazily, so a device whose "telefones" is missing, null or empty gets a
                // null phone list, not an empty one.
                List<Celular> celulares = null;
                JSONArray arrayMaquinetas = jsonObject.getJSONArray("maquinetas");
                for(int i = 0; i < arrayMaquinetas.length(); i++) {
                    JSONObject json = arrayMaquinetas.getJSONObject(i);
                    // Declared inside the loop, so an entry without "status" or "numeroLogico"
                    // gets -1 or null, not the previous entry's value.
                    String numeroLogico = null;
                    int status = -1;
                    if(json.has("status")) {
                        // A non-numeric status throws JSONException into the outer catch, which
                        // stops parsing; devices already added are still grouped and returned.
                        status = json.getInt("status");
                    }

                    if(json.has("numeroLogico")) {
                        numeroLogico = json.getString("numeroLogico");
                    }

                    if(json.has("telefones") && !json.isNull("telefones")) {
                        JSONArray arrayTelefones = json.getJSONArray("telefones");
                        for(int j = 0; j < arrayTelefones.length(); j++) {

                            if(celulares == null) {
                                celulares = new ArrayList<>();
                            }

                            JSONObject jTelefone = arrayTelefones.getJSONObject(j);
                            // id, ddd and numero are required per phone; a missing one ends
                            // parsing the same way through the outer catch.
                            long id = jTelefone.getLong("id");
                            String ddd = jTelefone.getString("ddd");
                            String telefone = jTelefone.getString("numero");

                            Celular celular = new Celular();
                            celular.setId(id);
                            celular.setDDD(ddd);
                            celular.setTelefone(telefone);

                            celulares.add(celular);
                        }
                    }

                    String vencimentoMensalidade = null;
                    if(json.has("vencimentoMensalidade") && !json.isNull("vencimentoMensalidade")) {
                        vencimentoMensalidade = json.getString("vencimentoMensalidade");
                    }

                    Perimetro perimetro = null;
                    try {
                        // A perimeter is built only when all five keys are present and non-null;
                        // otherwise the device keeps a null perimeter.
                        if(json.has("isPerimetro") && json.has("isBackoffice") && json.has("latitude") && json.has("longitude") && json.has("raio") && !json.isNull("isPerimetro") && !json.isNull("isBackoffice") && !json.isNull("latitude") && !json.isNull("longitude") && !json.isNull("raio")) {
                            boolean isPerimetro = json.getBoolean("isPerimetro");
                            boolean isBackoffice = json.getBoolean("isBackoffice");
                            // Coordinates are read as strings and parsed; a non-numeric value is
                            // caught just below, leaving perimetro null while the device is still
                            // added.
                            double latitude = Double.parseDouble(json.getString("latitude"));
                            double longitude = Double.parseDouble(json.getString("longitude"));
                            int raio = json.getInt("raio");

                            perimetro = new Perimetro();
                            perimetro.setPerimetro(isPerimetro);
                            perimetro.setBackOfice(isBackoffice);
                            perimetro.setLatitude(latitude);
                            perimetro.setLongitude(longitude);
                            perimetro.setRaioPerimetro(raio);
                        }
                    } catch(NumberFormatException e) {
                        e.printStackTrace();
                    }

                    Maquineta maquineta = new Maquineta();
                    maquineta.setCelulares(celulares);
                    maquineta.setNumeroLogico(numeroLogico);
                    maquineta.setStatus(getStatus(status));
                    maquineta.setPerimetro(perimetro);
                    maquineta.setVencimentoMensalidade(vencimentoMensalidade);

                    // Resetting here gives the next device its own list; without it, a device with
                    // no phones would share this list, and new phones would be appended to it.
                    celulares = null;

                    if(maquinetas == null) {
                        maquinetas = new ArrayList<>();
                    }

                    maquinetas.add(maquineta);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<MaquinetaStatus, List<Maquineta>> hashMaquinetas = null;
        if(maquinetas != null && maquinetas.size() > 0) {
            // Reversing lhs and rhs sorts by descending enum order: if the enum declares ATIVO
            // before BLOQUEADO, BLOQUEADO devices come first.
            Collections.sort(maquinetas, new Comparator<Maquineta>() {
                @Override
                public int compare(Maquineta lhs, Maquineta rhs) {
                    return rhs.getStatus().compareTo(lhs.getStatus());
                }
            });

            MaquinetaStatus lastStatus = null;
            List<Maquineta> maqs = null;
            hashMaquinetas = new HashMap<>();

            for(Maquineta maquineta : maquinetas) {
                MaquinetaStatus status = maquineta.getStatus();
                // Grouping depends on the sort keeping equal statuses together; unsorted, [ATIVO,
                // BLOQUEADO, ATIVO] would put ATIVO twice and the second put would replace the
                // first list.
                if(lastStatus != status) {

                    if(lastStatus != null) {
                        hashMaquinetas.put(lastStatus, maqs);
                    }

                    maqs = new ArrayList<>();
                    lastStatus = status;
                }
                maqs.add(maquineta);
            }

            // The loop only stores a group when the status changes, so the last group is stored
            // here.
            if(lastStatus != null) {
                hashMaquinetas.put(lastStatus, maqs);
            }
        }

        return hashMaquinetas;
    }

    /**
     * Maps server codes to statuses: 0 waiting for activation, 1 active, 2 removed, 3 blocked; any
     * other code, including the -1 used for a missing status, gives UNKNOWN.
     */
    private MaquinetaStatus getStatus(int statusCode) {
        MaquinetaStatus maquinetaStatus = MaquinetaStatus.UNKNOWN;
        switch (statusCode){
            case 0:
                maquinetaStatus = MaquinetaStatus.AGUARDANDO_ATIVACAO;
                break;
            case 1:
                maquinetaStatus = MaquinetaStatus.ATIVO;
                break;
            case 2:
                maquinetaStatus = MaquinetaStatus.REMOVIDO;
                break;
            case 3:
                maquinetaStatus = MaquinetaStatus.BLOQUEADO;
                break;
            default:
                break;
        }
        return maquinetaStatus;
    }
}
