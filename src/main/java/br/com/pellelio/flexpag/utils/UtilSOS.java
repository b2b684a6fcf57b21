/*
 * Sends an SOS text message to a fixed pair of numbers. The message carries the establishment
 * name, or the caller's phone number, plus a map link to the latest location. The single instance
 * registers itself with Geolocation, so mLocation follows every update pushed through
 * onLocationChanged. enviarSOS reads mLocation at send time, then shows an alert.
 */
package br.com.pellelio.flexpag.utils;

import android.content.Context;
import android.telephony.SmsManager;

import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Localidade;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.geolocation.Geolocation;
import br.com.pellelio.flexpag.models.geolocation.OnLocationObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * UtilSOS
 * <p>
 * Classe que envia SOS por SMS
 *
 * @see OnLocationObserver
 * @class UtilSOS
 */

public class UtilSOS implements OnLocationObserver {
    /**
     * Single shared instance. Its context comes from the latest getInstance call.
     */
    private static UtilSOS mUniqueInstance;
    private Context mContext;
    private final String SOS_MSG = "SOS! Estou precisando de ajuda. ";
    private Localidade mLocation;
    private Geolocation mGeolocationObserver;

    /**
     * mLocation is seeded from Geolocation's current value, so an SOS sent before any update still
     * uses the last location known there.
     */
    public UtilSOS(Context context) {
        mGeolocationObserver = Geolocation.getInstance();
        mGeolocationObserver.addObserver(this);
        mLocation = mGeolocationObserver.getLocalidade();
        mContext = context;
    }

    /**
     * Later calls return the first instance and make it use the context passed in.
     */
    public static UtilSOS getInstance(Context context) {
        if (mUniqueInstance == null) {
            synchronized (UtilSOS.class) {
                if (mUniqueInstance == null)
                    mUniqueInstance = new UtilSOS(context);
            }
        }
        mUniqueInstance.mContext = context;

        return mUniqueInstance;
    }

    /**
     * telefone appears only when there is no establishment or it has no name; a present name
     * replaces both the unknown-user text and the phone. divideMessage splits the text into
     * SMS-sized parts, which go as one multipart message to each number.
     */
    public void enviarSOS(String telefone) {
        FlexUser seller = FlexUser.getInstance();
        Estabelecimento estabelecimento = seller.getEstabelecimento();
        SmsManager manager = SmsManager.getDefault();
        String[] NUMEROS = getNumeros();
        String link;
        List<String> divide;

        if (mLocation != null) {
            Double latitude = mLocation.getLatitude();
            // String.valueOf on a null Double gives the text null, so missing coordinates still
            // produce a link string.
            Double longitude = mLocation.getLongitude();

            link = "http://maps.google.com/maps?f=q&q=".concat(String.valueOf(latitude))
                    .concat(",").concat(String.valueOf(longitude))
                    .concat("&z=18");

        } else {
            link = UtilString.getText(mContext, R.string.text_erro_location);
        }

        if (estabelecimento != null) {
            String nome = estabelecimento.getNome();

            if (nome != null) {
                divide = manager.divideMessage(SOS_MSG.concat(nome).concat(" - ").concat(link));

            } else {
                divide = manager.divideMessage(SOS_MSG.concat(mContext.getString(R.string.uknown_user))
                        .concat(UtilString.getText(mContext, R.string.text_tel_point))
                        .concat(telefone).concat(" - ").concat(link));
            }
        } else {
            divide = manager.divideMessage(SOS_MSG.concat(mContext.getString(R.string.uknown_user))
                    .concat(UtilString.getText(mContext, R.string.text_tel_point))
                    .concat(telefone).concat(" - ").concat(link));
        }

        // No sent or delivery intents are passed, so the alert below follows the send calls
        // returning, not confirmed delivery.
        for (String numero : NUMEROS) {
            manager.sendMultipartTextMessage(numero, null, (ArrayList) divide, null, null);
        }

        UtilToast.showAlert(mContext, R.string.text_message_help_sent);
    }

    /**
     * Returns a new array holding the same two numbers on every call.
     */
    private String[] getNumeros() {
        final String NUM_FIXO = "+5500000000001";
        final String NUM_NEXTEL = "+5500000000002";

        String[] telefones = {NUM_FIXO, NUM_NEXTEL};

        return telefones;
    }

    @Override
    public void onLocationChanged(Localidade location) {
        mLocation = location;
    }
}
