/*
 * Starts the app from its launch intent and checks where the entry activity routes: to
 * ValidationActivity when no terminal is stored, and to LoginActivity when one is. The third test
 * builds SplashActivity directly with the SOS preferences set. It then checks the ongoing lock
 * notification and the alarm that targets SosSmsReceiver. Finally it closes ValidationActivity and
 * checks that the notification is removed.
 */
package br.com.pellelio.flexpag.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import br.com.pellelio.flexpag.AppStart;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.receivers.LockerReceiver;
import br.com.pellelio.flexpag.models.receivers.SosSmsReceiver;

/** The start opens the launcher and routes by the stored terminal. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		// A fresh backend runs for each test, and a terminal exists only where a test stores one.
		Backend.start();
	}

	private static List<Activity> start() {
		final Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager, as the launcher would use it. The
		// first shown activity is the entry screen and the second is where it routes.
		return AppStart.run(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), false);
	}

	@Test
	public void withoutTerminalGoesToActivation() {
		final List<Activity> shown = start();
		assertEquals(SplashActivity.class, shown.get(0).getClass());
		assertEquals(ValidationActivity.class, shown.get(1).getClass());
	}

	@Test
	public void withTerminalGoesToLogin() {
		Backend.storeTerminal();
		final List<Activity> shown = start();
		assertEquals(SplashActivity.class, shown.get(0).getClass());
		assertEquals(LoginActivity.class, shown.get(1).getClass());
	}

	/** The start locks the phone (ongoing notice) and schedules the SOS alarm; closing activation unlocks. */
	@Test
	public void startLocksAndSchedulesSos() {
		final Context context = RuntimeEnvironment.getApplication();
		// Both SOS flags are set so that the start schedules the alarm checked below.
		context.getSharedPreferences("MySharedPreferences", 0).edit().putBoolean("sos", true).putBoolean("sos_configurado", true).commit();
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Three seconds of main-looper time let the entry activity's delayed work post the
		// notification and the alarm.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		final NotificationManager notices = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The lock counts only if its notification carries the ongoing-event flag, which the user
		// cannot swipe away.
		assertTrue((shadowOf(notices).getNotification(LockerReceiver.ID).flags & Notification.FLAG_ONGOING_EVENT) != 0);
		final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The next scheduled alarm's PendingIntent must target SosSmsReceiver.
		assertEquals(SosSmsReceiver.class.getName(), shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation)
				.getSavedIntent().getComponent().getClassName());

		// ValidationActivity is built from the intent SplashActivity started, so it sees the same
		// extras.
		final ActivityController<ValidationActivity> activation = Robolectric.buildActivity(ValidationActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup();
		activation.get().findViewById(R.id.validation_button_close).performClick();
		// Pausing after the close, then idling the looper, is what removes the lock notification
		// here.
		activation.pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(notices).getNotification(LockerReceiver.ID));
	}
}
