/*
 * Reads the "sos" and "sos_configurado" flags from the private "MySharedPreferences" file on any
 * broadcast it receives, which its logs call boot. Only when both flags are true does it schedule
 * an inexact repeating RTC_WAKEUP alarm that broadcasts to SosSmsReceiver, first about 30 seconds
 * from now and then about every REPEAT_TIME.
 */
package br.com.pellelio.flexpag.models.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

public class BootSosSmsReceiver extends BroadcastReceiver {

	private AlarmManager mAlarmManager;
	private SharedPreferences mSharedPreferences;
	/**
	 * 1000 * 30 = 30,000 ms; as an inexact repeat, the system may shift or batch the deliveries.
	 */
	private static final long REPEAT_TIME = 1000 * 30;
	public final static int ID_DROADCAST_SOS_SMS = 6000;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("SOSSMS", "action is: " + "boot");
		Log.i("SOSSMS", "BootSosSmsReceiver\n");

		mSharedPreferences = context.getSharedPreferences("MySharedPreferences", Context.MODE_PRIVATE);
		Log.i("SOSSMS", " KEy_SOS " + mSharedPreferences.getBoolean("sos", false) + "\n");
		Log.i("SOSSMS", " KEy_SOS Configurado " + mSharedPreferences.getBoolean("sos_configurado", false) + "\n");

		if (mSharedPreferences.getBoolean("sos", false) && mSharedPreferences.getBoolean("sos_configurado", false)) {
			Intent it = new Intent(context, SosSmsReceiver.class);
			// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request code and
			// intent, so an alarm set with the old one stops firing and only this schedule stays.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ID_DROADCAST_SOS_SMS, it, PendingIntent.FLAG_CANCEL_CURRENT);
			mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.SECOND, 30);

			int alarmType = AlarmManager.RTC_WAKEUP;
			mAlarmManager.setInexactRepeating(alarmType, cal.getTimeInMillis(), REPEAT_TIME, pendingIntent);

			Log.i("SOSSMS", "BootSosSmsReceiver Agendou alguma coisa ...");
		}
	}

}
