/*
 * Checks the text PrinterService sends to the stored printer for each job a screen can give it.
 * BtPrinter.stored selects the printer, and BtPrinter.printed returns what reached the paper.
 * print() builds an activity from an intent with extras, taps its print button and returns that
 * paper. has() asserts that each expected fragment appears in it. The first test covers card,
 * reissue, chip-and-PIN, recharge, cash, delivery-control and cancellation receipts, some built
 * through Backend.send. The second covers the profile and the statement sent through the printer
 * option of their send choosers.
 */
package br.com.pellelio.flexpag.models.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.pellelio.api.models.classes.*;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.flexpag.App;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.BtPrinter;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.dinheiro.ConfirmationDinheiroActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.Activity_TabDispositivos;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.ConfirmationActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.TransactionsActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.TransactionsTest;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu.PerfilActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu.StatmentActivity;

/** What PrinterService prints for each job the app's screens give it, on the stored printer. */
@RunWith(RobolectricTestRunner.class)
public class PrinterServiceTest {

	/** Opens the screen with the extras its caller gives it, taps its print button; the paper. */
	private static String print(Class<? extends Activity> screen, int button, Intent opened) {
		// setClass lets callers pass only extras; setup() takes the activity through create, start
		// and resume before the tap.
		App.click(Robolectric.buildActivity(screen, opened.setClass(App.context(), screen)).setup().get(), button);
		return BtPrinter.printed();
	}

	private static String receipt(Venda venda) {
		return print(ConfirmationActivity.class, R.id.comprovanteImpresso_button_imprimir, new Intent().putExtra("extra_venda", venda));
	}

	/**
	 * The whole paper is the failure message, so a missing line shows what was printed instead.
	 */
	private static void has(String paper, String... lines) {
		for (String line : lines)
			assertTrue(paper, paper.contains(line));
	}

	@Test
	public void printsEachKindOfReceipt() {
		App.login("maria", "123456");
		BtPrinter.stored("DPP-250");
		final Venda card = TransactionsTest.sale();
		final String code = card.getComprovante().getCodigoAutorizacao();
		final Activity devices = Robolectric.buildActivity(Activity_TabDispositivos.class).setup().get();
		// Tapping the checkbox turns automatic printing on; the same tap below turns it off again.
		App.click(devices, R.id.tabDispositivos_checkBox_imprimirAutomatico);
		Robolectric.buildActivity(ConfirmationActivity.class, new Intent().putExtra("extra_venda", card)).setup();
		// With automatic printing on, simply opening the confirmation screen prints. A second of
		// looper time lets that print run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		has(BtPrinter.printed(), "VISA\nVENDA CRÉDITO À VISTA\n", "VIA DO ESTABELECIMENTO (1001)", "AUTORIZAÇÃO=" + code,
				"CARTÃO=4111 **** **** 1111", "__________________________\nANA LIMA\n");
		App.click(devices, R.id.tabDispositivos_checkBox_imprimirAutomatico);
		// The reemissao extra adds a reissue header above the brand line.
		has(print(ConfirmationActivity.class, R.id.comprovanteImpresso_button_imprimir,
				new Intent().putExtra("extra_venda", card).putExtra("reemissao", true)), "\nREEMISSÃO DE COMPROVANTE\nVISA\n");

		final VendaChipSenha chip = new VendaChipSenha();
		final ComprovanteChipSenha pinpad = new ComprovanteChipSenha();
		pinpad.setData(Calendar.getInstance());
		pinpad.setTipo(ComprovanteTipo.CHIP_DEBITO);
		pinpad.setCodigoAutorizacao("A1B2C3");
		// The host NSU 4711 is printed as DOC.
		pinpad.setNSUHost("4711");
		chip.setComprovante(pinpad);
		// The chip sale takes the card sale's client, and its paper shows the same VISA brand.
		chip.setCliente(card.getCliente());
		chip.setValorTotal(12.5);
		chip.setParcelas(1);
		has(receipt(chip), "VISA - CHIP/SENHA\nVENDA A DEBITO\n", "DOC=4711\nAUTORIZAÇÃO=A1B2C3", "AUTORIZADA MEDIANTE SENHA");

		final Venda recharge = new Venda();
		final Recarga recarga = new Recarga();
		final Celular celular = new Celular();
		celular.setDDD("11");
		celular.setTelefone("988881234");
		recarga.setCelular(celular);
		recarga.setOperadoraSelecionada(new Operadora());
		recarga.getOperadoraSelecionada().setId(1);
		recarga.setValor(10);
		recarga.setTipo(RecargaTipo.SALDO);
		recharge.setRecarga(recarga);
		recharge.setCliente(new Cliente());
		recharge.getCliente().setCelular(celular);
		recharge.setValorTotal(10.0);
		recharge.setParcelas(1);
		recharge.setDescricao("Recarga VIVO");
		// The recharge goes through the backend first, and its response is printed. The phone is
		// formatted as "(DDD) number": "11" and "988881234" give "(11) 988881234".
		has(receipt(Backend.<Venda>send(RequestType.RECHARGE, recharge).response), "VENDA COM SALDO", "DESCRIÇÃO=Recarga VIVO",
				"TELEFONE=(11) 988881234");

		final Venda cash = new Venda();
		cash.setCliente(new Cliente());
		cash.getCliente().setDinheiro(new Dinheiro());
		cash.getCliente().getDinheiro().setValorRecebido(20);
		cash.setValorTotal(14.5);
		cash.setValorTotalLiquido(14.5);
		cash.setDescricao("Lanche");
		cash.setProdutos(Arrays.asList(new Produto("Coxinha", "", 6.5, "50", "", "10", "", 2, "1", "UN"),
				new Produto("Bala", "", 0.5, "0", "", "0", "", 3, "-1", "XX")));
		has(print(ConfirmationDinheiroActivity.class, R.id.confirmacaoVendaDinheiro_button_print,
				new Intent().putExtra("extra_venda", Backend.<Venda>send(RequestType.PAYMENT_MONEY, cash).response)),
				"PRODUTOS ESTOQUE\n2UN - Coxinha         - R$13,00\n\nPRODUTOS AVULSO\n3XX - Bala             - R$1,50\n");

		// commit() writes synchronously, so the very next receipt already sees delivery control on
		// and adds the barcode line after the cardholder.
		App.context().getSharedPreferences("MySharedPreferences", 0).edit().putBoolean("controlaEntregaProduto", true).commit();
		has(receipt(card), "ANA LIMA\n\nCOD. BARRAS: ");
		// Cancelling through the backend returns the sale with a cancellation code, which the
		// receipt prints under the ESTORNO header.
		final Venda cancelled = Backend.<Venda>send(RequestType.CANCEL_PAYMENT, card).response;
		has(receipt(cancelled), "\nESTORNO\n", "CÓD. ESTORNO=" + cancelled.getComprovante().getCodigoCancelamento());
	}

	private static void sendByPrinter(Activity screen, int button) {
		App.click(screen, button);
		// Item 0 of the send chooser is the printer.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	@Test
	public void printsTheProfileAndTheStatement() {
		BtPrinter.stored("DPP-250");
		sendByPrinter(TransactionsTest.fromMainMenu(R.id.tabFlex_button_perfil, PerfilActivity.class), R.id.perfil_button_enviar);
		has(BtPrinter.printed(), "PERFIL - ASSOCIADO", "LOGIN=maria\nNOME=Maria Souza", "ESTABELECIMENTO=1001");

		final TransactionsActivity menu = TransactionsTest.menu();
		TransactionsTest.sale();
		App.click(menu, R.id.transfers_button_extrato);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		final StatmentActivity statement = App.open(menu, StatmentActivity.class);
		final ExpandableListView list = statement.findViewById(R.id.statment_expandableListView_list1);
		// The statement loads asynchronously; sending before the list has an adapter would print
		// without the sale.
		Backend.await(() -> list.getExpandableListAdapter() != null);
		sendByPrinter(statement, R.id.statment_button_send);
		// The sale's description is cut short with "..." to fit the statement's column.
		has(BtPrinter.printed(), "EXTRATO\n", "DISP  Venda cart...  R$");
	}
}
