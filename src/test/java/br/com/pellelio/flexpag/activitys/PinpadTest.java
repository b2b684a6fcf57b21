/*
 * Covers pinpad set-up and chip sales over a shadowed Bluetooth adapter. pair sets the single
 * bonded device, and whether its socket answers. The menu's pinpad button then either opens
 * MainActivity or offers the set-up, in which pick chooses the first listed device. sell walks a
 * sale to SuccessPaymentActivity and returns the VendaChipSenha that the success screen receives.
 * Tests check what the "stone" preferences remember, the table-update dialog, instalments, the
 * local transaction table, the sending flag, the backup file and the gertec button path.
 */
package br.com.pellelio.flexpag.activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import br.com.pellelio.api.models.classes.*;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.flexpag.App;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.TabFlexActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.SuccessPaymentActivity;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.dao.DAOVendaChipSenha;
import br.com.pellelio.flexpag.utils.Serializer;
import stone.cache.ApplicationCache;
import stone.database.transaction.TransactionDAO;
import stone.utils.GlobalInformations;

/** The Chip&Senha pinpad: its set-up (DevicesActivity), the chip sale and the Gertec sale (MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class PinpadTest {

	/**
	 * The same address is used for pairing and is compared with the address the app stores.
	 */
	private static final String ADDRESS = "00:11:22:33:44:55";

	@Before
	public void phone() {
		// Runs before every test, so each one starts with Bluetooth on and no pinpad connected.
		bluetooth();
		// Mounted storage lets the app write the backup file that unsentChipSaleIsBackedUp reads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Bluetooth on, no pinpad connected (the app's statics would keep an earlier test's adapter and pinpad). */
	static void bluetooth() {
		// These are static, so a pinpad or adapter left by an earlier test would otherwise still
		// count here.
		GlobalInformations.removeAllPinpadsFromList();
		GlobalInformations.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** A paired pinpad; the socket to one that does not answer is closed. */
	private static void pair(String name, boolean answers) throws IOException {
		// The bonded set is replaced on every call, so at most one device, with this address, is
		// ever paired.
		final BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
		shadowOf(device).setName(name);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
		// The closed socket makes the connection attempt fail, which
		// pinpadThatDoesNotAnswerIsNotKept relies on to see the error toast.
		if (!answers)
			device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
	}

	/**
	 * Logs in and taps the given button. The pinpad must already be paired or remembered, or
	 * MainActivity is not opened.
	 */
	private static MainActivity d200(int button) {
		final TabFlexActivity menu = App.login("maria", "123456");
		App.click(menu, button);
		return App.open(menu, MainActivity.class);
	}

	/** Débito or Crédito, the value, the instalments row (0: none picked), Prosseguir; the approved sale. */
	private static VendaChipSenha sell(MainActivity screen, int type, String value, int row) {
		App.click(screen, type);
		// Typed digits are read as cents: "10000" becomes 100.0 and "1500" becomes 15.0 in the
		// tests below.
		App.type(screen, R.id.paycard3_editText_value, value);
		final ListView table = screen.findViewById(R.id.paycard3_listView_Table);
		// Row 0 means that no instalment row is clicked. In chipSaleIsApprovedKeptAndSent, row 10
		// gives a sale with 3 instalments.
		if (row > 0)
			table.performItemClick(table.getAdapter().getView(row, null, table), row, row);
		App.click(screen, R.id.d200_button_continue);
		return (VendaChipSenha) App.open(screen, SuccessPaymentActivity.class).getIntent().getSerializableExtra("extra_venda");
	}

	private static void pick(TabFlexActivity menu) {
		// The voltar button of the attention alert leads to DevicesActivity, which the next line
		// expects.
		ShadowDialog.getLatestDialog().findViewById(R.id.atencao_button_voltar).performClick();
		final DevicesActivity devices = App.open(menu, DevicesActivity.class);
		shadowOf((ListView) devices.findViewById(R.id.devices_listView_devices)).performItemClick(0);
		// The connection attempt shows a progress dialog, so the wait ends only when no progress
		// dialog is still showing.
		Backend.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
	}

	@Test
	public void pinpadIsPickedConnectedAndRemembered() throws IOException {
		final TabFlexActivity menu = App.login("maria", "123456");
		pair("D200 01", true);
		App.click(menu, R.id.tabFlex_button_d200);
		assertTrue(App.alert().contains("configurar o Chip&Senha"));
		pick(menu);
		// A pinpad that answers has its address remembered, so the next tap on the button goes
		// straight to MainActivity.
		assertEquals(ADDRESS, menu.getSharedPreferences("stone", 0).getString("chipsenha-address", null));
		App.click(menu, R.id.tabFlex_button_d200);
		App.open(menu, MainActivity.class);
	}

	/** The paired MOBIPIN does not answer: the set-up is offered, and the pinpad picked there is not kept. */
	@Test
	public void pinpadThatDoesNotAnswerIsNotKept() throws IOException {
		final TabFlexActivity menu = App.login("maria", "123456");
		pair("MOBIPIN 01", false);
		App.click(menu, R.id.tabFlex_button_d200);
		// The connection fails asynchronously, so the test waits for the toast before reading it.
		Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Erro durante a conexão com o Chip&Senha.", ShadowToast.getTextOfLatestToast());
		pick(menu);
		assertEquals("O pinpad não respondeu a tempo.\nTente novamente.\n",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The device picked in the set-up is not stored and stays disconnected.
		assertNull(menu.getSharedPreferences("stone", 0).getString("chipsenha-address", null));
		assertFalse(GlobalInformations.isConnectedToPinpad());
	}

	/** Credit in 3 instalments; the pinpad first asks for the tables the terminal holds. The sale is kept and sent. */
	@Test
	public void chipSaleIsApprovedKeptAndSent() throws IOException {
		// Cached tables make the pinpad ask the terminal for them, which shows the "Atualizando as
		// tabelas..." progress dialog checked below.
		new ApplicationCache(App.context()).saveObject(GlobalInformations.FILE_TABLE_AID, "aid");
		new ApplicationCache(App.context()).saveObject(GlobalInformations.FILE_TABLE_CAPK, "capk");
		pair("MOBIPIN 01", true);
		final MainActivity screen = d200(R.id.tabFlex_button_d200);
		final VendaChipSenha venda = sell(screen, R.id.buttonSitefPagamentoCredito, "10000", 10);
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog
				&& "Atualizando as tabelas...".equals(shadowOf((ProgressDialog) d).getMessage())));
		assertEquals(3, (int) venda.getParcelas());
		assertEquals(100.0, venda.getValorTotalLiquido(), 0);
		assertEquals(ComprovanteTipo.CHIP_CREDITO, venda.getComprovante().getTipo());
		// The sale's authorisation code must match that of the newest transaction in the library's
		// own table.
		assertEquals(new TransactionDAO(screen).getAllTransactionsOrderByIdDesc().get(0).getAuthorizationCode(),
				venda.getComprovante().getCodigoAutorizacao());
		final DAOVendaChipSenha sales = (DAOVendaChipSenha) DAOFactory.getInstance(screen).getFactory(DAOFactory.DAO_CHIPSENHA);
		// Sending runs asynchronously. The wait ends once a query for rows with enviado=1 returns
		// something.
		Backend.await(() -> sales.getAllFrom("enviado=?", new String[] { "1" }) != null);
	}

	/** A credit value with a single instalment row, none picked, goes to the pinpad in one instalment. */
	@Test
	public void chipCreditSaleOfOneRowIsOneInstalment() throws IOException {
		pair("MOBIPIN 01", true);
		// "800" with no row picked must reach the pinpad as a single instalment.
		assertEquals(1, (int) sell(d200(R.id.tabFlex_button_d200), R.id.buttonSitefPagamentoCredito, "800", 0).getParcelas());
	}

	/** Prosseguir without a value starts nothing; a sale the server did not take stays in the backup file. */
	@Test
	public void unsentChipSaleIsBackedUp() throws IOException {
		pair("MOBIPIN 01", true);
		final MainActivity screen = d200(R.id.tabFlex_button_d200);
		App.click(screen, R.id.buttonSitefPagamentoCredito);
		// Prosseguir without a typed value must start no transaction, as the empty table shows.
		App.click(screen, R.id.d200_button_continue);
		assertTrue(new TransactionDAO(screen).getAllTransactionsOrderByIdDesc().isEmpty());
		App.click(screen, R.id.d200_button_voltar);
		// After sign-out the backend no longer takes the sale, so it is written to the backup
		// file.
		Backend.send(RequestType.SIGNOUT, FlexUser.getInstance());
		final VendaChipSenha venda = sell(screen, R.id.buttonSitefPagamentoCredito, "5000", 0);
		final File file = new File(Environment.getExternalStorageDirectory(), "FLEXPAG/1001/358240051111110_1001.fpg");
		// The file is written asynchronously. It must then hold exactly one sale, with the request
		// id of the sale just made.
		Backend.await(() -> Serializer.deserialize(file) != null);
		final List<?> unsent = (List<?>) Serializer.deserialize(file);
		assertEquals(1, unsent.size());
		assertEquals(venda.getRequestId(), ((VendaChipSenha) unsent.get(0)).getRequestId());
	}

	/** The Gertec button connects the remembered pinpad; the plan comes from GERTEC_INIT before the value. */
	@Test
	public void gertecDebitSale() {
		// The stored name and address let the gertec button connect without the set-up.
		App.context().getSharedPreferences("stone", 0).edit().putString("chipsenha-name", "D200 01")
				.putString("chipsenha-address", ADDRESS).commit();
		final MainActivity screen = d200(R.id.tab_flex_button_gertec);
		assertTrue(screen.getIntent().getBooleanExtra("gertec", false));
		// The test waits for the connect dialog to close before starting the sale.
		Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		final VendaChipSenha venda = sell(screen, R.id.buttonSitefPagamentoDebito, "1500", 0);
		assertEquals(ComprovanteTipo.CHIP_DEBITO, venda.getComprovante().getTipo());
		assertEquals(15.0, venda.getValorTotal(), 0);
	}
}
