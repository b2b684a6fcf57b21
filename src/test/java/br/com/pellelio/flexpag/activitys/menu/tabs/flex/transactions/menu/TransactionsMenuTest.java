/*
 * Checks the transaction menu screens against sales made through TransactionsTest.sale. list waits
 * for an expandable list's adapter. act taps flat row 1 and picks an action from the receipt's
 * dialog. code reads a sale's authorization code, which each test uses to find its own sale among
 * the seeded ones. The balance and the daily and analytic reports are compared before and after a
 * sale. The refund goes through the reversal screen, and the map test reads the markers out of the
 * map fragment by reflection. reset restarts the backend after each test.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.TransactionsTest.onDialog;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Movimentacao;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.App;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.ConfirmationActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.PrinterActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.TransactionsActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.TransactionsTest;
import br.com.pellelio.flexpag.models.singletons.Connectivity;

/** The screens of the transactions menu, on sales made through the app. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsMenuTest {

	/** The seeded backend again, without this test's sales. */
	@After
	public void reset() {
		Backend.stop();
		Backend.start();
	}

	private static ExpandableListView list(Activity screen, int id) {
		final ExpandableListView list = screen.findViewById(id);
		// The adapter is set once the data arrives, so a null adapter means the list has not
		// loaded yet.
		Backend.await(() -> list.getExpandableListAdapter() != null);
		return list;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T open(TransactionsActivity menu, int button, Class<T> type) {
		App.click(menu, button);
		return App.open(menu, type);
	}

	private static String code(Venda venda) {
		return venda.getComprovante().getCodigoAutorizacao();
	}

	/** Taps the newest receipt and picks an action (0 view, 1 print, 2 SMS, 3 e-mail). */
	private static void act(ExpandableListView list, int action) {
		// In an ExpandableListView, flat position 0 is the first group's header, so position 1 is
		// the first row below it.
		list.performItemClick(null, 1, 0);
		// The action index follows the order of the items in the receipt dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
	}

	/** The receipt found by its code (the search replaces the list) opens its own detail. */
	@Test
	public void receiptFoundByCodeShowsItsDetail() {
		final TransactionsActivity menu = TransactionsTest.menu();
		final String code = code(TransactionsTest.sale());
		// A second, newer sale makes sure the top row is not the first sale unless the search
		// narrows the list.
		TransactionsTest.sale();
		final ComprovantesLastTransactionsActivity screen = open(menu, R.id.transfers_button_comprovante, ComprovantesLastTransactionsActivity.class);
		final ExpandableListView list = list(screen, R.id.comprovanteLastTransactions_expandableListView_list);
		// Typing the code narrows the list, so the top row becomes the first sale.
		App.type(screen, R.id.comprovanteLastTransactions_editText_authorization, code);
		act(list, 0);
		// The detail dialog does not appear at once, so the test waits for it.
		Backend.await(() -> onDialog(R.id.comprovanteImpresso_textView_numeroAutorizacao) != null);
		// The authorization line must end in "=" followed by the code.
		assertTrue(((TextView) onDialog(R.id.comprovanteImpresso_textView_numeroAutorizacao)).getText().toString().endsWith("=" + code));
	}

	/** SMS through the server, and print once Bluetooth is on (no printer yet: the chooser). */
	@Test
	public void receiptBySmsAndToThePrinter() {
		final TransactionsActivity menu = TransactionsTest.menu();
		final String code = code(TransactionsTest.sale());
		final ComprovantesLastTransactionsActivity screen = open(menu, R.id.transfers_button_comprovante, ComprovantesLastTransactionsActivity.class);
		final ExpandableListView list = list(screen, R.id.comprovanteLastTransactions_expandableListView_list);
		// The count taken before sending is the index where the new message will land.
		final int sent = Backend.server().log("sms").size();
		act(list, 2);
		Backend.await(() -> onDialog(R.id.sms_button_send) != null);
		((TextView) onDialog(R.id.sms_editText_phone1)).setText("11987654321");
		onDialog(R.id.sms_button_send).performClick();
		Backend.await(() -> Backend.server().log("sms").size() > sent);
		assertTrue(Backend.server().log("sms").get(sent).optString("mensagem").contains(code));
		act(list, 1);
		// Printing first starts another activity. Answering it with RESULT_OK lets the screen go
		// on and start the printer chooser.
		Backend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, null);
		Backend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		final Intent print = shadowOf(screen).getNextStartedActivity();
		assertEquals(PrinterActivity.class.getName(), print.getComponent().getClassName());
		// The chooser must receive the same sale, matched by code.
		assertEquals(code, code((Venda) print.getSerializableExtra("extra_venda")));
	}

	private static StatmentActivity statement(TransactionsActivity menu) {
		App.click(menu, R.id.transfers_button_extrato);
		// Picks the first option of the statement dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		final StatmentActivity screen = App.open(menu, StatmentActivity.class);
		// Waits for the list to load, so callers can read it at once.
		list(screen, R.id.statment_expandableListView_list1);
		return screen;
	}

	/** The card statement of the last days lists the sale. */
	@Test
	public void statementListsTheSale() {
		final TransactionsActivity menu = TransactionsTest.menu();
		final String code = code(TransactionsTest.sale());
		final ExpandableListView list = statement(menu).findViewById(R.id.statment_expandableListView_list1);
		// Child 0 of group 0 must be this sale's card movement.
		assertEquals("Venda cartao " + code, ((Movimentacao) list.getExpandableListAdapter().getChild(0, 0)).getDescricao());
	}

	@Test
	public void statementPeriodEndingBeforeItsStartIsRefused() {
		final StatmentActivity screen = statement(TransactionsTest.menu());
		App.click(screen, R.id.extratoRadioGroup_radioButton_periodo);
		App.click(screen, R.id.extratoRadioGroup_button_calendarDE);
		// DatePicker months start at 0, so 5 is June. The end date of 9 June comes before the
		// start of 10 June.
		pick(2026, 5, 10);
		App.click(screen, R.id.extratoRadioGroup_button_calendarATE);
		pick(2026, 5, 9);
		assertTrue(App.alert().contains("A data final deve ser posterior"));
	}

	private static void pick(int year, int month, int day) {
		final DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the date listener before the alert is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static double balance(TransactionsActivity menu) throws Exception {
		final BalanceActivity screen = open(menu, R.id.transfers_button_saldo, BalanceActivity.class);
		// The label stays empty until the balance arrives.
		Backend.await(() -> !text(screen, R.id.balance_textView_available).isEmpty());
		return Utils.numberParseToDouble(text(screen, R.id.balance_textView_available));
	}

	/** A sale raises the balance shown; offline the screen only warns. */
	@Test
	public void balance() throws Exception {
		final TransactionsActivity menu = TransactionsTest.menu();
		final double before = balance(menu);
		TransactionsTest.sale();
		assertTrue(balance(menu) > before);
		// Connectivity is a shared singleton, so the finally block sets it back online even when
		// the assertion fails.
		Connectivity.getInstance().onConnectivityChanged(false);
		try {
			open(menu, R.id.transfers_button_saldo, BalanceActivity.class);
			assertTrue(App.alert().contains("Sem conex"));
		} finally {
			Connectivity.getInstance().onConnectivityChanged(true);
		}
	}

	/** Today's report adds each approved sale stored on the phone. */
	@Test
	public void dailyReport() {
		final TransactionsActivity menu = TransactionsTest.menu();
		final RelatorioDiarioActivity before = open(menu, R.id.transfers_button_relatorio_diario, RelatorioDiarioActivity.class);
		final Venda venda = TransactionsTest.sale();
		final RelatorioDiarioActivity after = open(menu, R.id.transfers_button_relatorio_diario, RelatorioDiarioActivity.class);
		// The sale count on the daily report grows by exactly one.
		assertEquals(Integer.parseInt(text(before, R.id.relatorioDiario_text_2_1)) + 1, Integer.parseInt(text(after, R.id.relatorioDiario_text_2_1)));
		// substring(3) drops the first three characters of the amount text before parsing, and the
		// total must grow by the sale's value, within 0.001.
		assertEquals(Double.parseDouble(text(before, R.id.relatorioDiario_text_3_1).substring(3)) + venda.getValorTotal(),
				Double.parseDouble(text(after, R.id.relatorioDiario_text_3_1).substring(3)), 0.001);
	}

	private static ConfirmationActivity reverse(TransactionsActivity menu) {
		final EstornoLastTransactionsActivity screen = open(menu, R.id.transfers_button_estorno, EstornoLastTransactionsActivity.class);
		list(screen, R.id.estornoLastTransactions_expandableListView_list).performItemClick(null, 1, 0);
		// Confirms the reversal of the newest sale in the list.
		onDialog(R.id.atencao_button_voltar).performClick();
		return App.open(screen, ConfirmationActivity.class);
	}

	/** The refunded sale shows reversed; the balance is back; the statement sent by e-mail says cancelled. */
	@Test
	public void refund() throws Exception {
		final TransactionsActivity menu = TransactionsTest.menu();
		final double before = balance(menu);
		final String code = code(TransactionsTest.sale());
		// The status of the reversed sale reads Estornada.
		assertEquals("Estornada", text(reverse(menu), R.id.done_textView_aprovado));
		// The balance returns to its value before the sale.
		assertEquals(before, balance(menu), 0.001);
		final StatmentActivity screen = statement(menu);
		App.click(screen, R.id.statment_button_send);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// The statement goes out through a chooser, and the mail intent is the chooser's
		// EXTRA_INTENT.
		final Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The line for the refunded sale reads Cancelado, two spaces, then the sale's description.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Cancelado  Venda cartao " + code));
	}

	private static double typedSold(TransactionsActivity menu) throws Exception {
		final RelatorioAnaliticoActivity screen = open(menu, R.id.transfers_button_relatorioVendasAnalitico, RelatorioAnaliticoActivity.class);
		final ExpandableListView list = list(screen, R.id.relatorioVenda_list_analitica);
		// Builds child 0 of group 1 without putting it on screen, only to read its sold total.
		final View typed = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
		return Utils.numberParseToDouble(((TextView) typed.findViewById(R.id.textView_relatorio_analitico_vendido)).getText().toString());
	}

	/** A typed sale adds to the typed-card sold total; a server error is told. */
	@Test
	public void analyticReport() throws Exception {
		final TransactionsActivity menu = TransactionsTest.menu();
		final double before = typedSold(menu);
		final Venda venda = TransactionsTest.sale();
		assertEquals(before + venda.getValorTotal(), typedSold(menu), 0.001);
		// A bad access token makes the report request fail, which must raise the error alert.
		FlexUser.getInstance().setAccessToken("expired");
		open(menu, R.id.transfers_button_relatorioVendasAnalitico, RelatorioAnaliticoActivity.class);
		Backend.await(() -> String.valueOf(App.alert()).contains("Erro ao gerar relat"));
	}

	/** The month's map has a marker per located sale; a card sale's marker opens its receipt. */
	@Test
	@SuppressWarnings("unchecked")
	public void salesMap() throws Exception {
		final TransactionsActivity menu = TransactionsTest.menu();
		final String code = code(TransactionsTest.sale());
		final ActivityMapsVendas screen = open(menu, R.id.transfers_button_relatorioVendasMaps, ActivityMapsVendas.class);
		// The confirm button is taken from the month dialog, and the next line waits until the
		// month grid shows before tapping it.
		final View confirm = onDialog(R.id.mesAno_button_confirmar);
		Backend.await(() -> onDialog(R.id.mesAno_gridView_meses).getVisibility() == View.VISIBLE);
		confirm.performClick();
		// mData is set once the month's sales have loaded.
		Backend.await(() -> screen.mData != null);
		// Two seconds of looper time let the markers be placed on the map.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		final GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentByTag("MAPA2")).getMap();
		final List<Marker> markers = (List<Marker>) field(map, "mMarkers");
		// There must be one marker for each entry in mData.
		assertEquals(screen.mData.size(), markers.size());
		int mine = 0;
		// Markers are taken to follow mData's order, so the sale's index in mData is also its
		// marker's index.
		while (!code.equals(screen.mData.get(mine).getCodAutorizacao()))
			mine++;
		((GoogleMap.OnInfoWindowClickListener) field(map, "mInfoWindowClickListener")).onInfoWindowClick(markers.get(mine));
		assertEquals(code, code((Venda) App.open(screen, ConfirmationActivity.class).getIntent().getSerializableExtra("extra_venda")));
	}

	/** The map stand-in keeps its markers and listener to itself, as the real map does. */
	private static Object field(Object target, String name) throws Exception {
		// getDeclaredField sees only fields declared on the object's own class, not inherited
		// ones.
		final Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}
}
