package br.com.pellelio.flexpag.models.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.pellelio.flexpag.models.singletons.Connectivity;

/**
 * Recebe o CONNECTIVITY_ACTION e informa ao ouvinte se ha conexao com a rede.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	/**
	 * Interface para quem queira saber quando a conexao cai ou volta.
	 */
	public interface OnConnectivityListener {
		public void onConnectivityChanged(boolean isConnected);
	}

	private OnConnectivityListener mListener;

	public void setOnConnectivityStatusListener(OnConnectivityListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mListener != null) {
			mListener.onConnectivityChanged(Connectivity.hasConectivity(context));
		}
	}
}
