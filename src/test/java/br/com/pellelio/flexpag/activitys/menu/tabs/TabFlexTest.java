/*
 * Exercises the main menu after login, for users the backend sets up differently. Plain buttons
 * start their screens directly, while transactions and profile ask for the password first. A user
 * who has not read the contract must accept it before the business branch is asked and stored. A
 * due monthly fee is paid by card. The last-sale and delivery buttons use a sale that sale() sends
 * to the backend and stores as the card screen does. Delivery codes come back through a simulated
 * scanner result.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.pellelio.api.models.classes.*;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.flexpag.App;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.ConfirmationActivity;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.utils.BaseHash62;

/** The main menu: buttons, password dialog, contract and business branch, fees, last sale, delivery. */
@RunWith(RobolectricTestRunner.class)
public class TabFlexTest {

	/** The simple name of the screen the activity started, or null. */
	private static String opened(Activity from) {
		// Reading the next started activity consumes it, so each call reports only what was
		// started since the last call. The regex keeps the simple name, so
		// "…paycard.normal.PaycardActivity" becomes "PaycardActivity".
		final Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName().replaceAll(".*\\.", "");
	}

	/**
	 * Taps a protected button, types the password into the dialog that appears and presses OK.
	 */
	private static void password(TabFlexActivity menu, int button, String senha) {
		App.click(menu, button);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.password_editText_password)).setText(senha);
		dialog.findViewById(R.id.password_button_ok).performClick();
	}

	private static void await(String alert) {
		Backend.await(() -> App.alert() != null && App.alert().contains(alert));
	}

	/** A card sale of the logged-in user, stored on the phone as the card screen stores it. */
	@SuppressWarnings("unchecked")
	private static Venda sale(double valor) {
		// A card sale of fixed data is enough for the backend to approve it and return a receipt
		// with an authorisation code.
		final CartaoCredito card = new CartaoCredito();
		card.setNumero("5555555555554444");
		card.setBandeira(Bandeira.MASTERCARD);
		card.setMesValidade("12");
		card.setAnoValidade("2099");
		final Venda venda = new Venda();
		venda.setCliente(new Cliente());
		venda.getCliente().setCartaoCredito(card);
		venda.getCliente().setDocumentos(Arrays.asList());
		venda.setValorTotal(valor);
		venda.setParcelas(1);
		// The receipt table stores the backend's response, not the local object. Only the response
		// carries the receipt and request id that the tests read.
		final Venda paid = Backend.<Venda>send(RequestType.PAYMENT, venda).response;
		DAOFactory.getInstance(App.context()).getFactory(DAOFactory.DAO_RECEIPT).insertInto(paid);
		return paid;
	}

	@Test
	public void buttonsOpenTheirScreensBehindThePassword() {
		final TabFlexActivity menu = App.login("maria", "123456");
		App.click(menu, R.id.tabFlex_button_cartao);
		assertEquals("PaycardActivity", opened(menu));
		App.click(menu, R.id.tabFlex_button_vendaDinheiro);
		assertEquals("VendaDinheiroActivity", opened(menu));
		App.click(menu, R.id.tabFlex_button_recarga);
		assertEquals("RechargeMobileActivity", opened(menu));
		App.click(menu, R.id.tabFlex_button_options);
		assertEquals("OptionsActivity", opened(menu));
		// This user owes no monthly fee, so the fee button stays hidden.
		assertEquals(View.GONE, menu.findViewById(R.id.tabFlex_button_pagamentoMensalidade).getVisibility());

		password(menu, R.id.tabFlex_button_transacoes, "12345");
		// A wrong password shows a toast and opens nothing.
		assertEquals("Senha incorreta.", ShadowToast.getTextOfLatestToast());
		assertNull(opened(menu));
		password(menu, R.id.tabFlex_button_transacoes, "123456");
		assertEquals("TransactionsActivity", opened(menu));
		password(menu, R.id.tabFlex_button_perfil, "123456");
		assertEquals("PerfilActivity", opened(menu));
	}

	/** Accept without the box closes the menu and sends nothing; accepting is sent, then the branch is asked. */
	@Test
	public void unreadContractIsAcceptedThenTheBranchUpdated() {
		TabFlexActivity menu = App.login("ze", "246810");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.isFinishing());

		// Logging in again shows the unaccepted contract again.
		menu = App.login("ze", "246810");
		final AlertDialog termo = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) termo.findViewById(R.id.termoContrato_checkBox_termo)).setChecked(true);
		termo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting is sent first, and the business branch is then asked through an attention
		// alert.
		await("ramo de atividades");
		ShadowDialog.getLatestDialog().findViewById(R.id.atencao_button_voltar).performClick();
		// The branch list loads asynchronously, so the wait ends only once the spinner exists.
		Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ramoAtividade_spinner_ramoAtividade) != null);
		final Dialog ramos = ShadowDialog.getLatestDialog();
		final Spinner spinner = ramos.findViewById(R.id.ramoAtividade_spinner_ramoAtividade);
		// The spinner shows "name - code", while the preference stores the same branch as "code -
		// name", e.g. "5411 - Mercearias".
		assertEquals("Mercearias - 5411", spinner.getItemAtPosition(1));
		spinner.setSelection(1);
		ramos.findViewById(R.id.ramoAtividade_button_concluir).performClick();
		await("Ramo de Atividade Atualizado com sucesso!");
		final SharedPreferences prefs = menu.getSharedPreferences("MySharedPreferences", 0);
		assertTrue(prefs.getBoolean("termo_contrato", false));
		assertEquals("5411 - Mercearias", prefs.getString("sharedPreferences_areaAtuacao", null));
		// Signing in again refreshes FlexUser from the backend. This shows that the contract
		// acceptance was stored there, not only on the phone.
		assertNull(Backend.send(RequestType.SIGNIN, Backend.terminalUser("ze", "246810")).error);
		assertTrue(FlexUser.getInstance().isLeuContrato());
	}

	@Test
	public void dueMonthlyFeeIsPaidByCard() {
		final TabFlexActivity menu = App.login("rosa", "135790");
		// This user has a fee due, so the MMN payment button is visible.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.tabFlex_button_pagamentoMMN).getVisibility());
		App.click(menu, R.id.tabFlex_button_pagamentoMensalidade);
		final Activity pay = App.open(menu, br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.normal.PaycardActivity.class);
		assertEquals("Atenção\nValor da mensalidade: R$39,90.\n", App.alert());
		App.type(pay, R.id.paycard2_editText_cardNumber, "4111111111111111");
		App.type(pay, R.id.paycard2_autoCompleteTextView_titularCard, "ROSA LIMA");
		App.type(pay, R.id.paycard2_editText_valid, "12/30");
		App.type(pay, R.id.paycard2_editText_CVV, "123");
		// Continue is pressed three times: after the card data, on the prefilled value screen, and
		// after the CPF dialog, which starts the payment.
		App.click(pay, R.id.paycard_button_continue);
		assertEquals("R$39,90", ((TextView) pay.findViewById(R.id.paycard3_editText_value)).getText().toString());
		App.click(pay, R.id.paycard_button_continue);
		final Dialog cpf = ShadowDialog.getLatestDialog();
		((EditText) cpf.findViewById(R.id.cpf_editText_CPF)).setText("52998224725");
		cpf.findViewById(R.id.cpf_button_confirm).performClick();
		App.click(pay, R.id.paycard_button_continue);
		// The array lets the lambda keep the started activity's name, which a captured local
		// variable could not hold.
		final String[] next = new String[1];
		Backend.await(() -> (next[0] = opened(pay)) != null);
		assertEquals("SuccessPaymentActivity", next[0]);
		assertNull(Backend.send(RequestType.SIGNIN, Backend.terminalUser("rosa", "135790")).error);
		// After the payment, a fresh sign-in reports no negative balance.
		assertEquals(0, FlexUser.getInstance().getPendencia().getSaldoNegativo(), 0);
	}

	@Test
	public void lastTransactionShowsItsReceipt() {
		final TabFlexActivity menu = App.login("maria", "123456");
		App.click(menu, R.id.tabFlex_button_lastTransaction);
		// With no stored sale, the button shows a transaction error.
		assertEquals("Atenção\nNão foi possível realizar a transação.\n", App.alert());
		final Venda venda = sale(17.61);
		App.click(menu, R.id.tabFlex_button_lastTransaction);
		final Intent receipt = App.open(menu, ConfirmationActivity.class).getIntent();
		// The receipt screen is opened with its header flag set.
		assertTrue(receipt.getBooleanExtra("STATUS_HEADER", false));
		assertEquals(venda.getComprovante().getCodigoAutorizacao(),
				((Venda) receipt.getSerializableExtra("extra_venda")).getComprovante().getCodigoAutorizacao());
	}

	/** The scanned code is the receipt's barcode: authorization code * request id, in base 62. */
	@Test
	public void deliveryIsCheckedOnce() {
		final TabFlexActivity menu = App.login("maria", "123456");
		final Venda venda = sale(18.61);
		// changeBase turns each number into base 62, and "*" joins them.
		final String code = BaseHash62.changeBase(Long.parseLong(venda.getComprovante().getCodigoAutorizacao())) + "*"
				+ BaseHash62.changeBase(venda.getRequestId());
		scan(menu, code);
		final Activity receipt = App.open(menu, ConfirmationActivity.class);
		assertEquals("Entrega de Produtos", ((TextView) receipt.findViewById(R.id.textoTitulo)).getText());
		// A code that was already scanned must report that the product was delivered.
		scan(menu, code);
		await("O Produto já foi entregue.");
		scan(menu, "1a*b$");
		// A code that cannot be parsed shows the capture-error alert.
		assertEquals("Atenção\nErro na Captura de dados. Tente novamente.\n", App.alert());
	}

	private static void scan(TabFlexActivity menu, String code) {
		App.click(menu, R.id.tabFlex_button_entrega);
		// Answers the scanner activity the button started with RESULT_OK and the code as
		// SCAN_RESULT, as a scanner app would.
		shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", code));
	}
}
