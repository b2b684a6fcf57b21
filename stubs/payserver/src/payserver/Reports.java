// Part of the replacement for the app's backend: balance, statements and reports, all computed from the stored
// sales, recharges and transfers.
package payserver;

import static payserver.PayServer.o;
import static payserver.PayServer.set;
import static payserver.Store.D;
import static payserver.Store.H;
import static payserver.Store.fmt;
import static payserver.Store.r2;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import payserver.PayServer.Handler;
import payserver.PayServer.Req;

final class Reports {

	private static final String[] BANDEIRAS = {"", "VISA", "MASTERCARD", "DINERS", "AMERICAN_EXPRESS", "HIPERCARD", "JCB",
			"SOROCRED", "AURA", "ELO"};

	static void routes(Map<String, Handler> m) {
		m.put("/mobile/saldo", Reports::balance);
		m.put("/mobile/listarExtrato", r -> statement(r, 0, 1, 3));
		m.put("/mobile/extratoVendaDinheiro", r -> statement(r, 3));
		m.put("/recarga/ExtratoRecarga", r -> statement(r, 4));
		m.put("/mobile/extratoTransferencias", r -> statement(r, 5));
		m.put("/mobile/mesesExtrato", Reports::months);
		m.put("/mobile/reports/pie", Reports::pie);
		m.put("/mobile/reports/bar", Reports::bar);
		m.put("/mobile/reports/comportamentalPie", Reports::behaviour);
		m.put("/mobile/reports/operadorasPie", Reports::operators);
		m.put("/mobile/relatorio/analitico", Reports::analytic);
	}

	static JSONObject balance(Req r) {
		r.only(0, 1);
		return o("saldoDisponivel", r.acc.optDouble("saldoDisponivel", 0), "saldoBloqueado", r.acc.optDouble("saldoBloqueado", 0),
				"saldoTotal", Store.total(r.acc));
	}

	private static boolean fee(JSONObject t) {
		return t.optString("tipoTransacao").matches("mensalidade|mmn");
	}

	/** Every movement of the account, newest first: tipo 0 card, 1 fee, 3 cash, 4 recharge, 5 transfer. */
	static List<JSONObject> movements(Store st, JSONObject acc) {
		String n = acc.optString("numero");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject t : st.txs) {
			if (!n.equals(t.optString("conta")))
				continue;
			String kind = t.optString("kind"), auth = t.optString("codigoAutorizacao");
			JSONObject m = o("transacao_status", Store.statusCode(t), "when", t.optLong("when"));
			if (kind.equals("cash"))
				mov(m, 3, t.optDouble("valor"), "Venda em dinheiro " + auth);
			else if (kind.equals("recharge"))
				mov(m, 4, t.has("debito") ? -t.optDouble("debito") : t.optDouble("valor"), "Recarga (" + t.optString("ddd") + ") "
						+ t.optString("numeroTelefone") + (t.has("debito") ? " pelo saldo" : " no cartao"));
			else if (fee(t))
				mov(m, 1, t.optDouble("valor"), "Pagamento de mensalidade " + auth);
			else
				mov(m, 0, t.optDouble("valorLiquido"), "Venda cartao " + auth);
			l.add(m);
		}
		for (JSONObject x : st.transfers) {
			boolean out = n.equals(x.optString("de"));
			if (out || n.equals(x.optString("para")))
				l.add(mov(o("transacao_status", 20, "when", x.optLong("when")), 5, out ? -x.optDouble("valor") : x.optDouble("valor"),
						(out ? "Transferencia para " : "Transferencia de ") + st.contas.get(x.optString(out ? "para" : "de")).optString("nome")));
		}
		l.sort((a, b) -> Long.compare(b.optLong("when"), a.optLong("when")));
		return l;
	}

	private static JSONObject mov(JSONObject m, int tipo, double valor, String descricao) {
		set(m, "tipo", tipo);
		set(m, "valor", r2(valor));
		return set(m, "descricao", descricao);
	}

	private static LocalDate[] range(Req r) {
		switch (r.i("filtroTipo", 0)) {
		case 1:
			LocalDate d = Store.parseDay(r.req("filtroDia"));
			return new LocalDate[] {d, d};
		case 2:
			YearMonth m = YearMonth.from(Store.parseDay("1/" + r.req("filtroMesAno")));
			return new LocalDate[] {m.atDay(1), m.atEndOfMonth()};
		case 3:
			return new LocalDate[] {Store.parseDay(r.req("filtroPeriodoInicial")), Store.parseDay(r.req("filtroPeriodoFinal"))};
		default:
			return null;
		}
	}

	static JSONObject statement(Req r, Integer... tipos) {
		r.only(0, 1);
		LocalDate[] range = range(r);
		JSONObject groups = new JSONObject();
		for (JSONObject m : movements(r.st, r.acc)) {
			long when = m.optLong("when");
			LocalDate d = Store.day(when);
			if (!Arrays.asList(tipos).contains(m.optInt("tipo")) || range != null && (d.isBefore(range[0]) || d.isAfter(range[1])))
				continue;
			String key = fmt(when, D);
			if (!groups.has(key))
				set(groups, key, new JSONArray());
			groups.optJSONArray(key).put(o("tipo", m.optInt("tipo"), "valor", m.optDouble("valor"), "descricao", m.optString("descricao"),
					"transacao_status", m.optInt("transacao_status"), "data", key, "hora", fmt(when, H)));
		}
		return o("saldo", Store.total(r.acc), "movimentacoes", groups);
	}

	static JSONObject months(Req r) {
		r.only(0, 1);
		Set<YearMonth> active = new HashSet<>();
		for (JSONObject m : movements(r.st, r.acc))
			active.add(YearMonth.from(Store.day(m.optLong("when"))));
		JSONObject out = new JSONObject();
		YearMonth now = YearMonth.now();
		for (int i = 1; i <= 12; i++) {
			YearMonth m = now.minusMonths(12 - i);
			set(out, String.valueOf(i), o("mes", String.format("%02d", m.getMonthValue()), "ano", String.valueOf(m.getYear()),
					"ativo", active.contains(m)));
		}
		return out;
	}

	/** Approved sales (card, chip, cash) of the account since the period the app's tipo picks (0 week, 1 month, 2 year). */
	private static List<JSONObject> sales(Req r, boolean period) {
		int tipo = r.i("tipo", -1);
		long since = !period || tipo < 0 || tipo > 2 ? 0 : System.currentTimeMillis() - new int[] {7, 30, 365}[tipo] * Store.DAY;
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject t : r.st.txs)
			if (t.optString("conta").equals(r.acc.optString("numero")) && t.optLong("when") >= since
					&& (r.tipo() != 2 || t.optString("login").equals(r.user.optString("login")))
					&& !"CANCELADO".equals(t.optString("status")))
				l.add(t);
		return l;
	}

	static JSONObject pie(Req r) {
		Map<String, Integer> count = new LinkedHashMap<>();
		for (JSONObject t : sales(r, true))
			if (t.optString("kind").matches("card|chip") && t.optInt("bandeira") > 0)
				count.merge(BANDEIRAS[t.optInt("bandeira")], 1, Integer::sum);
		return o("bandeira", new JSONObject(count));
	}

	static JSONObject bar(Req r) {
		int tipo = Math.max(0, Math.min(2, r.i("tipo", 0)));
		DateTimeFormatter f = DateTimeFormatter.ofPattern(new String[] {"dd/MM", "MM/yyyy", "yyyy"}[tipo]);
		LocalDate today = LocalDate.now();
		Map<String, Double> sum = new LinkedHashMap<>();
		for (int i = new int[] {6, 11, 4}[tipo]; i >= 0; i--)
			sum.put(f.format(tipo == 0 ? today.minusDays(i) : tipo == 1 ? today.minusMonths(i) : today.minusYears(i)), 0.0);
		for (JSONObject t : sales(r, false))
			if (!t.optString("kind").equals("recharge"))
				sum.computeIfPresent(f.format(Store.day(t.optLong("when"))), (k, v) -> r2(v + t.optDouble("valor")));
		return o(new String[] {"semana", "meses", "anos"}[tipo], new JSONObject(sum));
	}

	static JSONObject behaviour(Req r) {
		int tipo = Math.max(0, Math.min(2, r.i("tipo", 0))), filtro = Math.max(0, Math.min(3, r.i("tipoFiltro", 0)));
		String field = new String[] {"sexo", "faixaEtaria", "cor_cabelo", "etnia"}[filtro];
		Map<String, Integer> count = new LinkedHashMap<>();
		for (JSONObject t : sales(r, true)) {
			String v = t.optString(field, null);
			if (v != null && !t.optString("kind").equals("recharge"))
				count.merge(filtro == 0 ? (v.equals("1") ? "Masculino" : "Feminino") : v, 1, Integer::sum);
		}
		return o(new String[] {"semana", "mes", "ano"}[tipo], new JSONObject(count));
	}

	static JSONObject operators(Req r) {
		JSONArray ops = r.st.seed.optJSONArray("operadoras"), out = new JSONArray();
		for (int i = 0; i < ops.length(); i++) {
			JSONObject op = ops.optJSONObject(i);
			int n = 0;
			for (JSONObject t : sales(r, true))
				if (t.optString("kind").equals("recharge") && t.optInt("codigoOperadora") == op.optInt("id"))
					n++;
			out.put(o("operadora", o("id", op.optInt("id"), "codigo", op.optInt("id"), "nome", op.optString("nome")), "qtdeRecargas", n));
		}
		return o("operadoras", out);
	}

	private static final String[][] GROUPS = {{"vendidos", "ganhos", "canceladas"}, {"vendidos", "ganhos", "canceladas"},
			{"vendidos", "ganhos", "canceladas"}, {"vendidos", "ganhos", "canceladas"}, {"cartao_credito", "ganhos"},
			{"saldo", "ganhos"}, {"realizadas"}, {"realizadas", "recebidas"}, {"mensalidades", "chargebacks", "diversas"}};

	static JSONObject analytic(Req r) {
		JSONObject[] rel = new JSONObject[GROUPS.length];
		for (int i = 0; i < rel.length; i++) {
			rel[i] = o("tipo", i);
			for (String g : GROUPS[i])
				set(rel[i], g, o("quantidade", 0, "valor", 0.0));
		}
		for (JSONObject t : r.st.txs) {
			if (!t.optString("conta").equals(r.acc.optString("numero")) || r.tipo() == 2 && !t.optString("login").equals(r.user.optString("login")))
				continue;
			String kind = t.optString("kind");
			double valor = t.optDouble("valor", 0);
			if (kind.equals("cash"))
				add(rel[6], "realizadas", valor);
			else if (kind.equals("recharge")) {
				JSONObject x = rel[t.has("debito") ? 5 : 4];
				add(x, t.has("debito") ? "saldo" : "cartao_credito", t.optDouble("valorRecarga"));
				add(x, "ganhos", valor - t.optDouble("valorRecarga"));
			} else if (fee(t) && "PAGO".equals(t.optString("status")))
				add(rel[8], "mensalidades", valor);
			else if (!fee(t)) {
				JSONObject x = rel[kind.equals("chip") ? (t.optInt("chip") == 90 ? 2 : 3) : t.optBoolean("digitada") ? 1 : 0];
				if ("PAGO".equals(t.optString("status"))) {
					add(x, "vendidos", valor);
					add(x, "ganhos", t.optDouble("valorLiquido", 0));
				} else
					add(x, "canceladas", valor);
			}
		}
		for (JSONObject x : r.st.transfers) {
			if (x.optString("de").equals(r.acc.optString("numero")))
				add(rel[7], "realizadas", x.optDouble("valor"));
			if (x.optString("para").equals(r.acc.optString("numero")))
				add(rel[7], "recebidas", x.optDouble("valor"));
		}
		return o("relatorios", new JSONArray(Arrays.asList(rel)));
	}

	private static void add(JSONObject rel, String group, double valor) {
		JSONObject g = rel.optJSONObject(group);
		set(g, "quantidade", g.optInt("quantidade") + 1);
		set(g, "valor", r2(g.optDouble("valor", 0) + valor));
	}
}
