/*
 * Drives the transfer screen and the profile screen through Robolectric against the seeded
 * Backend. A transfer goes through four steps. transfers() opens TransactionsActivity and taps its
 * transfers button. fill() types the form and confirms, and request() waits for the token dialog.
 * finish() types a token and returns the alert the screen shows. The token comes from
 * Backend.transferToken, keyed by the protocol read off the screen before requesting. The profile
 * tests open PerfilActivity from the main menu and drive its send and plan-change dialogs. Each
 * test ends with a Backend restart.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.TransactionsTest.onDialog;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.flexpag.App;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.TransactionsActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.TransactionsTest;

/** The balance transfer and the profile. */
@RunWith(RobolectricTestRunner.class)
public class TransfersAndProfileTest {

	/** The seeded backend again: the transfers and the one plan change stay out of other tests. */
	@After
	public void reset() {
		Backend.stop();
		Backend.start();
	}

	/**
	 * The cast means any view that is not a TextView throws ClassCastException; EditText fields
	 * work because EditText extends TextView.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Goes through the transactions menu as a user would, then returns the TransfersActivity that
	 * the tap started from it.
	 */
	private static TransfersActivity transfers() {
		final TransactionsActivity menu = TransactionsTest.menu();
		App.click(menu, R.id.transfers_button_transfers);
		return App.open(menu, TransfersActivity.class);
	}

	/**
	 * Only the establishment number varies: every call sends the amount 150 with transfer password
	 * 1234 and taps confirm.
	 */
	private static void fill(TransfersActivity screen, String numero) {
		App.type(screen, R.id.transferencia_editText_numero_estabelecimento, numero);
		App.type(screen, R.id.transferencia_editText_valor, "150");
		App.type(screen, R.id.transferencia_editText_senha_transferencia, "1234");
		App.click(screen, R.id.transferencia_button_confirmar);
	}

	/** Requests a transfer to establishment 1000, up to the token dialog. */
	private static void request(TransfersActivity screen) {
		// Establishment 1000 is another merchant, not the logged-in user's own 1001. The request
		// is answered asynchronously, so the recipient's view in the dialog appearing is what
		// marks the reply.
		fill(screen, "1000");
		Backend.await(() -> onDialog(R.id.transfer_favorecido) != null);
	}

	private static String finish(String token) {
		((TextView) onDialog(R.id.transfer_editText_token)).setText(token);
		onDialog(R.id.transfer_button_transferir).performClick();
		// The alert is polled for both null and empty, so this returns only once the screen has
		// shown the outcome text.
		Backend.await(() -> App.alert() != null && !App.alert().isEmpty());
		return App.alert();
	}

	@Test
	public void transfer() {
		final TransfersActivity screen = transfers();
		// The protocol must be read before the request: Backend.transferToken looks the valid
		// token up by this number.
		final String protocolo = text(screen.findViewById(R.id.transferencia_textView_protocolo));
		request(screen);
		assertEquals("Consultoria João", text(onDialog(R.id.transfer_favorecido)));
		assertTrue(finish(Backend.transferToken(protocolo)).contains("realizada com sucesso"));
	}

	/** The user leaves for the SMS with the token and comes back: the transfer still goes through. */
	@Test
	public void transferAfterLeavingForTheToken() {
		final TransfersActivity screen = transfers();
		final String protocolo = text(screen.findViewById(R.id.transferencia_textView_protocolo));
		request(screen);
		// Pausing and resuming the activity with the dialog open simulates leaving the app; the
		// same protocol's token must still be accepted afterwards.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
		assertTrue(finish(Backend.transferToken(protocolo)).contains("realizada com sucesso"));
	}

	/** Own establishment refused before any request; cancel and expiry reset the form; a wrong token is told. */
	@Test
	public void transferChecks() {
		final TransfersActivity screen = transfers();
		// 1001 is the user's own establishment (the profile SMS carries it). There is no await
		// before the assertion, so the refusal is shown locally, without a server round trip.
		fill(screen, "1001");
		assertTrue(App.alert().contains("Preencha os campos corretamente"));
		request(screen);
		onDialog(R.id.transfer_button_cancelar).performClick();
		// An empty value field is the sign that cancelling reset the form.
		assertEquals("", text(screen.findViewById(R.id.transferencia_editText_valor)));
		request(screen);
		// Advancing the main looper by ten minutes is enough to fire the token's expiry, which
		// shows the alert and clears the form as cancel does.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertTrue(App.alert().contains("expirou"));
		assertEquals("", text(screen.findViewById(R.id.transferencia_editText_valor)));
		request(screen);
		// "000000" is not the token the backend issued for this protocol, so the transfer is
		// rejected with the message checked here.
		assertTrue(finish("000000").contains("Token invalido"));
	}

	private static PerfilActivity profile() {
		return TransactionsTest.fromMainMenu(R.id.tabFlex_button_perfil, PerfilActivity.class);
	}

	@Test
	public void profileShownAndSentBySms() {
		final PerfilActivity screen = profile();
		assertEquals("Maria Souza", text(screen.findViewById(R.id.perfil_textView_nome)));
		assertEquals("FLEXPAG Pro", text(screen.findViewById(R.id.perfil_textView_nomePlano)));
		// The SMS log size is taken first, so index sent is exactly the message this tap produces.
		final int sent = Backend.server().log("sms").size();
		App.click(screen, R.id.perfil_button_enviar);
		// Item 1 of the send chooser is SMS; item 0 is the printer, as PrinterServiceTest uses it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((TextView) onDialog(R.id.sms_editText_phone1)).setText("11987654321");
		onDialog(R.id.sms_button_send).performClick();
		Backend.await(() -> Backend.server().log("sms").size() > sent);
		assertTrue(Backend.server().log("sms").get(sent).optString("mensagem").contains("ESTABELECIMENTO: 1001"));
	}

	/** A wrong password changes nothing; the right one changes the plan once and reloads the user. */
	@Test
	public void planChangeBehindPassword() {
		final PerfilActivity screen = profile();
		// 654321 differs from the login password 123456. The toast is checked with no await, so
		// the wrong password is rejected locally.
		changePlan(screen, "654321");
		assertEquals("Senha incorreta.", ShadowToast.getTextOfLatestToast());
		changePlan(screen, "123456");
		// The change is asynchronous; the FlexUser singleton is polled until the reloaded user
		// carries the new plan.
		Backend.await(() -> "FLEXPAG Free".equals(FlexUser.getInstance().getPlano().getNome()));
		// A hidden button means the plan can be changed only once from this screen.
		assertEquals(View.GONE, screen.findViewById(R.id.perfil_button_troca_plano).getVisibility());
	}

	private static void changePlan(PerfilActivity screen, String senha) {
		// Picks the first plan in the list, then taps through the attention dialog to reach the
		// password dialog.
		App.click(screen, R.id.perfil_button_troca_plano);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		onDialog(R.id.atencao_button_voltar).performClick();
		((TextView) onDialog(R.id.password_editText_password)).setText(senha);
		onDialog(R.id.password_button_ok).performClick();
	}
}
