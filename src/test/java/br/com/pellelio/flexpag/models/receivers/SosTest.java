/*
 * Checks the SOS alarm end to end in one test. It clears the shared Geolocation singleton and logs
 * in. It saves three SOS numbers, one of them repeated, on the Gerais tab, then toggles the alarm
 * from the main menu's item 7. It fires the scheduled PendingIntent by hand: first with no
 * location fix, then with a GPS fix. The SMS log kept by Backend.server() is read before and after
 * each firing.
 */
package br.com.pellelio.flexpag.models.receivers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import br.com.pellelio.flexpag.App;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.TabFlexActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.Activity_TabGerais;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.ConfigurationsTest;
import br.com.pellelio.flexpag.models.geolocation.Geolocation;

/** SOS: numbers set in Configurações, Gerais; the main menu's item 7 turns the alarm on and off. */
@RunWith(RobolectricTestRunner.class)
public class SosTest {

	/** The alarm goes off as AlarmManager would fire it. */
	private static void alarm(AlarmManager alarms) throws PendingIntent.CanceledException {
		// Takes the first scheduled alarm, so it throws IndexOutOfBoundsException if none is
		// scheduled. Idling the main looper lets the broadcast's work run before the caller checks
		// the log.
		shadowOf(alarms).getScheduledAlarms().get(0).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A number repeated in a later field is dropped; without a location fix nothing is sent. */
	@Test
	public void alarmSendsTheLocationToTheSosNumbers() throws Exception {
		// The locator is shared by the JVM's tests: this test's phone has its own
		ReflectionHelpers.setStaticField(Geolocation.class, "sInstance", null);
		final TabFlexActivity menu = App.login("maria", "123456");
		final ActivityController<Activity_TabGerais> tab = ConfigurationsTest.tab(menu, "Gerais", Activity_TabGerais.class);
		App.click(tab.get(), R.id.tabGerais_button_printConfiguracaoSosSms);
		// The latest dialog is the number form opened by the button just tapped.
		final Dialog numbers = ShadowDialog.getLatestDialog();
		((EditText) numbers.findViewById(R.id.sms_editText_phone1)).setText("11988887777");
		((EditText) numbers.findViewById(R.id.sms_editText_phone2)).setText("11988887777");
		((EditText) numbers.findViewById(R.id.sms_editText_phone3)).setText("11977776666");
		numbers.findViewById(R.id.sms_button_send).performClick();
		tab.pause();

		final AlarmManager alarms = menu.getSystemService(AlarmManager.class);
		// Idling after the tap lets the alarm actually be scheduled before AlarmManager is
		// inspected.
		shadowOf(menu).clickMenuItem(7);
		shadowOf(Looper.getMainLooper()).idle();
		final int sent = Backend.server().log("sms").size();
		alarm(alarms);
		// An unchanged count proves that a firing without a fix sends nothing.
		assertEquals(sent, Backend.server().log("sms").size());

		final Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-23.5505);
		fix.setLongitude(-46.6333);
		shadowOf(menu.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The same alarm is still scheduled after the first firing, so get(0) fires it again.
		alarm(alarms);
		Backend.await(() -> Backend.server().log("sms").size() > sent);
		final String sms = Backend.server().log("sms").get(sent).toString();
		// The message must carry the fix as "q=-23.5505,-46.6333&z=18" and the logical number
		// 10010001. The recipient list must hold 11988887777 once, both numbers prefixed with +55.
		assertTrue(sms, sms.contains("q=-23.5505,-46.6333&z=18 Maquineta de número lógico: 10010001")
				&& sms.contains("[\"+5511988887777\",\"+5511977776666\"]"));

		shadowOf(menu).clickMenuItem(7);
		// The second tap on item 7 cancels the alarm, leaving nothing scheduled.
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}
}
