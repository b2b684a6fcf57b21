/*
 * Robolectric tests for the screen that prints setup sheets for an external barcode reader.
 * sheet() logs in, opens the screen from the sales assistance menu and picks an item from its list
 * dialog; each test then follows the printing path that item leads to. With a printer stored, the
 * chosen sheet is printed at once and the screen closes; without one, the printer chooser opens
 * and prints on the chosen device. Item 0 starts the system request to enable Bluetooth.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.leitor_externo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.pellelio.flexpag.App;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.BtPrinter;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.assistencia_vendas.AssistenciaVendasMenuActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.PrinterActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.PrinterTest;

/** The external barcode reader's configuration sheet, from Opções, Assistência de vendas. */
@RunWith(RobolectricTestRunner.class)
public class PrintConfiguracaoLeitorExternoTest {

	private static PrintConfiguracaoLeitorExterno sheet(int item) {
		final AssistenciaVendasMenuActivity assistencia = App.assistencia(App.login("maria", "123456"));
		App.click(assistencia, R.id.assistenciaVendas_button_leitorExterno);
		final PrintConfiguracaoLeitorExterno screen = App.open(assistencia, PrintConfiguracaoLeitorExterno.class);
		// The list dialog opens with the screen; the looper is idled after the click so the work
		// the choice posts runs before the screen is returned.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void chosenSheetIsPrintedOnTheStoredPrinter() {
		// A stored printer lets the sheet print without the chooser.
		BtPrinter.stored("DPP-250");
		final PrintConfiguracaoLeitorExterno screen = sheet(1);
		// Only the end of the printed text is compared, so whatever header comes before the three
		// steps does not matter.
		assertTrue(BtPrinter.printed().endsWith("Ativar captura automatica\n\nPistole a sequencia impressa para configuracao\n"
				+ "Passo 1\n+SETF\n\nPasso 2\n+E1H\n\nPasso 3\n+ENDF\n\n"));
		// The screen finishes after printing, possibly later, so the test waits instead of
		// asserting at once.
		Backend.await(screen::isFinishing);
	}

	@Test
	public void withoutAStoredPrinterTheSheetGoesThroughTheChooser() {
		// A device is made available but nothing is stored, so item 3 has to go through the
		// chooser.
		final BluetoothDevice printer = BtPrinter.on("DPP-250");
		final PrinterActivity chooser = App.open(sheet(3), PrinterActivity.class);
		PrinterTest.choose(chooser, printer);
		final String paper = BtPrinter.printed();
		assertTrue(paper, paper.contains("Restaurar configuracoes de Fabrica") && paper.contains("\n+RETF\n"));
		shadowOf(Looper.getMainLooper()).idle();
		// String.valueOf turns a missing alert into "null", so the check passes both when no alert
		// is shown and when one without "via do cliente" is shown.
		assertFalse(String.valueOf(App.alert()).contains("via do cliente"));
	}

	@Test
	public void bluetoothOffIsAskedOnFirst() {
		final PrintConfiguracaoLeitorExterno screen = sheet(0);
		// Picking item 0 makes the screen start the system request to enable Bluetooth.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivity().getAction());
	}
}
