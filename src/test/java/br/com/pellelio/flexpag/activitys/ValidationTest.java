/*
 * Starts the app with no stored terminal, so the last shown activity is ValidationActivity, and
 * tests its screen. The activation request is always refused here, and nothing is stored. Empty
 * fields and a bad phone are refused locally. The reader test reads a swipe that comes from a
 * system property once a headset plug broadcast arrives. The options menu opens the
 * pre-registration page through a chooser.
 */
package br.com.pellelio.flexpag.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import br.com.pellelio.flexpag.App;
import br.com.pellelio.flexpag.AppStart;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.dao.DAOFlexUser;
import br.com.pellelio.flexpag.models.singletons.CardReader;

/** Activation (the licence, always refused here), the reader test and the pre-registration page. */
@RunWith(RobolectricTestRunner.class)
public class ValidationTest {

	@After
	public void tearDown() {
		// The swipe is taken from this property, so clearing it keeps a later test from reading a
		// card.
		System.clearProperty("unimag.card");
	}

	private static ValidationActivity activation() {
		Backend.start();
		App.phone();
		final List<android.app.Activity> shown = AppStart.run(App.launchIntent(), false);
		// The last activity shown is the screen the entry activity routed to, which is activation
		// because no terminal is stored.
		return (ValidationActivity) shown.get(shown.size() - 1);
	}

	private static void fill(ValidationActivity screen, String phone) {
		App.type(screen, R.id.validation_editText_establishment, "1001");
		App.type(screen, R.id.validation_editText_logic, "10010001");
		App.type(screen, R.id.validation_editText_phone, phone);
		App.click(screen, R.id.validation_button_send);
	}

	@Test
	public void licenceIsRefusedAndShown() {
		final ValidationActivity screen = activation();
		fill(screen, "11999990000");
		Backend.await(() -> App.alert() != null && App.alert().contains("Maquineta nao ativada"));
		// A refused licence starts no next screen, and no seller is stored.
		assertNull(shadowOf(screen).getNextStartedActivity());
		final List<?> stored = DAOFactory.getInstance(screen).getFactory(DAOFactory.DAO_SELLER).getAllFrom(DAOFlexUser.TABLE_NAME);
		assertTrue(stored == null || stored.isEmpty());
	}

	/** Empty fields and a bad phone stop before the request (no wait dialog follows the alert). */
	@Test
	public void fieldChecksStopBeforeTheRequest() {
		final ValidationActivity screen = activation();
		App.click(screen, R.id.validation_button_send);
		assertEquals("Atenção\nPreencha os campos corretamente.\n", App.alert());
		// Dismissing the first alert makes the next one the latest dialog, so the second check
		// reads a new alert.
		ShadowDialog.getLatestDialog().dismiss();
		// This phone differs from the one used in licenceIsRefusedAndShown only in its third
		// digit, and is still refused before any request.
		fill(screen, "11099990000");
		assertEquals("Atenção\nPreencha os campos corretamente.\n", App.alert());
	}

	@Test
	public void readerTestShowsTheSwipedCard() {
		// The reader singleton is cleared so that no reader from an earlier test counts as plugged
		// in.
		CardReader.clear();
		final ValidationActivity screen = activation();
		App.click(screen, R.id.validation_button_preCadastro);
		// With no headset plugged in, the button only asks for the reader.
		assertEquals("Atenção\nInsira o leitor de cartão no celular.\n", App.alert());

		((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		System.setProperty("unimag.card", "%B4111111111111111^SILVA/JOAO^2512101?;4111111111111111=2512101?");
		// Plug state 1 reports the headset as inserted. Idling the main looper delivers the
		// broadcast before the button is pressed.
		screen.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		shadowOf(Looper.getMainLooper()).idle();
		App.click(screen, R.id.validation_button_preCadastro);
		Backend.await(() -> App.alert() != null && App.alert().contains("Deseja testá-lo?"));
		// Confirming the test makes the app read the swipe, and the result alert appears
		// asynchronously.
		ShadowDialog.getLatestDialog().findViewById(R.id.atencao_button_voltar).performClick();
		Backend.await(() -> App.alert() != null && App.alert().startsWith("Parabéns"));
		// The alert shows the card number, the expiry month/year and the holder's name in
		// first-last order, all taken from the swipe.
		assertEquals("Parabéns\nLeitura feita. Cartão: 4111111111111111\nValidade: 12/25\nTitular: JOAO SILVA\n", App.alert());
	}

	@Test
	public void menuOpensPreRegistrationInTheBrowser() {
		final ValidationActivity screen = activation();
		// The options menu sends the page through a chooser, so the view intent is read from
		// EXTRA_INTENT.
		shadowOf(screen).clickMenuItem(R.id.testeCompatibilidade);
		final Intent chooser = shadowOf(screen).getNextStartedActivity();
		final Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.vendor.example/registration.php", view.getDataString());
	}
}
