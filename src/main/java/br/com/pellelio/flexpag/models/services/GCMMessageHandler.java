/*
 * Each intent arrives on the IntentService worker thread, one at a time. A push is stored and
 * shown only when its extras carry a "mensagem" text. It is first turned into a GCMMessage: the
 * title falls back to the app label, the sender falls back to QUEM_PADRAO, and the time is the
 * moment of handling. The message is then inserted through the DAO before the notification is
 * posted. Whatever happens, the finally block hands the intent back to GCMBroadcastReceiver.
 */
package br.com.pellelio.flexpag.models.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import br.com.pellelio.api.models.classes.GCMMessage;
import br.com.pellelio.flexpag.GCMBroadcastReceiver;
import br.com.pellelio.flexpag.models.dao.DAO;
import br.com.pellelio.flexpag.models.dao.DAOFactory;

import java.util.Calendar;

/**
 * Trata cada push entregue pelo GCMBroadcastReceiver: guarda a mensagem no historico (DAOGCM) e
 * avisa o usuario com uma notificacao.
 */
public class GCMMessageHandler extends IntentService {

	/**
	 * Every push is posted under this one notification id, so a new push replaces the one still
	 * shown instead of stacking.
	 */
	public static final int ID = 2532013;

	private static final String KEY_TITULO = "titulo";
	private static final String KEY_MENSAGEM = "mensagem";
	private static final String KEY_QUEM = "quem";
	/**
	 * Same sender text DAOGCM gives rows stored without one.
	 */
	private static final String QUEM_PADRAO = "Equipe FLEXPAG";

	public GCMMessageHandler() {
		super("GCMMessageHandler");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Bundle extras = intent != null ? intent.getExtras() : null;
			// Pushes without a text (e.g. GCM control messages) are only released.
			if (extras != null && extras.getString(KEY_MENSAGEM) != null) {
				GCMMessage message = new GCMMessage();
				// A missing or blank "titulo" becomes the app's label, so the notification never
				// has an empty title.
				message.setTitulo(valueOr(extras.getString(KEY_TITULO), getApplicationInfo().loadLabel(getPackageManager()).toString()));
				message.setMensagem(extras.getString(KEY_MENSAGEM));
				message.setQuem(valueOr(extras.getString(KEY_QUEM), QUEM_PADRAO));
				message.setData(Calendar.getInstance());

				@SuppressWarnings("unchecked")
				DAO<GCMMessage> dao = (DAO<GCMMessage>) DAOFactory.getInstance(this).getFactory(DAOFactory.DAO_GCM);
				dao.insertInto(message);

				notify(message);
			}
		} finally {
			// This is in finally so the receiver's completion call is reached for ignored pushes
			// and also when the DAO insert or the notification throws.
			GCMBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	private void notify(GCMMessage message) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}

		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
		notification.setWhen(message.getData().getTimeInMillis());
		int icon = getApplicationInfo().icon;
		// An app with no icon reports 0, which is not a usable resource, so a system drawable is
		// used instead.
		notification.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat);
		notification.setTicker(message.getTitulo());
		notification.setContentTitle(message.getTitulo());
		notification.setContentText(message.getMensagem());
		notification.setStyle(new NotificationCompat.BigTextStyle().bigText(message.getMensagem()));
		notification.setAutoCancel(true);
		if (launch != null) {
			// With request code 0 and FLAG_UPDATE_CURRENT, every notification reuses the same
			// PendingIntent. When the package has no launch intent, tapping only dismisses the
			// notification, because auto-cancel is set.
			notification.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT));
		}

		manager.notify(ID, notification.build());
	}

	private static String valueOr(String value, String other) {
		// Blank text counts as missing, but non-blank text is returned untrimmed. For example, "
		// " gives other, while " A " stays " A ".
		return value != null && value.trim().length() > 0 ? value : other;
	}
}
