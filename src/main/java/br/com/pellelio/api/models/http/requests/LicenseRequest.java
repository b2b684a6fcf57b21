/*
 * Sends the establishment, device and phone details held in a FlexUser to the license endpoint and
 * reports back whether the license is valid. doRequest copies the establishment number, the
 * device's logical number, the first phone's DDD, number, IMEI and OS, the optional location and
 * the Android build's manufacturer and model into request params, then calls execute with this
 * object as the callback. executeFinished turns SUCCESS into a Boolean through getResponse and
 * FAIL into an Error, and hands either to the listener. getResponse also writes the activation
 * date into the shared FlexUser singleton.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;
import android.os.Build;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Localidade;
import br.com.pellelio.api.models.classes.Maquineta;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseRequest extends RequestConfiguration<Boolean> implements Request<FlexUser, Boolean>, OnExecuteListener {

    public LicenseRequest(Context context) {
        super(context, RequestType.LICENSE);
    }

    @Override
    public void setOnRequestListener(OnRequestListener<Boolean> listener) {
        // executeFinished calls mListener with no null check, so the listener has to be set before
        // doRequest is called.
        mListener = listener;
    }

    @Override
    public void cancelRequest(boolean interruptIfIsRunning) {
        mAsync.cancel(interruptIfIsRunning);
    }

    @Override
    public void doRequest(FlexUser data) {
        // A null FlexUser sends nothing and goes straight to the FAIL branch, so the Error is
        // built from a null body.
        if (data != null) {
            Estabelecimento estabelecimento = data.getEstabelecimento();
            Maquineta maquineta = data.getMaquineta();
            // Only the first phone is sent; the device must have at least one, or get(0) throws
            // before any param is added.
            Celular celular = maquineta.getCelulares().get(0);
            Localidade localidade = maquineta.getLocalHabilitacao();
            String establishmentNumber = estabelecimento.getNumero();
            String logicNumber = maquineta.getNumeroLogico();
            String dddNumber = celular.getDDD();
            String phoneNumber = celular.getTelefone();
            String imeiNumber = celular.getIMEI();
            String sistemaOperacional = celular.getSistemaOperacional();
            // Manufacturer and model come from the handset running the app, not from the stored
            // FlexUser data.
            String marca = Build.MANUFACTURER;
            String modelo = Build.MODEL;
            // Without a location the latitude, longitude and endereco params are left out entirely
            // rather than sent empty.
            if (localidade != null) {
                String latitude = String.valueOf(localidade.getLatitude());
                String longitude = String.valueOf(localidade.getLongitude());
                String endereco = localidade.getEndereco();
                super.addParam("latitude", latitude);
                super.addParam("longitude", longitude);
                super.addParam("endereco", endereco);
            }
            super.addParam("numeroEstabelecimento",establishmentNumber);
            super.addParam("imei", imeiNumber);
            super.addParam("dddTelefone", dddNumber);
            super.addParam("numeroTelefone", phoneNumber);
            super.addParam("numeroLogico", logicNumber);
            super.addParam("sistemaOperacional", sistemaOperacional);
            super.addParam("marca", marca);
            super.addParam("modelo", modelo);
            // Passing this as the OnExecuteListener is what routes the outcome back into
            // executeFinished below.
            super.execute(this);
        } else {
            executeFinished(ResponseType.FAIL, null);
        }
    }

    @Override
    public void executeFinished(ResponseType type, String data) {
        switch (type) {
            case SUCCESS:
                boolean isValid = getResponse(data);
                mListener.onRequestFinished(isValid);
                break;
            case FAIL:
                // Fully qualified so it is not confused with java.lang.Error.
                br.com.pellelio.api.models.http.exceptions.Error e = super.getExceptionFromJSON(data);
                mListener.onRequestError(e);
                break;
            default:
                throw new RuntimeException("NO RESPONSE TYPE ON SELLER REQUEST!");
        }
    }

    @Override
    protected Boolean getResponse(String jsonResponse) {
        // Stays false when "status" is missing, null or the body cannot be parsed.
        boolean status = false;
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            if(jsonObject.has("status") && !jsonObject.isNull("status")) {
                // If this throws, the catch skips the activation-date step below, so FlexUser
                // keeps its earlier date.
                status = jsonObject.getBoolean("status");
            }
            String dataAtivacao;
            if(jsonObject.has("dataAtivacao") && !jsonObject.isNull("dataAtivacao")) {
                dataAtivacao = jsonObject.getString("dataAtivacao");
            } else {
                // With no activation date in the response, today's date is stored instead,
                // formatted as two-digit day, month and year separated by slashes.
                dataAtivacao = new SimpleDateFormat("dd/MM/yy", Locale.US).format(Calendar.getInstance().getTime());
            }

            // The activation date is written to the shared singleton even when status is false.
            FlexUser flexUser = FlexUser.getInstance();
            flexUser.setDataHabilitacao(dataAtivacao);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return status;
    }

}
