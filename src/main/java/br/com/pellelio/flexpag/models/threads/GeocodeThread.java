package br.com.pellelio.flexpag.models.threads;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import br.com.pellelio.api.models.classes.Localidade;
import br.com.pellelio.flexpag.models.geolocation.Geolocation;

import java.util.List;
import java.util.Locale;

/**
 * Thread que obtem o endereco (texto) da localizacao atual do aparelho pelo Geocoder.
 */
public class GeocodeThread extends Thread {

	/**
	 * Interface para quem queira receber o endereco obtido
	 */
	public interface OnGeocoderListener {

		/**
		 * Executado na thread do Geocoder ao terminar; address e null se nao foi encontrado
		 */
		public void onGeocoderFinished(String address);
	}

	private Context mContext;
	private OnGeocoderListener mListener;

	public GeocodeThread(Context context) {
		mContext = context.getApplicationContext();
	}

	public void setOnGeocoderListener(OnGeocoderListener listener) {
		mListener = listener;
	}

	@Override
	public void run() {
		String address = null;
		try {
			Localidade localidade = Geolocation.getInstance(mContext).getLocalidade();
			if (localidade != null && Geocoder.isPresent()) {
				Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
				List<Address> addresses = geocoder.getFromLocation(localidade.getLatitude(), localidade.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					address = toText(addresses.get(0));
				}
			}
		} catch (Exception e) {
			// Sem rede ou servico de geocodificacao indisponivel
			e.printStackTrace();
		}

		if (mListener != null) {
			mListener.onGeocoderFinished(address);
		}
	}

	/**
	 * Joins the address lines with ", ".
	 */
	private static String toText(Address address) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(address.getAddressLine(i));
		}
		return builder.length() > 0 ? builder.toString() : null;
	}
}
