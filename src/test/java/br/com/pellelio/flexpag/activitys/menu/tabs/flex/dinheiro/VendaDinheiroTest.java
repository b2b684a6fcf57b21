/*
 * Drives a cash sale through Robolectric, starting from the logged-in menu. sale opens the cash
 * screen, item adds a product at quantity 2, pay fills the discount and the amount received and
 * returns the alert that follows, and text reads any TextView. Amounts are typed in centavos, so
 * "350" is R$3,50. Each input helper calls dismiss first, so an alert left by an earlier step is
 * closed before new input. The continue pressed inside pay leads to a screen showing the change,
 * and a second continue there opens the receipt; the first test goes that far and the second stops
 * short of it.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.dinheiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.flexpag.App;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.PrinterActivity;
import br.com.pellelio.flexpag.models.views.SmsDialog;

/** The cash sale from the main menu to its receipt. */
@RunWith(RobolectricTestRunner.class)
public class VendaDinheiroTest {

	/**
	 * Returns the cash screen opened by the menu's cash button; the caller passes the activity
	 * App.login returned.
	 */
	public static VendaDinheiroActivity sale(Activity menu) {
		App.click(menu, R.id.tabFlex_button_vendaDinheiro);
		return App.open(menu, VendaDinheiroActivity.class);
	}

	/**
	 * Quantity is fixed at 2, so a value of "350" makes a R$7,00 total; the tests show that an
	 * empty description or value makes the screen refuse the item with an alert.
	 */
	static void item(VendaDinheiroActivity sale, String descricao, String valor) {
		dismiss();
		App.type(sale, R.id.vendaDinheiro1_editText_descricao, descricao);
		App.type(sale, R.id.vendaDinheiro1_editText_qntProduto, "2");
		App.type(sale, R.id.vendaDinheiro1_editText_valorProduto, valor);
		App.click(sale, R.id.vendaDinheiro1_button_mais);
	}

	/**
	 * Closes the latest dialog only when App.alert reports one, so every helper can run whether or
	 * not the previous step left an alert open.
	 */
	static void dismiss() {
		if (App.alert() != null)
			ShadowDialog.getLatestDialog().dismiss();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Types the discount and the amount received, continues; returns the alert shown, if any. */
	public static String pay(VendaDinheiroActivity sale, String desconto, String recebido) {
		// The earlier alert is closed first, so one left by a previous attempt is not mistaken for
		// this attempt's answer.
		dismiss();
		App.type(sale, R.id.vendaDinheiro3_editText_valorDesconto, desconto);
		App.type(sale, R.id.vendaDinheiro3_editText_valorRecebido, recebido);
		App.click(sale, R.id.dinheiro_button_continue);
		return App.alert();
	}

	@Test
	public void cashSaleAndItsReceipt() {
		final VendaDinheiroActivity sale = sale(App.login("maria", "123456"));
		item(sale, "Bolo", "350");
		App.click(sale, R.id.dinheiro_button_continue);
		// 6,50 received covers the total only after the discount
		assertNull(pay(sale, "100", "650"));
		// 2 × R$3,50 = R$7,00, less the R$1,00 discount, gives R$6,00; R$6,50 received leaves
		// R$0,50 of change.
		assertEquals("R$0,50", text(sale, R.id.recharge_textView_confirmation));
		App.click(sale, R.id.dinheiro_button_continue);
		final ConfirmationDinheiroActivity receipt = App.open(sale, ConfirmationDinheiroActivity.class);
		assertEquals("Valor: R$6,00", text(receipt, R.id.confirmacaoVendaDinheiro_textView_valorCompra));
		// Keeps the text after its first 13 characters as the authorisation code; the SMS sent
		// later must contain it.
		final String auth = text(receipt, R.id.confirmacaoVendaDinheiro_textView_autorizacao).substring(13);

		// The body of the e-mail intent must carry the change too.
		App.click(receipt, R.id.confirmacaoVendaDinheiro_button_email);
		assertTrue(shadowOf(receipt).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("Troco: R$0,50"));

		App.click(receipt, R.id.confirmacaoVendaDinheiro_button_Sms);
		assertTrue(App.alert().contains("responsabilidade"));
		// The SmsDialog is picked from all shown dialogs, because the alert about responsibility
		// is shown together with it.
		final SmsDialog sms = (SmsDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SmsDialog)
				.findFirst().get();
		((TextView) sms.findViewById(R.id.sms_editText_phone1)).setText("11987654321");
		sms.mButtonSend.performClick();
		// The phone is typed without a country code but reaches the backend's SMS log with +55 in
		// front, in a message that holds the code read from the receipt.
		Backend.await(() -> Backend.server().log("sms").stream()
				.anyMatch(m -> m.optString("mensagem").contains(auth) && m.toString().contains("+5511987654321")));

		// Bluetooth is switched on in the shadow adapter before print is pressed; the printer
		// screen is then expected to open.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		App.click(receipt, R.id.confirmacaoVendaDinheiro_button_print);
		App.open(receipt, PrinterActivity.class);
	}

	@Test
	public void checksStopBeforeAnyRequest() {
		final VendaDinheiroActivity sale = sale(App.login("maria", "123456"));
		App.click(sale, R.id.dinheiro_button_continue);
		assertTrue(App.alert().contains("Insira ao menos um produto"));
		item(sale, "", "350");
		assertTrue(App.alert().contains("Preencha os campos"));
		item(sale, "Bolo", "");
		assertTrue(App.alert().contains("Preencha os campos"));
		item(sale, "Bolo", "350");
		App.click(sale, R.id.dinheiro_button_continue);
		// With no discount the total is R$7,00: nothing received, zero and R$6,99 are each
		// refused, and so is a R$7,00 discount.
		assertTrue(pay(sale, "0", "").contains("Informe o valor recebido"));
		assertTrue(pay(sale, "0", "0").contains("maior que zero"));
		assertTrue(pay(sale, "0", "699").contains("menor que o valor total"));
		assertTrue(pay(sale, "700", "700").contains("não pode ser negativo"));
		// The button label has not changed, so none of the refusals moved the screen on.
		assertEquals("Prosseguir", text(sale, R.id.dinheiro_button_continue));

		// an expired session: the backend's refusal is shown and no receipt opens
		assertNull(pay(sale, "0", "700"));
		// The token is replaced between the two continue clicks, so the request made by the second
		// click carries it and the backend's refusal asks for a new login.
		FlexUser.getInstance().setAccessToken("expired");
		App.click(sale, R.id.dinheiro_button_continue);
		Backend.await(() -> App.alert() != null && App.alert().contains("login"));
		assertNull(shadowOf(sale).getNextStartedActivity());
	}
}
