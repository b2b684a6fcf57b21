/*
 * Tests the fee simulator opened from Assistência de vendas. simulator logs in, opens the
 * simulator and types the value in centavos. send taps Enviar and picks an entry of the sharing
 * dialog, 0 for SMS and 1 for e-mail, and mail returns the body of the e-mail intent. The tables
 * asserted are those maria's plan gives for R$100,00.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.pellelio.flexpag.App;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.assistencia_vendas.AssistenciaVendasMenuActivity;

/** The fee simulator; maria's plan: 12 instalments at 1.99% a month, DINERS 6. */
@RunWith(RobolectricTestRunner.class)
public class SimulatorTest {

	private static SimulatorActivity simulator(String valor) {
		final AssistenciaVendasMenuActivity assistencia = App.assistencia(App.login("maria", "123456"));
		App.click(assistencia, R.id.assistenciaVendas_button_simulador);
		final SimulatorActivity simulator = App.open(assistencia, SimulatorActivity.class);
		App.type(simulator, R.id.simulator_editText_value, valor);
		return simulator;
	}

	private static void send(SimulatorActivity simulator, int choice) {
		App.click(simulator, R.id.simulator_button_enviar);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(choice);
	}

	private static String mail(SimulatorActivity simulator) {
		send(simulator, 1);
		// The started intent carries the e-mail intent in EXTRA_INTENT, as a chooser does; that
		// inner intent's EXTRA_TEXT is the simulation table.
		return shadowOf(simulator).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void simulationIsSentBySms() {
		final SimulatorActivity simulator = simulator("10000");
		final int sent = Backend.server().log("sms").size();
		send(simulator, 0);
		final Dialog numbers = ShadowDialog.getLatestDialog();
		((EditText) numbers.findViewById(R.id.sms_editText_phone1)).setText("11988887777");
		numbers.findViewById(R.id.sms_button_send).performClick();
		Backend.await(() -> Backend.server().log("sms").size() > sent);
		// The log entry is a JSONObject, and its toString escapes line breaks, hence the \\n in
		// the expected text.
		final String sms = Backend.server().log("sms").get(sent).toString();
		// R$100,00 paid by the client in 12 instalments comes to R$113,89, or R$9,49 each; the
		// bracketed line is the instalment count selected.
		assertTrue(sms, sms.contains("[12x R$9,49 - Total: R$113,89]\\n11x R$10,25 - Total: R$112,78\\n"));
		assertTrue(sms, sms.contains("Parcela selecionada: 12x") && sms.contains("+5511988887777"));
	}

	/** A value under R$ 10,00 is too short to send; the store pays no interest; DINERS has 6 instalments. */
	@Test
	public void tableFollowsPayerAndBrand() {
		final SimulatorActivity simulator = simulator("950");
		App.click(simulator, R.id.simulator_button_enviar);
		assertEquals("Atenção\nInforme um valor para simular.\n", App.alert());
		App.type(simulator, R.id.simulator_editText_value, "10000");
		// With the store paying there is no interest: R$100,00 / 12 = R$8,33 each, R$100,00 in
		// all.
		App.click(simulator, R.id.simulator_radioButton_store);
		assertTrue(mail(simulator).contains("[12x R$8,33 - Total: R$100,00]"));
		((Spinner) simulator.findViewById(R.id.simulator_spinner_cartoes)).setSelection(4);
		App.click(simulator, R.id.simulator_radioButton_client);
		assertTrue(mail(simulator).contains("R$100,00\n\n[6x R$17,89 - Total: R$107,34]\n5x"));
	}
}
