package br.com.pellelio.flexpag.models.singletons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import br.com.pellelio.flexpag.models.receivers.ConnectivityReceiver.OnConnectivityListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Guarda o ultimo estado da conexao informado pelos ConnectivityReceiver e o repassa aos
 * observadores quando ele muda.
 */
public class Connectivity implements OnConnectivityListener {

	private static Connectivity sInstance;

	private final List<OnConnectivityListener> mObservers = new ArrayList<OnConnectivityListener>();

	/**
	 * Ate que alguem informe o estado, a conexao e tida como presente.
	 */
	private boolean mIsConnected = true;

	private Connectivity() {
	}

	public static synchronized Connectivity getInstance() {
		if (sInstance == null) {
			sInstance = new Connectivity();
		}
		return sInstance;
	}

	/**
	 * Descarta o singleton; o proximo getInstance() comeca do zero.
	 */
	public static synchronized void cancel() {
		sInstance = null;
	}

	/**
	 * Consulta o ConnectivityManager: true se a rede ativa esta conectada.
	 */
	public static boolean hasConectivity(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isConnected() {
		return mIsConnected;
	}

	public void addObserver(OnConnectivityListener observer) {
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public void removeObserver(OnConnectivityListener observer) {
		mObservers.remove(observer);
	}

	@Override
	public void onConnectivityChanged(boolean isConnected) {
		boolean changed = mIsConnected != isConnected;
		mIsConnected = isConnected;

		if (changed) {
			// Copia, pois um observador pode se remover durante o aviso
			for (OnConnectivityListener observer : new ArrayList<OnConnectivityListener>(mObservers)) {
				observer.onConnectivityChanged(isConnected);
			}
		}
	}
}
