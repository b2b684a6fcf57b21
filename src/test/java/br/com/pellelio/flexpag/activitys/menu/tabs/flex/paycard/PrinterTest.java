/*
 * Drives the printer chooser from start to finish. BtPrinter.on makes a Bluetooth device with a
 * model name. choose reports that device as found, taps it and then taps Imprimir.
 * BtPrinter.printed returns what reached the printer. answer waits for a dialog's text and taps
 * one of its buttons, and storedPrinter reads the printer address that the chooser saves in shared
 * preferences. In the cash sale, the merchant copy prints first and the customer copy follows the
 * prompt. The demo print fails under the model name MPP-300 and prints under DPP-250.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.pellelio.flexpag.App;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.BtPrinter;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.TabFlexActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.dinheiro.ConfirmationDinheiroActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.dinheiro.VendaDinheiroActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.dinheiro.VendaDinheiroTest;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.Activity_TabDispositivos;

/** Choosing the Bluetooth printer and printing on it. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

	/** The phone's discovery finds the printer; the user picks it and taps Imprimir. */
	public static void choose(PrinterActivity screen, BluetoothDevice printer) {
		// found must run before the click, so that the list already holds the device at row 0, the
		// row the click picks.
		BtPrinter.found(screen, printer);
		((ListView) screen.findViewById(R.id.printer_listView_bluetooth)).performItemClick(null, 0, 0);
		App.click(screen, R.id.printer_button_imprimir);
	}

	private static void answer(String question, int button) {
		// String.valueOf turns a missing alert into the text "null", so contains can be polled
		// without throwing while the dialog is not up yet.
		Backend.await(() -> String.valueOf(App.alert()).contains(question));
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Idling the main looper runs the work the button click posted before the caller checks
		// the printer or the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String storedPrinter() {
		// This is null while no printer has ever been chosen, which the demo test checks after an
		// empty Imprimir.
		return App.context().getSharedPreferences("MySharedPreferences", 0).getString("sharedPreferences_printer_address", null);
	}

	@Test
	public void cashReceiptPrintsBothCopiesOnTheChosenPrinter() {
		final TabFlexActivity menu = App.login("maria", "123456");
		final BluetoothDevice printer = BtPrinter.on("DPP-250");
		final VendaDinheiroActivity sale = VendaDinheiroTest.sale(menu);
		App.type(sale, R.id.vendaDinheiro1_editText_descricao, "Bolo");
		App.type(sale, R.id.vendaDinheiro1_editText_qntProduto, "2");
		App.type(sale, R.id.vendaDinheiro1_editText_valorProduto, "350");
		App.click(sale, R.id.vendaDinheiro1_button_mais);
		App.click(sale, R.id.dinheiro_button_continue);
		assertNull(VendaDinheiroTest.pay(sale, "0", "1000"));
		App.click(sale, R.id.dinheiro_button_continue);
		final ConfirmationDinheiroActivity receipt = App.open(sale, ConfirmationDinheiroActivity.class);
		App.click(receipt, R.id.confirmacaoVendaDinheiro_button_print);
		final PrinterActivity screen = App.open(receipt, PrinterActivity.class);
		choose(screen, printer);
		final String copy = BtPrinter.printed();
		// Two items at 350 add up to the asserted R$7,00, and paying 1000 shows R$10,00 received
		// and R$3,00 change.
		assertTrue(copy, copy.contains("VENDA EM DINHEIRO\nMAQ=358240051111110\nVIA DO ESTABELECIMENTO (1001)"));
		assertTrue(copy, copy.contains("VALOR TOTAL=R$7,00\nVALOR RECEBIDO=R$10,00\nTROCO=R$3,00"));
		answer("via do cliente", R.id.atencao_button_voltar);
		// The customer copy must equal the merchant copy with only the copy label swapped.
		assertEquals(copy.replace("VIA DO ESTABELECIMENTO", "VIA DO CLIENTE"), BtPrinter.printed());
		Backend.await(screen::isFinishing);
		// Once the screen finishes, the printer used is remembered by its address.
		assertEquals(BtPrinter.ADDRESS, storedPrinter());
	}

	/** Configurações, tab Dispositivos, Impressora (Robolectric cannot host the tab: its screen is built alone). */
	private static PrinterActivity chooser() {
		// Every call builds a new Dispositivos screen and opens a new chooser from it.
		final Activity_TabDispositivos tab = Robolectric.buildActivity(Activity_TabDispositivos.class).setup().get();
		App.click(tab, R.id.tabDispositivos_button_impressora);
		return App.open(tab, PrinterActivity.class);
	}

	@Test
	public void demoPrintsOnlyOnAChosenPrinterOfTheKnownModel() {
		App.login("maria", "123456");
		final BluetoothDevice printer = BtPrinter.on("MPP-300");
		PrinterActivity screen = chooser();
		// With no device picked, Imprimir must do nothing: no alert, the screen stays open and
		// nothing is stored.
		App.click(screen, R.id.printer_button_imprimir);
		assertNull(App.alert());
		assertFalse(screen.isFinishing());
		assertNull(storedPrinter());

		choose(chooser(), printer);
		// Under the model name MPP-300, accepting the test-print prompt ends in a print error.
		answer("Deseja imprimir um teste?", R.id.atencao_button_voltar);
		assertTrue(App.alert().contains("Erro ao imprimir"));

		// The address is the same but the name changes, and the next pass prints, so the model
		// check goes by the device name.
		shadowOf(printer).setName("DPP-250");
		screen = chooser();
		choose(screen, printer);
		answer("Deseja imprimir um teste?", R.id.atencao_button_voltar);
		final String demo = BtPrinter.printed();
		assertTrue(demo, demo.contains("IMPRESSÃO DE TESTE\nMAQ=358240051111110"));
		assertTrue(demo, demo.contains("L=Lanchonete da Maria"));
		Backend.await(screen::isFinishing);
	}
}
