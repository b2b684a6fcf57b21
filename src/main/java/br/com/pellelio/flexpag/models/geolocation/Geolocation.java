package br.com.pellelio.flexpag.models.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import br.com.pellelio.api.models.classes.Localidade;

import java.util.ArrayList;
import java.util.List;

/**
 * Servico de geolocalizacao (GPS e rede) do aplicativo. Guarda a ultima localizacao conhecida e
 * avisa os observadores a cada atualizacao.
 */
public class Geolocation implements LocationListener {

	/**
	 * Intervalo minimo (ms) e distancia minima (m) entre atualizacoes
	 */
	private static final long MIN_TIME = 30000;
	private static final float MIN_DISTANCE = 10;

	private static Geolocation sInstance;

	private Context mContext;
	private LocationManager mLocationManager;
	private Location mLocation;
	private boolean mRequesting;
	private final List<OnLocationObserver> mObservers = new ArrayList<OnLocationObserver>();

	private Geolocation() {
	}

	/**
	 * Without a context given before (getInstance(Context)), the service stays idle and
	 * getLocalidade() returns null.
	 */
	public static synchronized Geolocation getInstance() {
		if (sInstance == null) {
			sInstance = new Geolocation();
		}
		return sInstance;
	}

	public static Geolocation getInstance(Context context) {
		Geolocation geolocation = getInstance();
		synchronized (geolocation) {
			if (geolocation.mContext == null && context != null) {
				geolocation.mContext = context.getApplicationContext();
				geolocation.mLocationManager = (LocationManager) geolocation.mContext.getSystemService(Context.LOCATION_SERVICE);
			}
		}
		return geolocation;
	}

	/**
	 * Passa a receber atualizacoes de cada provedor ligado (GPS e rede).
	 */
	public synchronized void requestUpdates() {
		if (mLocationManager == null || mRequesting) {
			return;
		}
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				if (mLocationManager.isProviderEnabled(provider)) {
					mLocationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this, Looper.getMainLooper());
					mRequesting = true;
				}
			} catch (SecurityException e) {
				// Sem permissao de localizacao
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				// Provedor inexistente no aparelho
				e.printStackTrace();
			}
		}
	}

	public synchronized void removeUpdates() {
		if (mLocationManager != null && mRequesting) {
			try {
				mLocationManager.removeUpdates(this);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		mRequesting = false;
	}

	public synchronized void addObserver(OnLocationObserver observer) {
		if (observer != null && !mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	/**
	 * Ultima localizacao recebida ou, antes da primeira, a ultima conhecida pelos provedores. Null
	 * quando nao ha nenhuma.
	 */
	public synchronized Localidade getLocalidade() {
		if (mLocation == null) {
			mLocation = getLastKnownLocation();
		}
		return toLocalidade(mLocation);
	}

	@Override
	public void onLocationChanged(Location location) {
		List<OnLocationObserver> observers;
		Localidade localidade;
		synchronized (this) {
			mLocation = location;
			localidade = toLocalidade(location);
			observers = new ArrayList<OnLocationObserver>(mObservers);
		}
		for (OnLocationObserver observer : observers) {
			observer.onLocationChanged(localidade);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * The newest fix among all providers, or null.
	 */
	private Location getLastKnownLocation() {
		if (mLocationManager == null) {
			return null;
		}
		Location best = null;
		for (String provider : mLocationManager.getProviders(true)) {
			try {
				Location location = mLocationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		return best;
	}

	private static Localidade toLocalidade(Location location) {
		if (location == null) {
			return null;
		}
		Localidade localidade = new Localidade();
		localidade.setLatitude(location.getLatitude());
		localidade.setLongitude(location.getLongitude());
		return localidade;
	}
}
