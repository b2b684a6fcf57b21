/*
 * Drives one external payment request under Robolectric, from the calling app's intent to the
 * answer it gets back. A connected pinpad and a stored terminal are prepared first. The intent is
 * resolved to the app's entry activity, which opens login and starts a service that creates a
 * transaction group. The test logs in, goes through the menu and the chip screen, and reaches a
 * successful sale. It then walks back from the receipt with relay until login finishes with
 * RESULT_OK and an answer intent.
 */
package br.com.pellelio.flexpag.activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.pellelio.api.models.classes.VendaChipSenha;
import br.com.pellelio.api.models.utils.PreferenceUtil;
import br.com.pellelio.flexpag.*;
import br.com.pellelio.flexpag.activitys.menu.tabs.TabFlexActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.*;
import br.com.pellelio.flexpag.models.services.TransacaoGroupService;
import stone.providers.BluetoothConnectionProvider;
import stone.utils.GlobalInformations;
import stone.utils.PinpadObject;

/** A payment another app asks for (action br.com.pellelio.flexpag.Payment), answered with its approval. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRequestTest {

	/** The result an activity set reaches the one that started it for a result. */
	private static void relay(Activity from, Activity to) {
		// receiveResult hands the result that from set back to to, together with the intent that
		// started from, so each hop delivers one screen's result to the screen below it.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void chipPaymentIsAnsweredWithItsApproval() {
		// The stored terminal makes the entry activity route to login rather than activation, as
		// StartTest checks.
		Backend.start();
		App.phone();
		Backend.storeTerminal();
		// The pinpad was connected earlier in this run of the app
		PinpadTest.bluetooth();
		// The connection runs asynchronously, so the next line polls until the library reports a
		// connected pinpad.
		new BluetoothConnectionProvider(App.context(), new PinpadObject("D200 01", "00:11:22:33:44:55", false)).execute();
		Backend.await(GlobalInformations::isConnectedToPinpad);

		final Bundle card = new Bundle();
		// The value is sent as text with a dot. "25.5" is shown on the chip screen as "R$25,50".
		card.putString("extra_valor", "25.5");
		card.putString("extra_compesa", "11,12");
		final Intent request = new Intent("br.com.pellelio.flexpag.Payment").putExtra("extra_cartaoCredito", card);
		// The action is resolved to the activity that declares it, and its class is set explicitly
		// so AppStart.run starts that component.
		final ActivityInfo splash = App.context().getPackageManager().resolveActivity(request, 0).activityInfo;
		final List<Activity> shown = AppStart.run(request.setClassName(splash.packageName, splash.name), false);
		final LoginActivity login = (LoginActivity) shown.get(1);
		// The forward-result flag lets login answer the calling app directly, so the entry
		// activity does not have to relay the result.
		assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		// Robolectric does not run a started service by itself, so the service that the entry
		// activity started is built and given a start command here.
		Robolectric.buildService(TransacaoGroupService.class, shadowOf(shown.get(0)).getNextStartedService()).create().startCommand(0, 1);
		// The group id is created asynchronously, so the wait only ends once the preference holds
		// a positive id.
		Backend.await(() -> (Long) PreferenceUtil.get(login, "transacao-group-id", 0L) > 0);
		final long group = (Long) PreferenceUtil.get(login, "transacao-group-id", 0L);

		App.type(login, R.id.login_editText_login, "maria");
		App.type(login, R.id.login_editText_password, "123456");
		App.click(login, R.id.login_button_entrar);
		final TabFlexActivity menu = App.open(login, TabFlexActivity.class);
		// While an external request is being served, the menu hides the cash-sale button.
		assertEquals(View.GONE, menu.findViewById(R.id.tabFlex_button_vendaDinheiro).getVisibility());
		App.click(menu, R.id.tabFlex_button_d200);
		final MainActivity screen = App.open(menu, MainActivity.class);
		App.click(screen, R.id.buttonSitefPagamentoCredito);
		assertEquals("R$25,50", ((TextView) screen.findViewById(R.id.paycard3_editText_value)).getText().toString());
		App.click(screen, R.id.d200_button_continue);
		final SuccessPaymentActivity success = App.open(screen, SuccessPaymentActivity.class);
		final VendaChipSenha venda = (VendaChipSenha) success.getIntent().getSerializableExtra("extra_venda");
		assertEquals("11,12", venda.getCompesa());
		// The sale's initiator key is "<group>-" followed by more text, which ties the sale to the
		// group read above.
		assertTrue(venda.getInitiatorTransactionKey().startsWith(group + "-"));

		// Three seconds of main-looper time let the success screen's delayed step run before the
		// receipt screen is expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		final ConfirmationActivity receipt = App.open(success, ConfirmationActivity.class);
		receipt.onBackPressed();
		// The hops run from the innermost screen outwards, and the login result is checked only
		// after the last one.
		relay(receipt, success);
		relay(success, screen);
		relay(screen, menu);
		relay(menu, login);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		final Intent answer = shadowOf(login).getResultIntent();
		assertEquals("br.com.pellelio.flexpag.Payment", answer.getAction());
		assertTrue(answer.getBooleanExtra("extra_aprovacao", false));
		assertEquals(venda.getComprovante().getCodigoAutorizacao(), answer.getStringExtra("extra_codigoAutorizacao"));
		assertFalse(answer.getStringExtra("extra_hora").isEmpty());
	}
}
