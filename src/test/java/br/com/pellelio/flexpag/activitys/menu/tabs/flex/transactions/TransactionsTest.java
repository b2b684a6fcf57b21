/*
 * Holds helpers shared by the transaction tests, plus two checks of the transactions menu. menu
 * and fromMainMenu log in, tap a main-menu button and answer its password dialog with the login
 * password before opening the screen. onDialog finds a view in the newest dialog. sale builds a
 * typed VISA card sale, pays it through Backend.send and stores the server's answer in the receipt
 * DAO. Screens that read the phone's receipts and screens that ask the server both see that sale.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import br.com.pellelio.api.models.classes.Bandeira;
import br.com.pellelio.api.models.classes.CartaoCredito;
import br.com.pellelio.api.models.classes.Cliente;
import br.com.pellelio.api.models.classes.Localidade;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.flexpag.App;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.TabFlexActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu.ActivityMapsVendas;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu.IncomingActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu.RelatorioAnaliticoActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu.TransfersActivity;
import br.com.pellelio.flexpag.models.dao.DAO;
import br.com.pellelio.flexpag.models.dao.DAOFactory;

/** The transactions menu and the receivables; helpers for the menu's screens. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

	/**
	 * Counts the calls to sale() while this class stays loaded, and gives each sale a different
	 * total.
	 */
	private static int sSales;

	/** Maria logs in and opens Transações with her password. */
	public static TransactionsActivity menu() {
		return fromMainMenu(R.id.tabFlex_button_transacoes, TransactionsActivity.class);
	}

	/** Maria logs in and opens a main-menu button that asks her password. */
	public static <T extends Activity> T fromMainMenu(int button, Class<T> type) {
		final TabFlexActivity tab = App.login("maria", "123456");
		App.click(tab, button);
		((EditText) onDialog(R.id.password_editText_password)).setText("123456");
		onDialog(R.id.password_button_ok).performClick();
		// App.open expects the screen to have been started from the tab.
		return App.open(tab, type);
	}

	/** The view of that id in the dialog on top. */
	public static View onDialog(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** A typed VISA sale located in São Paulo, of a value new each time, paid and stored as PaycardActivity does. */
	@SuppressWarnings("unchecked")
	public static Venda sale() {
		final CartaoCredito cartao = new CartaoCredito();
		cartao.setBandeira(Bandeira.VISA);
		cartao.setNumero("4111111111111111");
		cartao.setCodigoSeguranca("123");
		cartao.setMesValidade("12");
		cartao.setAnoValidade("40");
		cartao.setTitular("ANA LIMA");
		final Cliente cliente = new Cliente();
		cliente.setCartaoCredito(cartao);
		cliente.setDocumentos(new ArrayList<>());
		final Localidade local = new Localidade();
		local.setLatitude(-23.55);
		local.setLongitude(-46.63);
		final Venda venda = new Venda();
		venda.setCliente(cliente);
		venda.setLocalidade(local);
		venda.setDescricao("Bolo");
		// The first call totals 7.01, the second 7.02, and so on, so no two sales share a value.
		venda.setValorTotal(7 + ++sSales / 100.0);
		venda.setParcelas(1);
		final Backend.Answer<Venda> paid = Backend.send(RequestType.PAYMENT, venda);
		// A payment error fails the test here, before anything is stored.
		assertNull(paid.error);
		((DAO<Venda>) DAOFactory.getInstance(App.context()).getFactory(DAOFactory.DAO_RECEIPT)).insertInto(paid.response);
		return paid.response;
	}

	@Test
	public void buttonsOpenTheirScreens() {
		final TransactionsActivity menu = menu();
		// For this user the sales-report button is hidden.
		assertEquals(View.GONE, menu.findViewById(R.id.transfers_button_relatorioVendas).getVisibility());
		App.click(menu, R.id.transfers_button_transfers);
		App.open(menu, TransfersActivity.class);
		App.click(menu, R.id.transfers_button_relatorioVendasMaps);
		App.open(menu, ActivityMapsVendas.class);
		App.click(menu, R.id.transfers_button_relatorioVendasAnalitico);
		App.open(menu, RelatorioAnaliticoActivity.class);
	}

	/** The menu hides the button for every user type; tapped anyway, the screen opens. */
	@Test
	public void receivablesOpenBehindTheirHiddenButton() {
		final TransactionsActivity menu = menu();
		assertEquals(View.GONE, menu.findViewById(R.id.transfers_button_recebiveis).getVisibility());
		App.click(menu, R.id.transfers_button_recebiveis);
		final IncomingActivity incoming = App.open(menu, IncomingActivity.class);
		App.click(incoming, R.id.recebiveis_button_back);
		// The back button finishes the receivables screen.
		assertTrue(incoming.isFinishing());
	}
}
