/*
 * Drives the login screen as a user would, through the App helpers that type, click and wait for
 * the next activity, against the replacement backend. Each alert is read from the latest dialog
 * and dismissed, so the next wait matches only a newer alert.
 */
package br.com.pellelio.flexpag.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.flexpag.App;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.TabFlexActivity;

/** Login: password checks, the menu, sign-out when the menu closes, and the forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Only the password is typed; the login typed earlier stays in its field.
	 */
	private static void enter(LoginActivity screen, String senha) {
		App.type(screen, R.id.login_editText_password, senha);
		App.click(screen, R.id.login_button_entrar);
	}

	/**
	 * Waits, within Backend.await's 20-second limit, for an alert containing text. It then
	 * dismisses the alert so a later wait cannot match it again, and returns its title and
	 * message.
	 */
	private static String awaitAlert(String text) {
		Backend.await(() -> App.alert() != null && App.alert().contains(text));
		final String alert = App.alert();
		ShadowDialog.getLatestDialog().dismiss();
		return alert;
	}

	@Test
	public void signsInAndOutWhenTheMenuCloses() {
		final LoginActivity screen = App.loginScreen();
		App.type(screen, R.id.login_editText_login, "maria");
		// An empty password must be refused by the field check.
		enter(screen, "");
		awaitAlert("Preencha os campos corretamente");
		enter(screen, "000000");
		awaitAlert("Login ou senha invalidos");
		enter(screen, "123456");
		final TabFlexActivity menu = App.open(screen, TabFlexActivity.class);

		App.click(menu, R.id.menu_button_sairExitQuit);
		// Closing the menu finishes it. Handing the login screen the menu's cancelled result, as
		// Android would, must end the session.
		assertTrue(menu.isFinishing());
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// Requests run in order: the next one, with the same token, finds the session ended
		assertEquals("Novo login necessario", Backend.send(RequestType.RAMO_ATIVIDADE_LIST, null).error.getMessage());
	}

	/** Recovery gives a new password, which is a first access: a new password is asked before the menu. */
	@Test
	public void forgottenPasswordLeadsToFirstAccess() {
		final LoginActivity screen = App.loginScreen();
		App.type(screen, R.id.login_editText_login, "maria");
		App.click(screen, R.id.login_button_esqueciSenha);
		// Presses the recovery dialog's button; the new password then arrives in an alert.
		ShadowDialog.getLatestDialog().findViewById(R.id.atencao_button_voltar).performClick();
		final String alert = awaitAlert("Sua nova senha é: ");
		// The password is the text after ': ', trimmed of the newline that alert() appends.
		enter(screen, alert.substring(alert.indexOf(": ") + 2).trim());
		Backend.await(() -> screen.findViewById(R.id.login_linearLayout_novaSenha).getVisibility() == View.VISIBLE);
		// A first access keeps the user on this screen, so no activity may have started yet.
		assertTrue(shadowOf(screen).getNextStartedActivity() == null);

		App.type(screen, R.id.login_editText_novaSenha, "123456");
		// A confirmation that differs from the new password must be refused.
		App.type(screen, R.id.login_editText_confirmarSenha, "654321");
		App.click(screen, R.id.login_button_alterarSenha);
		awaitAlert("Os dados não conferem");
		App.type(screen, R.id.login_editText_confirmarSenha, "123456");
		App.click(screen, R.id.login_button_alterarSenha);
		App.open(screen, TabFlexActivity.class);
		// A fresh sign-in request with the new password proves that the change was stored.
		assertEquals(null, Backend.send(RequestType.SIGNIN, Backend.terminalUser("maria", "123456")).error);
	}
}
