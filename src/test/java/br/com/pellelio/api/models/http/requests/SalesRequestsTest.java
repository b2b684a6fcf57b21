/*
 * Exercises the sale, statement, report, transfer, wallet, delivery and grouping requests against
 * the replacement backend. Each goes through Backend.send, which builds the request with
 * RequestFactory and runs the main looper until the listener has an answer. Every test signs in
 * first in setUp, so the shared FlexUser carries a fresh access token. The backend and what it
 * stores live for the whole JVM. Tests therefore compare values before and after their own action
 * instead of absolute ones, and the static counter gives each sale an amount of its own.
 */
package br.com.pellelio.api.models.http.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static br.com.pellelio.api.models.http.requests.RequestType.*;
import static br.com.pellelio.flexpag.Backend.send;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import br.com.pellelio.api.models.classes.*;
import br.com.pellelio.flexpag.Backend;

/** The rules the sale jobs rest on, and the requests no screen calls, through the app's own requests. */
@RunWith(RobolectricTestRunner.class)
public class SalesRequestsTest {

	/**
	 * Counts the sales made in this JVM. It is static because JUnit builds a new instance for each
	 * test. The transfer test increments it too.
	 */
	private static int sales;

	@Before
	public void setUp() {
		// Reuses the running server if there is one, and clears the app's stored databases and any
		// earlier alert.
		Backend.start();
		// A null error means sign-in worked; the requests that follow depend on the token it
		// leaves in FlexUser.
		assertNull(send(SIGNIN, Backend.terminalUser("maria", "123456")).error);
	}

	/** A typed card sale of an amount no other sale of this JVM has (the backend refuses duplicates). */
	private static <V extends Venda> V sale(V venda, String pan, Bandeira bandeira) {
		final CartaoCredito card = new CartaoCredito();
		card.setNumero(pan);
		card.setBandeira(bandeira);
		card.setMesValidade("12");
		card.setAnoValidade("2099");
		venda.setCliente(new Cliente());
		venda.getCliente().setCartaoCredito(card);
		venda.getCliente().setDocumentos(Arrays.asList());
		// The pre-increment makes the first sale 21.37, the second 22.37 and so on, so no two
		// sales of one run share an amount.
		venda.setValorTotal(20.37 + ++sales);
		return venda;
	}

	private static double balance() {
		// If the request fails, only error is set, response stays null and getTotal throws.
		return Backend.<Saldo>send(BALANCE_ASSOCIATE, FlexUser.getInstance()).response.getTotal();
	}

	private static Movimentacao movement(RequestType statement, String text) {
		// Returns the first movement in that statement whose description ends with text, such as
		// an authorisation code or a payee, or null when none does.
		for (Movimentacao m : Backend.<Extrato>send(statement, null).response.getMovimentacoes())
			if (m.getDescricao().endsWith(text))
				return m;
		return null;
	}

	/** The report's number for that label, or 0. */
	private static double value(RequestType type, Object data, String label) {
		for (Object o : Backend.<List<?>>send(type, data).response) {
			// Each report class keeps its label and number in its own getters. Any other element
			// is read by reflection from fields named index and value.
			final Object[] lv = o instanceof ReportsPie ? new Object[] {((ReportsPie) o).getBandeira(), ((ReportsPie) o).getValue()}
					: o instanceof ReportsBar ? new Object[] {((ReportsBar) o).getX(), ((ReportsBar) o).getY()}
					: o instanceof ReportsPieOperatos ? new Object[] {((ReportsPieOperatos) o).getOperadora(), ((ReportsPieOperatos) o).getValue()}
					: new Object[] {ReflectionHelpers.getField(o, "index"), ReflectionHelpers.getField(o, "value")};
			// Calling equals on label keeps a null label in the report from throwing.
			if (label.equals(lv[0]))
				return ((Number) lv[1]).doubleValue();
		}
		// A label the report lacks counts as 0, so the first sale for that label still compares as
		// 0 + 1.
		return 0;
	}

	@Test
	public void declinedCardLeavesTheBalance() {
		final double before = balance();
		// This card number differs from the approved sales' number only in its last digit, and the
		// backend is expected to decline it.
		final Venda venda = sale(new Venda(), "4111111111111112", Bandeira.VISA);
		final Backend.Answer<Venda> answer = send(PAYMENT, venda);
		assertEquals(3002, answer.error.getErrorId());
		// The error's data is the request id the sale was given, as a string.
		assertEquals(String.valueOf(venda.getRequestId()), answer.error.getData());
		// A declined sale must leave the balance unchanged; the 0.001 tolerance absorbs double
		// rounding.
		assertEquals(before, balance(), 0.001);
	}

	@Test
	public void sessionTakenOverAsksForANewLogin() {
		// Signing in again issues a new token. Restoring the old one makes the next request carry
		// a token that is no longer current, which must be answered with 3009.
		final String old = FlexUser.getInstance().getAccessToken();
		send(SIGNIN, Backend.terminalUser("maria", "123456"));
		FlexUser.getInstance().setAccessToken(old);
		assertEquals(3009, send(BALANCE_ASSOCIATE, FlexUser.getInstance()).error.getErrorId());
	}

	@Test
	public void saleShowsInStatementAndBalanceUntilCancelled() {
		final double before = balance();
		final Venda venda = Backend.<Venda>send(PAYMENT, sale(new Venda(), "4111111111111111", Bandeira.VISA)).response;
		// The authorisation code is what finds this sale's line in the statement.
		final String auth = venda.getComprovante().getCodigoAutorizacao();
		final Movimentacao sold = movement(STATMENT_ASSOCIATE, auth);
		assertEquals(ComprovanteStatus.DISPONIVEL, sold.getStatus());
		// The balance grows by exactly the movement's value. Cancelling restores it and marks both
		// the receipt and the movement CANCELADO.
		assertEquals(before + sold.getValor(), balance(), 0.001);
		assertEquals(ComprovanteStatus.CANCELADO, Backend.<Venda>send(CANCEL_PAYMENT, venda).response.getComprovante().getStatus());
		assertEquals(before, balance(), 0.001);
		assertEquals(ComprovanteStatus.CANCELADO, movement(STATMENT_ASSOCIATE, auth).getStatus());
	}

	@Test
	public void cardSaleShowsInPieBarAndBehaviouralReports() {
		// The bar report labels days as dd/MM, so today's bar is the one this sale adds to.
		final String today = new SimpleDateFormat("dd/MM").format(new Date());
		final List<Integer> ages = Arrays.asList(0, 1);
		// Every report is read before the sale, and the same ages list is passed again after it,
		// so each before and after value is read in the same way.
		final double pie = value(REPORTS_PIE, 0, "MASTERCARD"), bar = value(REPORTS_BAR, 0, today), old = value(REPORTS_PIE_BEHAVIORAL, ages, "60+");
		final VendaComportamental venda = sale(new VendaComportamental(), "5555555555554444", Bandeira.MASTERCARD);
		venda.setFaixaEtaria("60+");
		assertNull(send(PAYMENT, venda).error);
		// The pie and behavioural reports count sales, so each grows by exactly 1. The bar report
		// sums amounts, so it grows by the sale's total.
		assertEquals(pie + 1, value(REPORTS_PIE, 0, "MASTERCARD"), 0);
		assertEquals(bar + venda.getValorTotal(), value(REPORTS_BAR, 0, today), 0.001);
		assertEquals(old + 1, value(REPORTS_PIE_BEHAVIORAL, ages, "60+"), 0);
	}

	@Test
	public void rechargeShowsInTheOperatorsReport() {
		final double before = value(REPORTS_PIE_OPERATOS, 0, "VIVO");
		final Recarga recarga = new Recarga();
		recarga.setCelular(new Celular());
		recarga.getCelular().setDDD("11");
		recarga.getCelular().setTelefone("988881234");
		recarga.setOperadoraSelecionada(new Operadora());
		// Operator id 1 is expected to be counted under the VIVO label read in the report.
		recarga.getOperadoraSelecionada().setId(1);
		recarga.setValor(10);
		recarga.setTipo(RecargaTipo.SALDO);
		final Venda venda = new Venda();
		venda.setCliente(new Cliente());
		venda.setRecarga(recarga);
		assertNull(send(RECHARGE, venda).error);
		assertEquals(before + 1, value(REPORTS_PIE_OPERATOS, 0, "VIVO"), 0);
	}

	@Test
	public void cashSaleShowsInTheMoneyStatement() {
		// sale still attaches a card, here with a null number and brand. The amount received
		// equals the total.
		final Venda venda = sale(new Venda(), null, null);
		venda.getCliente().setDinheiro(new Dinheiro());
		venda.getCliente().getDinheiro().setValorRecebido(venda.getValorTotal());
		final Movimentacao m = movement(STATMENT_MONEY, Backend.<Venda>send(PAYMENT_MONEY, venda).response.getComprovante().getCodigoAutorizacao());
		assertEquals(MovimentacaoTipo.DINHEIRO, m.getTipo());
		assertEquals(venda.getValorTotal(), m.getValor(), 0.001);
	}

	@Test
	public void newTransferPasswordMovesMoneyIntoTheTransfersStatement() {
		// Changes the transfer password from 1234 to 5678. The finally block changes it back, even
		// when an assertion fails, so later tests find 1234 again.
		assertTrue(Backend.<Boolean>send(PASSWORD_TRANSFERS, new String[] {"1234", "5678", "false"}).response);
		try {
			// The post-increment plus division by 100.0 turns the counter into cents. With sales
			// at 3, for example, the amount is 1.03, and the counter moves on for later sales.
			final double valor = 1 + sales++ / 100.0;
			// The nanoTime suffix keeps this string distinct from every earlier transfer in the
			// JVM.
			final Transferencia asked = new Transferencia(null, 1000, null, valor, "c" + System.nanoTime(), "5678");
			final Transferencia pending = Backend.<Transferencia>send(SOLICITA_TRANSFERENCIA_SALDO, asked).response;
			// Before the transfer is finished, pending gets the protocol that was sent and the SMS
			// token the backend issued for its transfer protocol.
			pending.setProtocolo(asked.getProtocolo());
			pending.setToken(Backend.transferToken(pending.getProtocoloTranferencia()));
			assertNull(send(FINALIZA_TRANSFERENCIA_SALDO, pending).error);
			final Movimentacao m = movement(STATMENT_TRANSFERS, pending.getFavorecido());
			assertEquals(MovimentacaoTipo.TRANSFERENCIA, m.getTipo());
			// The money leaves the account, so the movement's value is the negated amount.
			assertEquals(-valor, m.getValor(), 0.001);
		} finally {
			send(PASSWORD_TRANSFERS, new String[] {"5678", "1234", "false"});
		}
	}

	@Test
	public void walletCheckRefusesABadCpf() {
		final ValidarCartaoCarteira carteira = new ValidarCartaoCarteira();
		carteira.setNome("Ana Lima");
		carteira.setCpf("52998224725");
		assertTrue(Backend.<Boolean>send(CARTEIRA_VALIDA, carteira).response);
		// The two numbers differ only in their last digit. The backend accepts the first and must
		// refuse this one with 4005.
		carteira.setCpf("52998224726");
		assertEquals(4005, send(CARTEIRA_VALIDA, carteira).error.getErrorId());
	}

	@Test
	public void deliveryAnswersForASalesAuthorisationCode() {
		final Venda venda = Backend.<Venda>send(PAYMENT, sale(new Venda(), "4111111111111111", Bandeira.VISA)).response;
		// Delivery is asked for with the sale's request id and its authorisation code, both as
		// strings.
		final String[] ids = {String.valueOf(venda.getRequestId()), venda.getComprovante().getCodigoAutorizacao()};
		assertTrue(Backend.<Boolean>send(PAYMENT_DELIVER_PRODUCT, ids).response);
		// An id and code that belong to no sale must give 3003.
		assertEquals(3003, send(PAYMENT_DELIVER_PRODUCT, new String[] {"1", "999999"}).error.getErrorId());
	}

	@Test
	public void paymentIdsGetANewGroupEachTime() {
		final long first = Backend.<Long>send(TRANSACAO_GROUP, "11;12").response;
		assertTrue(first > 0);
		// The same ids string must yield a positive group that differs from the previous one. The
		// cast unboxes the Long so the two are compared as values.
		assertNotEquals(first, (long) Backend.<Long>send(TRANSACAO_GROUP, "11;12").response);
	}
}
