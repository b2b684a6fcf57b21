/*
 * Robolectric tests for card sales started from the main menu's card button, driving
 * PaycardActivity through its pages with shared helpers. card() fills the card page, value() the
 * value and instalments, documents() the CPF/CNPJ dialog and send() the phone and description,
 * after which the next screen is opened. Outcomes are read from the sale extra of that screen, the
 * count of receipts in the local DAO, and the fake backend's logs and stored transactions. The
 * tests cover a swiped card, the field checks and a backend refusal, a company sale, signature and
 * SMS receipts, simulated sales, and sales through the stock cart or a scanned code.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Perimetro;
import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.flexpag.App;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.TabFlexActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.Activity_TabGerais;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.assistencia_vendas.AssistenciaVendasMenuActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.estoque.CarrinhoEstoqueProdutosActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.normal.PaycardActivity;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.singletons.CardReader;

/** Card sales from the main menu's Cartão button, typed or swiped, with their checks and outcome. */
@RunWith(RobolectricTestRunner.class)
public class CardSaleTest {

	/**
	 * One continue button moves the card screen forward from each of its pages.
	 */
	private static final int NEXT = R.id.paycard_button_continue;

	private static PaycardActivity cardScreen(TabFlexActivity menu) {
		App.click(menu, R.id.tabFlex_button_cartao);
		return App.open(menu, PaycardActivity.class);
	}

	private static void card(PaycardActivity pay, String number, String holder, String expiry, String cvv) {
		// The number is set to empty before the real number, then the other card fields are filled
		// and continue validates the page; the checks test calls this again after each refused
		// attempt.
		App.type(pay, R.id.paycard2_editText_cardNumber, "");
		App.type(pay, R.id.paycard2_editText_cardNumber, number);
		App.type(pay, R.id.paycard2_autoCompleteTextView_titularCard, holder);
		App.type(pay, R.id.paycard2_editText_valid, expiry);
		App.type(pay, R.id.paycard2_editText_CVV, cvv);
		App.click(pay, NEXT);
	}

	/** The value in cents as the field takes it (null: already filled), the instalments and the CPF. */
	private static void value(PaycardActivity pay, String cents, String plots, String cpf) {
		// A null value keeps what the stock cart already filled in.
		if (cents != null)
			App.type(pay, R.id.paycard3_editText_value, cents);
		final ListView table = pay.findViewById(R.id.paycard3_listView_Table);
		// Row 0 is never chosen; every later row whose plot text equals the asked instalments,
		// such as "3x", gets an item click.
		for (int i = 1; i < table.getCount(); i++) {
			final View row = table.getAdapter().getView(i, null, table);
			if (plots.equals(((TextView) row.findViewById(R.id.tableview_textView_plot)).getText().toString()))
				table.performItemClick(row, i, i);
		}
		documents(pay, cpf, null);
	}

	/** Continuar opens the CPF/CNPJ dialog; the documents are typed key by key (with a CNPJ, the box ticked) and confirmed. */
	private static void documents(PaycardActivity pay, String cpf, String cnpj) {
		App.click(pay, NEXT);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// With a CNPJ the box is ticked before the CNPJ is typed; the CPF is typed in both cases.
		if (cnpj != null) {
			dialog.findViewById(R.id.cpf_checkBox_CNPJ).performClick();
			keys(dialog.findViewById(R.id.cpf_editText_CNPJ), cnpj);
		}
		keys(dialog.findViewById(R.id.cpf_editText_CPF), cpf);
		dialog.findViewById(R.id.cpf_button_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void keys(EditText field, String typed) {
		// Appending one character at a time makes every key a separate text change, so the field's
		// listeners react as they would to real typing.
		for (char key : typed.toCharArray())
			field.append(String.valueOf(key));
	}

	private static <T extends Activity> T send(PaycardActivity pay, Class<T> next) {
		// The SMS test expects its receipt at this phone with the 55 prefix: 5511987654321.
		App.type(pay, R.id.paycard4_editText_phone, "11987654321");
		App.type(pay, R.id.paycard4_autoCompleteTextView_description, "lanche");
		App.click(pay, NEXT);
		// Three seconds of main-looper time let the sale's delayed work finish before the next
		// screen is opened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return App.open(pay, next);
	}

	private static Venda sale(Activity screen) {
		return (Venda) screen.getIntent().getSerializableExtra("extra_venda");
	}

	private static int stored() {
		final List<?> sales = DAOFactory.getInstance(App.context()).getFactory(DAOFactory.DAO_RECEIPT).getAllFrom(null);
		// A null list from the DAO counts as zero receipts.
		return sales == null ? 0 : sales.size();
	}

	private static void alert(String text) {
		// On failure the assertion message is the alert actually shown.
		assertTrue(App.alert(), App.alert().contains(text));
	}

	@Test
	public void swipedSaleIsApprovedAndStored() {
		// The device manufacturer and model are set and CardReader is cleared, so the reader
		// singleton starts fresh for this device.
		ShadowBuild.setManufacturer("samsung");
		ShadowBuild.setModel("GT-I9300");
		CardReader.clear();
		final PaycardActivity pay = cardScreen(App.login("maria", "123456"));
		// The log size and receipt count are taken first, so only entries from this sale are
		// compared at the end.
		final int reported = Backend.server().log("homologacao").size(), sales = stored();
		pay.getSystemService(AudioManager.class).setWiredHeadsetOn(true);
		System.setProperty("unimag.card", "%B4111111111111111^SILVA/JOAO^3012101?;4111111111111111=3012101?");
		// With the headset flag on and the card tracks in the "unimag.card" property, the
		// headset-plug broadcast starts a read. The track name is stored as surname/given name and
		// must show in the holder field as given name then surname.
		pay.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		final EditText holder = pay.findViewById(R.id.paycard2_autoCompleteTextView_titularCard);
		Backend.await(() -> holder.length() > 0);
		assertEquals("JOAO SILVA", holder.getText().toString());
		App.type(pay, R.id.paycard2_editText_CVV, "123");
		App.click(pay, NEXT);
		// 30100 cents is R$301,00, paid in 3 instalments.
		value(pay, "30100", "3x", "52998224725");
		final Venda venda = sale(send(pay, SuccessPaymentActivity.class));
		assertTrue(venda.getComprovante().isAprovado());
		assertEquals(3, (int) venda.getParcelas());
		assertEquals(sales + 1, stored());
		final List<JSONObject> log = Backend.server().log("homologacao");
		// The reader statuses this sale logged, in order, from connecting to a completed read.
		assertEquals("CONECTAR_LEITOR CONFIGURADO AGUARDANDO_LEITURA LEITURA_REALIZADA", log.subList(reported, log.size())
				.stream().map(status -> status.optString("status")).collect(Collectors.joining(" ")));
	}

	/** The checks stop a typed sale before any request; past them the backend refuses it above the typed limit. */
	@Test
	public void checksStopTheSaleAndTheBackendErrorIsShown() {
		final PaycardActivity pay = cardScreen(App.login("maria", "123456"));
		final int sales = stored();
		// This number differs from the accepted one only in its last digit and is refused as
		// invalid.
		card(pay, "4111111111111112", "JOAO SILVA", "12/30", "123");
		alert("Número do cartão inválido.");
		card(pay, "4111111111111111", "", "12/30", "123");
		alert("Informe o nome do titular");
		card(pay, "4111111111111111", "JOAO SILVA", "12/20", "123");
		alert("Data de validade inválida.");
		card(pay, "4111111111111111", "JOAO SILVA", "12/30", "12");
		alert("(CVV) inválido.");
		// A 15-digit number with a 4-digit CVV is refused as a card the screen does not accept.
		card(pay, "378282246310005", "JOAO SILVA", "12/30", "1234");
		alert("Cartão inválido.");
		card(pay, "4111111111111111", "JOAO SILVA", "12/30", "123");
		// 100 cents is R$1,00, refused as below the minimum.
		App.type(pay, R.id.paycard3_editText_value, "100");
		App.click(pay, NEXT);
		alert("abaixo do mínimo");
		// This CPF differs from the accepted one only in its last digit; the dialog rejects it
		// with a toast instead of an alert.
		value(pay, "30100", "1x", "52998224724");
		assertEquals("Preencha os campos corretamente.", ShadowToast.getTextOfLatestToast());
		value(pay, "30100", "1x", "52998224725");
		App.type(pay, R.id.paycard4_editText_phone, "123");
		App.click(pay, NEXT);
		alert("Telefone incorreto.");
		// Requiring the perimeter while the GPS provider is off stops the sale with "Ative o GPS"
		// before any request, so no receipt has been stored by any of the refusals so far.
		final Perimetro perimetro = new Perimetro();
		perimetro.setPerimetro(true);
		FlexUser.getInstance().getMaquineta().setPerimetro(perimetro);
		shadowOf(pay.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		App.type(pay, R.id.paycard4_editText_phone, "11987654321");
		App.click(pay, NEXT);
		alert("Ative o GPS");
		assertEquals(sales, stored());
		perimetro.setPerimetro(false);
		// With the perimeter check off the sale reaches the backend, which refuses R$301,00 for a
		// typed card; the refusal is still stored as a receipt.
		final ConfirmationActivity refused = send(pay, ConfirmationActivity.class);
		assertEquals("Use o leitor de cartao para este valor.",
				((TextView) refused.findViewById(R.id.done_textView_description)).getText().toString());
		assertEquals(sales + 1, stored());
	}

	/** The newest sale as the backend keeps it. */
	private static JSONObject lastBackendSale() {
		// Reads the fake server's "store" field and its "txs" list by reflection; the last entry
		// is the newest transaction.
		final List<JSONObject> sales = ReflectionHelpers.getField(ReflectionHelpers.getField(Backend.server(), "store"), "txs");
		return sales.get(sales.size() - 1);
	}

	@Test
	public void companySaleSendsTheCnpjAndTheCpfAndTheNextDialogTakesACpfAlone() {
		final TabFlexActivity menu = App.login("maria", "123456");
		PaycardActivity pay = cardScreen(menu);
		card(pay, "4111111111111111", "JOAO SILVA", "12/30", "123");
		// 1750 cents is R$17,50.
		App.type(pay, R.id.paycard3_editText_value, "1750");
		documents(pay, "11144477735", "11222333000181");
		send(pay, SuccessPaymentActivity.class);
		// The backend receives the CNPJ and the CPF in their punctuated forms.
		assertEquals("11.222.333/0001-81", lastBackendSale().optString("cnpjPortador"));
		assertEquals("111.444.777-35", lastBackendSale().optString("cpfPortador"));

		// the next sale: the box ticked and the dialog left with Voltar, then a CPF alone
		pay = cardScreen(menu);
		card(pay, "5555555555554444", "ANA LIMA", "11/29", "321");
		App.type(pay, R.id.paycard3_editText_value, "1750");
		App.click(pay, NEXT);
		// Ticking the box and leaving with Voltar must not carry the box into the next dialog:
		// documents() then confirms a CPF alone, and reaching the phone page proves it was
		// accepted.
		ShadowDialog.getLatestDialog().findViewById(R.id.cpf_checkBox_CNPJ).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cpf_button_back).performClick();
		documents(pay, "11144477735", null);
		assertTrue(pay.findViewById(R.id.paycard4_editText_phone).isShown());
	}

	private static List<JSONObject> sms() {
		// The SMS requests the fake backend has received, in order.
		return Backend.server().log("sms");
	}

	@Test
	public void approvedSaleIsSignedAndItsReceiptSentBySms() {
		// Signature and SMS receipts are turned on before login so the approved sale goes to the
		// signature screen.
		App.context().getSharedPreferences("MySharedPreferences", 0).edit().putBoolean("sharedPreferences_signature", true)
				.putBoolean("sharedPreferences_send_sms", true).commit();
		final PaycardActivity pay = cardScreen(App.login("maria", "123456"));
		card(pay, "5555555555554444", "ANA LIMA", "11/29", "321");
		value(pay, "1234", "1x", "52998224725");
		final SuccessPaymentActivity done = send(pay, SuccessPaymentActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		final SignatureActivity signature = App.open(done, SignatureActivity.class);
		App.click(signature, R.id.drawingBoardSignature_button_confirm);
		// Confirming an empty board is refused.
		alert("Assinatura não identificada.");
		final View board = signature.findViewById(R.id.drawingBoardSignature_drawingBoard_drawing);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20 + action * 30, 40, 0));
		// The count taken before confirming marks where this sale's SMS messages start.
		final int sent = sms().size();
		App.click(signature, R.id.drawingBoardSignature_button_confirm);
		// The app logs "Assinatura enviada." under this tag once the signature is sent; the
		// receipt screen is opened only after that.
		Backend.await(() -> ShadowLog.getLogsForTag("FlexPag-Debug").toString().contains("Assinatura enviada."));
		final ConfirmationActivity receipt = App.open(signature, ConfirmationActivity.class);
		Backend.await(() -> sms().size() > sent);
		// Non-digits are stripped, so any formatting of the number still matches.
		assertEquals("5511987654321", sms().get(sent).optJSONArray("telefones").optString(0).replaceAll("\\D", ""));
		// The receipt screen's SMS button resends through a dialog, which must add one more SMS.
		App.click(receipt, R.id.comprovanteImpresso_button_sms);
		ShadowDialog.getLatestDialog().findViewById(R.id.sms_button_send).performClick();
		Backend.await(() -> sms().size() > sent + 1);
		// The email button starts an intent carrying the payment subject; the share button starts
		// a chooser.
		App.click(receipt, R.id.comprovanteImpresso_button_email);
		assertEquals("CONFIRMAÇÃO DE PAGAMENTO", shadowOf(receipt).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
		App.click(receipt, R.id.comprovanteImpresso_button_compartilhar);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(receipt).getNextStartedActivity().getAction());
	}

	/**
	 * Runs a R$20,00 sale in one instalment from the assistance menu's simulated sale button, with
	 * the given CVV deciding the outcome.
	 */
	private static <T extends Activity> T simulatedSale(String cvv, Class<T> next) {
		final AssistenciaVendasMenuActivity assistance = App.assistencia(App.login("maria", "123456"));
		App.click(assistance, R.id.assistenciaVendas_button_vendaSimulada);
		final PaycardActivity pay = App.open(assistance, PaycardActivity.class);
		card(pay, "4111111111111111", "JOAO SILVA", "12/30", cvv);
		value(pay, "2000", "1x", "52998224725");
		return send(pay, next);
	}

	@Test
	public void simulatedSaleFollowsTheCvvRuleWithoutTheBackend() {
		final int sales = stored();
		// CVV 555 is approved with a fixed authorization code and 999 is refused; neither changes
		// the count of stored receipts.
		assertEquals("12312313", sale(simulatedSale("555", SuccessPaymentActivity.class)).getComprovante().getCodigoAutorizacao());
		final ConfirmationActivity refused = simulatedSale("999", ConfirmationActivity.class);
		assertEquals("Venda não autorizada", ((Error) refused.getIntent().getSerializableExtra("extra_error")).getMessage());
		assertEquals(sales, stored());
	}

	/** The card screen with stock on in the general settings tab, which fills the local stock. */
	private static PaycardActivity stockCardScreen() {
		final TabFlexActivity menu = App.login("maria", "123456");
		final ActivityController<Activity_TabGerais> settings = Robolectric.buildActivity(Activity_TabGerais.class).setup();
		((RadioButton) settings.get().findViewById(R.id.tabGerais_radioButton_ativarGerenciamento)).setChecked(true);
		// The stock choice is checked and the settings screen paused; the test then waits for
		// product "1" to appear in the local stock before opening the card screen.
		settings.pause();
		Backend.await(() -> stock("1") > 0);
		return cardScreen(menu);
	}

	private static int stock(String id) {
		// Returns the stored quantity of the product with that id, or -1 when the list is null or
		// lacks it; so stock("1") > 0 means the stock has loaded.
		final List<?> stock = DAOFactory.getInstance(App.context()).getFactory(DAOFactory.DAO_PRODUTOS).getAllFrom("produtos");
		for (Object produto : stock == null ? List.of() : stock)
			if (((Produto) produto).getId().equals(id))
				return Integer.parseInt(((Produto) produto).getQuantidade());
		return -1;
	}

	@Test
	public void saleFromTheStockCartLowersTheStock() {
		final PaycardActivity pay = stockCardScreen();
		App.click(pay, R.id.includePaycard1_linear_adicionarProduto);
		final CarrinhoEstoqueProdutosActivity cart = App.open(pay, CarrinhoEstoqueProdutosActivity.class);
		App.click(cart, R.id.imageButton1);
		App.click(cart, R.id.carrinho_button_confirmar);
		// The cart's result is delivered back under the cart's own starting intent.
		shadowOf(pay).receiveResult(cart.getIntent(), shadowOf(cart).getResultCode(), shadowOf(cart).getResultIntent());
		// Continue leaves the products page for the card page.
		App.click(pay, NEXT);
		card(pay, "5555555555554444", "ANA LIMA", "10/29", "321");
		value(pay, null, "1x", "52998224725");
		final Venda venda = sale(send(pay, SuccessPaymentActivity.class));
		final Produto sold = (Produto) venda.getProdutos().get(0);
		// A single unit was picked, so the sale total equals that product's price.
		assertEquals(sold.getValor(), venda.getValorTotal(), 0.001);
		final int before = Integer.parseInt(sold.getQuantidade());
		// The local stock of the sold product must drop by one from the quantity the sold product
		// carried.
		Backend.await(() -> stock(sold.getId()) == before - 1);
	}

	@Test
	public void scannedProductCodeGoesIntoTheCart() {
		final PaycardActivity pay = stockCardScreen();
		App.click(pay, R.id.includePaycard1_button_imageView_codbar);
		// The camera choice starts the scanner; each scan result below is matched to the scan
		// request started before it.
		ShadowDialog.getLatestDialog().findViewById(R.id.watsReadsCodBar_button_Camera).performClick();
		for (String code : new String[] { "0000", "7890000000011" })
			shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra("SCAN_RESULT", code));
		// "0000" matches no product and only shows a toast; the second code adds an R$6,50
		// product.
		assertEquals("Produto não cadastrado.", ShadowToast.getTextOfLatestToast());
		assertEquals("R$6,50", ((TextView) pay.findViewById(R.id.includePaycard1_textView_textoValorTotal)).getText().toString());
		// Each received code starts the scanner again, so a scan request is still queued after the
		// last result.
		assertEquals("com.google.zxing.client.android.SCAN", shadowOf(pay).getNextStartedActivity().getAction());
	}
}
