package br.com.pellelio.flexpag.models.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.pellelio.api.models.classes.CartaoCredito;

/**
 * Recebe o ACTION_HEADSET_PLUG e informa ao ouvinte se a leitora (plugue de fone) foi conectada
 * ou removida.
 */
public class HeadsetReceiver extends BroadcastReceiver {

	/**
	 * Interface para quem queira saber quando a leitora e plugada ou removida
	 */
	public interface OnHeadsetPlugged {
		public void onPlugged(boolean isPlugged);
	}

	/**
	 * Interface para quem recebe o cartao lido pela leitora
	 */
	public interface OnCardReaderListener {

		/**
		 * Executado com o cartao lido da tarja
		 */
		public void onSwipe(CartaoCredito cartao);

		/**
		 * Executado quando o usuario escolhe digitar os dados do cartao
		 */
		public void onManual();
	}

	private OnHeadsetPlugged mListener;

	public HeadsetReceiver(OnHeadsetPlugged listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mListener != null && Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
			// "state" is 1 when plugged and 0 when removed
			mListener.onPlugged(intent.getIntExtra("state", 0) == 1);
		}
	}
}
