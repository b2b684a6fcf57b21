/*
 * Walks through mobile recharge from the main menu. open waits until the carrier buttons show.
 * number fills in the number and its confirmation and taps a carrier. value accepts the
 * confirmation dialog, waits for the backend's values, picks one and continues. The card payment
 * then runs in PaycardActivity through card data, installment and the CPF dialog, until
 * SuccessPaymentActivity hands over to the receipt. Other tests cover the alerts raised before any
 * request, the carrier list kept in the DAO, filling the number from preferences or from a
 * contact, and the check-digit dialog a carrier can add.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.pellelio.api.models.classes.Operadora;
import br.com.pellelio.api.models.classes.OperadoraEnum;
import br.com.pellelio.api.models.classes.Recarga;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.flexpag.App;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.TabFlexActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.ConfirmationActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.SuccessPaymentActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.normal.PaycardActivity;
import br.com.pellelio.flexpag.models.dao.DAOFactory;

/** Mobile recharge from the main menu's Recarga button, paid by card. */
@RunWith(RobolectricTestRunner.class)
public class RechargeMobileTest {

	private static final int NEXT = R.id.recharge_button_continue;

	private static RechargeMobileActivity open(TabFlexActivity menu) {
		App.click(menu, R.id.tabFlex_button_recarga);
		final RechargeMobileActivity screen = App.open(menu, RechargeMobileActivity.class);
		// Waiting for the Vivo button to become visible keeps later taps from landing on a screen
		// whose carriers have not loaded yet.
		Backend.await(() -> screen.findViewById(R.id.recharge1_button_vivo).getVisibility() == View.VISIBLE);
		return screen;
	}

	private static RechargeMobileActivity screen() {
		// Logs Maria in again, so each call starts from a new main menu.
		return open(App.login("maria", "123456"));
	}

	/** Types the number and its confirmation, then taps the carrier. */
	private static void number(RechargeMobileActivity screen, String ddd, String tel, String tel2, int carrier) {
		// The same DDD goes into both the request and the confirmation DDD fields, so only the
		// phone number can differ between the two halves.
		App.type(screen, R.id.recharge1_editText_DDDrequest, ddd);
		App.type(screen, R.id.recharge1_editText_telefone, tel);
		App.type(screen, R.id.recharge1_editText_DDD, ddd);
		App.type(screen, R.id.recharge1_editText_telefoneConfirmacao, tel2);
		App.click(screen, carrier);
	}

	/** Confirms the number and picks a value from the list the backend gives. */
	private static void value(RechargeMobileActivity screen, String value) {
		// The carrier tap raises a confirmation dialog, and its voltar button is the one that goes
		// on with the recharge.
		ShadowDialog.getLatestDialog().findViewById(R.id.atencao_button_voltar).performClick();
		final ListView values = screen.findViewById(R.id.recharge2_listView_valores);
		// Picking by text happens only after the list holds more than one row.
		Backend.await(() -> values.getCount() > 1);
		shadowOf(values).clickFirstItemContainingText(value);
		App.click(screen, NEXT);
	}

	private static String alert(String message) {
		// Builds the text App.alert gives for a warning dialog: the title and then the message,
		// each ending in a newline.
		return "Atenção\n" + message + "\n";
	}

	@Test
	public void rechargePaidByCardEndsOnTheReceipt() {
		final RechargeMobileActivity screen = screen();
		number(screen, "11", "987654321", "987654321", R.id.recharge1_button_tim);
		value(screen, "R$30,00");
		final PaycardActivity pay = App.open(screen, PaycardActivity.class);
		App.type(pay, R.id.paycard2_editText_cardNumber, "4111111111111111");
		App.type(pay, R.id.paycard2_autoCompleteTextView_titularCard, "JOAO SILVA");
		App.type(pay, R.id.paycard2_editText_valid, "12/30");
		App.type(pay, R.id.paycard2_editText_CVV, "123");
		App.click(pay, R.id.paycard_button_continue);
		final EditText total = pay.findViewById(R.id.paycard3_editText_value);
		// For the chosen R$30,00 the card total reads R$31,00, and the field cannot be edited.
		assertEquals("R$31,00", total.getText().toString());
		assertFalse(total.isEnabled());
		// The 1x row selects a single installment.
		shadowOf((ListView) pay.findViewById(R.id.paycard3_listView_Table)).clickFirstItemContainingText("1x");
		App.click(pay, R.id.paycard_button_continue);
		final Dialog cpf = ShadowDialog.getLatestDialog();
		((EditText) cpf.findViewById(R.id.cpf_editText_CPF)).setText("52998224725");
		cpf.findViewById(R.id.cpf_button_confirm).performClick();
		// After the CPF is confirmed, the same continue button submits the payment.
		App.click(pay, R.id.paycard_button_continue);
		final SuccessPaymentActivity done = App.open(pay, SuccessPaymentActivity.class);
		// SuccessPaymentActivity moves on to the receipt on a delay, and four seconds of looper
		// time let that happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		final ConfirmationActivity receipt = App.open(done, ConfirmationActivity.class);
		assertEquals("Aprovado", ((TextView) receipt.findViewById(R.id.done_textView_aprovado)).getText().toString());
		final Venda venda = (Venda) receipt.getIntent().getSerializableExtra("extra_venda");
		// Only the part before the NSU line is compared.
		assertEquals("RECARGA TIM\n(11) 987654321\nR$ 30,00", venda.getComprovante().getExtra().split("\nNSU")[0]);
	}

	@Test
	public void carriersAreFetchedOnceADayAndKeptInTheDao() {
		final TabFlexActivity menu = App.login("maria", "123456");
		// The first visit loads the carriers. finish closes it, so the second open builds a new
		// screen.
		open(menu).finish();
		final Operadora oi = new Operadora();
		oi.setId(3);
		oi.setOperadoraTipo(OperadoraEnum.OI);
		// An OI row is written straight into the DAO. The second open is expected to show it, so
		// the screen lists what the DAO holds rather than asking the backend again.
		DAOFactory.getInstance(App.context()).getFactory(DAOFactory.DAO_OPERADORA).insertInto(oi);
		final RechargeMobileActivity again = open(menu);
		assertEquals(View.VISIBLE, again.findViewById(R.id.recharge1_button_oi).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.recharge1_button_nextel).getVisibility());
		// Sercontel stays hidden even though the other carriers show.
		assertEquals(View.GONE, again.findViewById(R.id.recharge1_button_sercontel).getVisibility());
	}

	@Test
	public void mistakesStopBeforeAnyRequestAndADddWithoutValuesIsRefused() {
		final RechargeMobileActivity screen = screen();
		// Continue with nothing chosen stops at the carrier check.
		App.click(screen, NEXT);
		assertEquals(alert("Selecione uma operadora."), App.alert());
		final String divergent = alert("Preencha os campos corretamente: o número de confirmação está diferente.");
		// An empty confirmation and a differing one give the same alert.
		number(screen, "11", "987654321", "", R.id.recharge1_button_tim);
		assertEquals(divergent, App.alert());
		number(screen, "11", "987654321", "987654320", R.id.recharge1_button_tim);
		assertEquals(divergent, App.alert());
		// An eight-digit number is refused before any request, so the values list never gets an
		// adapter.
		number(screen, "11", "12345678", "12345678", R.id.recharge1_button_tim);
		assertEquals(alert("Preencha corretamente os campos da recarga."), App.alert());
		assertNull(((ListView) screen.findViewById(R.id.recharge2_listView_valores)).getAdapter());
		// DDD 31 passes the checks, but after the confirmation the backend offers no carrier for
		// it.
		number(screen, "31", "987654321", "987654321", R.id.recharge1_button_tim);
		ShadowDialog.getLatestDialog().findViewById(R.id.atencao_button_voltar).performClick();
		Backend.await(() -> alert("Nenhuma operadora disponível para este DDD.").equals(App.alert()));
	}

	/** The phone book: one contact whose number carries a long-distance carrier prefix. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			final MatrixCursor cursor = new MatrixCursor(new String[] { Phone.DATA });
			// A row is returned only when the first selection argument is "7", the id at the end
			// of the contact URI the test hands back. Any other id gets an empty cursor.
			if (args[0].equals("7"))
				cursor.addRow(new Object[] { "015 (21) 99876-5432" });
			return cursor;
		}

		/**
		 * The remaining operations are not used here and return neutral values.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void thePreferredNumberOrAContactFillsTheNumber() {
		// The stored number and carrier are what the preferred-number button puts into its
		// confirmation text.
		App.context().getSharedPreferences("MySharedPreferences", 0).edit().putString("numeroPreferido", "11987654321")
				.putInt("operadoraNumeroPredileto", 1).commit();
		final RechargeMobileActivity screen = screen();
		App.click(screen, R.id.recharge1_button_numeroPreferido);
		assertEquals(alert("Confirme os dados da recarga: telefone (11) 987654321 operadora TIM"), App.alert());
		// Declining closes the dialog without going on, leaving the screen ready for the contact
		// pick.
		ShadowDialog.getLatestDialog().findViewById(R.id.atencao_button_negative).performClick();
		// Registers Contacts under the contacts authority, so the screen's phone query reaches it.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		App.click(screen, R.id.recharge1_button_contacts);
		// The contact picker is never run: its started intent is answered directly with the
		// contact URI.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		// The contact fills in the number, and the asserted text shows "015 (21) 99876-5432"
		// reduced to (21) 998765432.
		App.click(screen, R.id.recharge1_button_vivo);
		assertEquals(alert("Confirme os dados da recarga: telefone (21) 998765432 operadora VIVO"), App.alert());
	}

	@Test
	public void aCarrierWithCheckDigitsAsksForThemBeforeTheCard() {
		final RechargeMobileActivity screen = screen();
		number(screen, "11", "987654321", "987654321", R.id.recharge1_button_nextel);
		value(screen, "R$50,00");
		final Dialog digits = ShadowDialog.getLatestDialog();
		((EditText) digits.findViewById(R.id.password_editText_password)).setText("12");
		digits.findViewById(R.id.password_button_ok).performClick();
		// The Recarga handed to PaycardActivity carries the carrier, its digits, the value and the
		// number.
		final Recarga recarga = (Recarga) App.open(screen, PaycardActivity.class).getIntent()
				.getSerializableExtra("extra_recarga");
		assertEquals(OperadoraEnum.NEXTEL, recarga.getOperadoraSelecionada().getOperadoraTipo());
		assertEquals("12", recarga.getOperadoraSelecionada().getDigitoVerificador());
		assertEquals(50.0, recarga.getValor(), 0);
		assertEquals("987654321", recarga.getCelular().getTelefone());
	}
}
