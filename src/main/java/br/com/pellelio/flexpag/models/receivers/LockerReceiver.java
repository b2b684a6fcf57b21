/*
 * Posts or removes a persistent notification in answer to two custom broadcast actions.
 * ACTION_LOCK shows an ongoing notification under ID whose tap reopens this app's task, and
 * ACTION_UNLOCK cancels it. The NotificationManager is fetched lazily into a field, reused while
 * set, and dropped after an unlock. Broadcasts without an action are ignored.
 */
package br.com.pellelio.flexpag.models.receivers;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.utils.UtilString;

import java.util.List;

public class LockerReceiver extends BroadcastReceiver {

	public static final String ACTION_LOCK = "br.com.pellelio.flexpag.receivers.LockerReceiver.LOCK";
	public static final String ACTION_UNLOCK = "br.com.pellelio.flexpag.receivers.LockerReceiver.UNLOCK";
	public static final int ID = 2532012;

	private NotificationManager mManager;

	@Override
	public void onReceive(Context context, Intent data) {
		String action = data.getAction();

		if (action != null) {

			if (mManager == null) {
				mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			}

			if (action.equals(ACTION_LOCK)) {

				if (mManager != null) {

					final Context ctx = context;

					int icon = R.drawable.ic_cadeado_gold;
					CharSequence tickerText = UtilString.getText(ctx, R.string.text_welcome);
					long when = System.currentTimeMillis();
					String contentTitle = UtilString.getText(ctx, R.string.app_name);
					String contentText = UtilString.getText(ctx, R.string.text_cellular_safe);

					NotificationCompat.Builder notification = new NotificationCompat.Builder(ctx);
					notification.setWhen(when);
					notification.setSmallIcon(icon);
					notification.setTicker(tickerText);
					notification.setContentTitle(contentTitle);
					notification.setContentText(contentText);
					notification.setContentIntent(getPendingIntent(ctx));
					// Ongoing, so the user cannot swipe it away; only the UNLOCK branch removes
					// it.
					notification.setOngoing(true);

					// Posting again under the same ID replaces the notification instead of adding
					// a second one, and cancel(ID) below relies on this shared id.
					mManager.notify(ID, notification.getNotification());

				}

			} else if (action.equals(ACTION_UNLOCK)) {

				if (mManager != null) {
					mManager.cancel(ID);
					mManager = null;
				}

			}

		}

	}

	/**
	 * Builds the tap action from up to 1024 recent tasks, using the base intent of a task whose
	 * component belongs to this package; with no match it falls back to an empty Intent.
	 */
	private PendingIntent getPendingIntent(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		Intent intent = new Intent();
		String packageName = context.getPackageName();
		List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(1024, 0);

		if (!recentTasks.isEmpty()) {
			int n = recentTasks.size();

			for (int i = 0; i < n; i++) {
				ActivityManager.RecentTaskInfo task = recentTasks.get(i);

				// The loop has no break, so when several tasks match, the last one in list order
				// wins.
				if (task.baseIntent.getComponent().getPackageName().equals(packageName)) {
					/*
					 * Obter o Intent da tarefa é a metade do trabalho.
					 * Atualizamos seu sinalizador para que ao recuperar, ele
					 * continue a partir de onde foi mantido em execução.
					 */
					intent = task.baseIntent;
					// setFlags replaces every flag of the base intent with just NEW_TASK, which an
					// activity start from a non-activity context needs.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
			}
		}

		return PendingIntent.getActivity(context, 0, intent, 0);
	}

}
