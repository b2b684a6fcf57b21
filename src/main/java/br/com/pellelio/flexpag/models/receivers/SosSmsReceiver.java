/*
 * Reads three SOS numbers from "MySharedPreferences" when its broadcast fires, asks the
 * Geolocation singleton for updates and takes its current Localidade. It builds a Portuguese
 * distress message with a map link and, when known, the terminal's logical number, then passes it
 * with the numbers to UtilSMS.sendSMS. BootSosSmsReceiver schedules the repeating alarm that sends
 * this broadcast. Any exception is caught and logged.
 */
package br.com.pellelio.flexpag.models.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Localidade;
import br.com.pellelio.api.models.classes.SharedPreferencesMaquineta;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.geolocation.Geolocation;
import br.com.pellelio.flexpag.utils.UtilSMS;
import br.com.pellelio.flexpag.utils.UtilString;

public class SosSmsReceiver extends BroadcastReceiver {

	private Geolocation mGeolocation;
	SharedPreferences mSharedPreferences;
	/**
	 * Three fixed slots; each broadcast overwrites all of them, and a missing key leaves an empty
	 * string.
	 */
	String[] phoneNumbers = new String[3];

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("SOSSMS", "SosSmsReceiver\n\n\n");
		mGeolocation = Geolocation.getInstance(context);
		SharedPreferencesMaquineta.clear();
		mSharedPreferences = context.getSharedPreferences("MySharedPreferences", Context.MODE_PRIVATE);

		phoneNumbers[0] = mSharedPreferences.getString("numeroSOS_1", "");
		phoneNumbers[1] = mSharedPreferences.getString("numeroSOS_2", "");
		phoneNumbers[2] = mSharedPreferences.getString("numeroSOS_3", "");

		try {
			mGeolocation.requestUpdates();
			Localidade location = mGeolocation.getLocalidade();
			Log.i("SOSSMS","location é :"+ String.valueOf(location != null)+"\n\n\n");
			// Without a location nothing is sent; only a log line is written.
			if (location != null) {

				FlexUser flexUser;
				StringBuilder msg = new StringBuilder();

				// A zero latitude or longitude is treated as no fix. The body then stays empty,
				// and UtilSMS.sendSMS sends nothing for an empty message.
				if (location.getLatitude() != 0d && location.getLongitude() != 0d) {
					flexUser = FlexUser.getInstance();
					msg.append("Estou em perigo, ");
					msg.append("me envie ajuda, ");
					msg.append("Segue minha localização: ");
					msg.append(UtilString.getText(context, R.string.text_geolocation_point)).append(" ");
					// For example, latitude -23.5 and longitude -46.6 give q=-23.5,-46.6, and z=18
					// sets the map zoom.
					msg.append("http://maps.google.com/maps?f=q&q=").append(location.getLatitude()).append(",").append(location.getLongitude()).append("&z=18");

					// The logical number is added only when both the user singleton and its
					// Maquineta are non-null.
					if (flexUser != null && flexUser.getMaquineta() != null) {
						msg.append(" Maquineta de número lógico: ").append(flexUser.getMaquineta().getNumeroLogico()).append(" ");
					}
				}

				Log.i("SOSSMS", "Enviou Alguma coisa ...\n\n\n");

				UtilSMS.sendSMS(context, msg.toString(), phoneNumbers);
			} else {
				Log.i("SOSSMS", "Algum erro 1 ...\n\n\n");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("SOSSMS", "Algum erro 3G ...\n\n\n");
		}

	}

}
