// Part of the replacement for the app's backend: card, chip, cash and recharge sales and what follows them
// (status, lists, signature, cancellation, delivery, locations, SMS and payment groups).
package payserver;

import static payserver.PayServer.o;
import static payserver.PayServer.set;
import static payserver.Store.D;
import static payserver.Store.H;
import static payserver.Store.fmt;
import static payserver.Store.r2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import payserver.PayServer.Fail;
import payserver.PayServer.Handler;
import payserver.PayServer.Req;

final class Sales {

	static void routes(Map<String, Handler> m) {
		m.put("/mobile/transacao", Sales::card);
		m.put("/mobile/transacao/pinpad", Sales::card);
		m.put("/mobile/transacao/chipsenha", Sales::chip);
		m.put("/mobile/transacaoDinheiro", Sales::cash);
		m.put("/mobile/transacaoStatus", Sales::status);
		m.put("/mobile/listarUltimasTransacoes", Sales::list);
		m.put("/mobile/assinatura", Sales::sign);
		m.put("/mobile/cancelarTransacao", Sales::cancel);
		m.put("/mobile/cancelarTransacao/pinpad", Sales::cancel);
		m.put("/mobile/entregaProdutos", Sales::deliver);
		m.put("/mobile/transacao/localizacao", Sales::locations);
		m.put("/mobile/transacao/sms", Sales::sms);
		m.put("/checkoutweb/compesa/group", Sales::group);
		m.put("/recarga/obterOperadoras", Sales::operators);
		m.put("/recarga/obterValoresOperadora", Sales::values);
		m.put("/recarga/transacao", Sales::recharge);
	}

	private static Fail decline(int code, String error, String desc) {
		return new Fail(400, code, error, desc);
	}

	private static JSONObject base(Req r, String kind) {
		boolean loc = r.s("latitude") != null && r.s("longitude") != null;
		if (!r.req("idRequest").matches("\\d{1,18}"))
			throw Fail.bad("idRequest deve ser numerico.");
		JSONObject t = o("kind", kind, "conta", r.acc.optString("numero"), "login", r.user.optString("login"),
				"maq", r.maq == null ? null : r.maq.optString("numeroLogico"), "idRequest", r.req("idRequest"),
				"when", System.currentTimeMillis(), "status", "PAGO", "descricao", r.s("descricao"),
				"latitude", loc ? r.num("latitude") : null, "longitude", loc ? r.num("longitude") : null,
				"endereco", r.s("endereco"), "compesaIds", r.s("compesaIds"));
		for (String k : new String[] {"sexo", "faixaEtaria", "cor_cabelo", "etnia", "perfil_cliente"})
			if (r.s(k) != null && !"0".equals(r.s(k)))
				set(t, k, r.s(k));
		return t;
	}

	private static void terminal(Req r) {
		if (r.maq == null || r.maq.optInt("status") == 2)
			throw decline(3015, "Maquineta bloqueada", "Esta maquineta nao esta habilitada para vendas.");
		if (r.maq.optInt("status") != 1)
			throw decline(3006, "Maquineta bloqueada temporariamente", "Desbloqueie a maquineta para voltar a vender.");
	}

	private static Fail declined(Req r, JSONObject t, Fail f) {
		set(t, "status", "CANCELADO");
		set(t, "fail", new JSONArray().put(f.code).put(f.getMessage()).put(f.desc));
		r.st.declined.put(t.optString("conta") + "/" + t.optString("idRequest"), t);
		return f;
	}

	static boolean luhn(String pan) {
		int sum = 0;
		for (int i = 0; i < pan.length(); i++) {
			int d = pan.charAt(pan.length() - 1 - i) - '0';
			sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
		}
		return sum % 10 == 0;
	}

	static String mask(String pan) {
		return pan.length() <= 4 ? pan : "*".repeat(pan.length() - 4) + pan.substring(pan.length() - 4);
	}

	/** Checks the card the app sent (number, expiry, brand of the plan) and records it on the sale. */
	private static int checkCard(Req r, JSONObject t, JSONObject plano, int code) {
		String pan = r.req("numeroCartao").replaceAll("[\\s-]", "");
		set(t, "pan", pan);
		set(t, "cartaoMascarado", mask(pan));
		set(t, "nomePortador", r.s("nomePortador"));
		if (!pan.matches("\\d{13,19}") || !luhn(pan))
			throw decline(code, "Transacao nao autorizada", "Numero de cartao invalido.");
		int mes = r.i("mesValidade", 0), ano = r.i("anoValidade", 0);
		if (mes < 1 || mes > 12 || ano < 0 || YearMonth.of(ano < 100 ? 2000 + ano : ano, mes).isBefore(YearMonth.now()))
			throw decline(code, "Transacao nao autorizada", "Cartao vencido ou validade invalida.");
		int b = r.i("bandeira", 0);
		if (b < 1 || b > 9 || Store.brandMax(plano, b) == 0)
			throw decline(code == 3012 ? code : 3007, "Bandeira indisponivel", "A bandeira deste cartao nao esta ativa no plano.");
		set(t, "bandeira", b);
		return b;
	}

	/** The products of the sale as snapshots, checked against the stock before anything changes. */
	private static JSONArray products(Req r) throws Exception {
		JSONArray out = new JSONArray();
		String s = r.s("produtos");
		JSONArray in = s == null ? null : new JSONObject(s).optJSONArray("produtos");
		for (int i = 0; in != null && i < in.length(); i++) {
			JSONObject item = in.getJSONObject(i), p = r.st.produto(r.acc, item.optString("id"));
			int q = item.optInt("quantidade");
			if (p == null && item.optLong("id") <= 0)
				continue; // a loose item (id <= 0) is outside the stock
			if (p == null)
				throw new Fail(404, 4004, "Produto nao encontrado", "O produto " + item.optString("id") + " nao esta no estoque.");
			if (q > p.optInt("quantidade"))
				throw new Fail(400, 4010, "Estoque insuficiente", "Restam " + p.optInt("quantidade") + " de " + p.optString("nome") + ".");
			if (q > 0)
				out.put(Store.produtoView(p, q));
		}
		return out;
	}

	private static void stock(Req r, JSONObject t, int sign) {
		JSONArray a = t.optJSONArray("produtos");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject p = r.st.produto(r.acc, a.optJSONObject(i).optString("id"));
			if (p != null)
				set(p, "quantidade", p.optInt("quantidade") + sign * Integer.parseInt(a.optJSONObject(i).optString("quantidade")));
		}
	}

	private static JSONObject receipt(JSONObject t) {
		return o("codigoAutorizacao", t.optString("codigoAutorizacao"), "data", fmt(t.optLong("when"), D),
				"hora", fmt(t.optLong("when"), H));
	}

	static JSONObject card(Req r) throws Exception {
		JSONObject t = base(r, "card"), plano = r.st.plano(r.acc);
		String tipo = r.s("tipoTransacao");
		boolean fee = "mensalidade".equals(tipo) || "mmn".equals(tipo);
		double valor;
		try {
			terminal(r);
			valor = r2(r.num("valor"));
			int parcelas = Math.max(1, r.i("parcelas", 1));
			boolean digitada = !"false".equals(r.s("vendaDigitada"));
			set(t, "valor", valor);
			set(t, "parcelas", parcelas);
			set(t, "digitada", digitada);
			set(t, "tipoTransacao", tipo);
			set(t, "cpfPortador", r.s("cpfPortador"));
			set(t, "cnpjPortador", r.s("cnpjPortador"));
			int b = checkCard(r, t, plano, 3002);
			if (!fee && (r.acc.optDouble("saldoDisponivel", 0) < 0 || !r.acc.optBoolean("mmnPago", true)))
				throw decline(3004, "Associado nao autorizado", "Ha pendencias administrativas na conta.");
			if ("mmn".equals(tipo) && r.acc.optBoolean("mmnPago", true))
				throw decline(3018, "Pagamento em duplicidade", "A adesao ja foi paga.");
			if (valor < plano.optDouble("ticketMinimo", 0) || valor > plano.optDouble("ticketMaximo", 0))
				throw decline(3002, "Transacao nao autorizada", "Valor fora dos limites do plano (R$ "
						+ plano.optDouble("ticketMinimo", 0) + " a R$ " + plano.optDouble("ticketMaximo", 0) + ").");
			if (parcelas > Store.brandMax(plano, b))
				throw decline(3008, "Parcelamento nao permitido", "A bandeira permite no maximo " + Store.brandMax(plano, b) + " parcelas.");
			// Typed-in sales are limited to 5% of the plan's maximum ticket.
			if (digitada && (!r.acc.optBoolean("vendaDigitada") || valor > plano.optDouble("ticketMaximo", 0) * 0.05))
				throw decline(3000, "Venda digitada nao permitida", "Use o leitor de cartao para este valor.");
			for (JSONObject x : r.st.txs)
				if (x.optString("conta").equals(t.optString("conta")) && "PAGO".equals(x.optString("status"))
						&& t.optString("pan").equals(x.optString("pan")) && valor == x.optDouble("valor")
						&& Store.day(x.optLong("when")).equals(LocalDate.now()))
					throw decline(3001, "Transacao duplicada", "Ja houve hoje uma venda aprovada com este cartao e este valor.");
			set(t, "produtos", products(r));
		} catch (Fail f) {
			throw declined(r, t, f);
		}
		double liq = r.num("valorLiquido", 0);
		if (liq <= 0 || liq > valor)
			liq = valor * (1 - plano.optDouble("taxaAdministrativa", 0) / 100) - plano.optDouble("taxaPorTransacao", 0);
		set(t, "valorLiquido", r2(liq));
		set(t, "codigoAutorizacao", r.st.authCode());
		if ("mensalidade".equals(tipo))
			set(r.acc, "saldoDisponivel", Math.max(0, r.acc.optDouble("saldoDisponivel", 0)));
		else if (fee) {
			set(r.acc, "mmnPago", true);
			set(r.acc, "mmnValor", 0);
		} else
			r.st.saldo(r.acc, r2(liq));
		stock(r, t, -1);
		r.st.txs.add(t);
		return receipt(t);
	}

	static JSONObject chip(Req r) throws Exception {
		String itk = r.req("initiatorTransactionKey"), id = r.req("idRequest");
		r.req("recipientTransactionIdentification");
		r.req("stoneRequestId");
		for (JSONObject x : r.st.txs)
			if (x.optString("conta").equals(r.acc.optString("numero")) && (itk.equals(x.optString("itk")) || id.equals(x.optString("idRequest"))))
				return new JSONObject();
		terminal(r);
		JSONObject t = base(r, "chip");
		SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			set(t, "when", f.parse(r.req("dataHora")).getTime());
		} catch (ParseException | Fail e) {
			// the pinpad time is kept when it can be read, else the arrival time stands
		}
		double valor = r2(r.num("valor")), liq = r.num("valorLiquido", valor);
		set(t, "valor", valor);
		set(t, "valorLiquido", r2(liq > 0 && liq <= valor ? liq : valor));
		set(t, "parcelas", Math.max(1, r.i("parcelas", 1)));
		set(t, "bandeira", r.i("bandeira", 0) > 0 ? r.i("bandeira", 0) : null);
		set(t, "cartaoMascarado", r.s("numeroCartao") == null ? null : mask(r.s("numeroCartao")));
		set(t, "chip", "0".equals(r.s("modalidade")) ? 91 : 90);
		set(t, "codigoAutorizacao", r.s("codAutorizacao") != null ? r.s("codAutorizacao") : r.st.authCode());
		set(t, "itk", itk);
		set(t, "rti", r.s("recipientTransactionIdentification"));
		set(t, "sri", r.s("stoneRequestId"));
		r.st.saldo(r.acc, t.optDouble("valorLiquido"));
		r.st.txs.add(t);
		return new JSONObject();
	}

	static JSONObject cash(Req r) throws Exception {
		terminal(r);
		JSONObject t = base(r, "cash");
		double valor = r2(r.num("valor")), liq = r2(r.num("valorLiquido", valor)), recebido = r.num("valorRecebido", liq);
		if (liq <= 0)
			throw Fail.bad("O valor da venda deve ser positivo.");
		if (recebido + 0.005 < liq)
			throw new Fail(400, 4008, "Valor recebido insuficiente", "O valor recebido e menor que o total da venda.");
		set(t, "valor", valor);
		set(t, "valorLiquido", liq);
		set(t, "valorRecebido", r2(recebido));
		set(t, "troco", r2(r.num("troco", recebido - liq)));
		set(t, "desconto", r2(r.num("desconto", 0)));
		set(t, "produtos", products(r));
		set(t, "codigoAutorizacao", r.st.authCode());
		stock(r, t, -1);
		r.st.txs.add(t);
		return receipt(t);
	}

	private static JSONObject find(Req r) {
		String id = r.s("idRequest"), auth = r.s("codigoAutorizacao");
		if (id == null && auth == null)
			throw Fail.bad("Informe idRequest ou codigoAutorizacao.");
		JSONObject t = r.st.findTx(r.acc, id, auth);
		if (t != null)
			return t;
		JSONObject d = id == null ? null : r.st.declined.get(r.acc.optString("numero") + "/" + id);
		if (d != null) {
			JSONArray why = d.optJSONArray("fail");
			Fail f = new Fail(400, why.optInt(0), why.optString(1), why.optString(2));
			f.dados = Store.view(d, true);
			throw f;
		}
		throw id == null ? new Fail(404, 3017, "Transacao nao encontrada", "Nenhuma transacao com este codigo de autorizacao.")
				: new Fail(404, 3003, "Transacao nao encontrada", "Nenhuma transacao com este identificador.");
	}

	static JSONObject status(Req r) {
		return Store.view(find(r), true);
	}

	static JSONObject list(Req r) {
		long since = System.currentTimeMillis() - (long) (r.num("filtroTempo", 720) * Store.HOUR);
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject t : r.st.txs)
			if (t.optString("conta").equals(r.acc.optString("numero")) && t.optString("kind").matches("card|chip")
					&& t.optLong("when") >= since && (r.tipo() != 2 || t.optString("login").equals(r.user.optString("login"))))
				l.add(t);
		l.sort((a, b) -> Long.compare(b.optLong("when"), a.optLong("when")));
		JSONObject groups = new JSONObject();
		for (JSONObject t : l) {
			String key = fmt(t.optLong("when"), D);
			if (!groups.has(key))
				set(groups, key, new JSONArray());
			groups.optJSONArray(key).put(Store.view(t, false));
		}
		return o("transacoes", groups);
	}

	static JSONObject sign(Req r) {
		JSONObject t = r.st.findTx(r.acc, null, r.req("codigoAutorizacao"));
		if (t == null || !t.optString("kind").matches("card|chip"))
			throw new Fail(404, 3017, "Transacao nao encontrada", "Nenhuma venda com cartao com este codigo de autorizacao.");
		String png = r.req("assinaturaBASE64");
		Base64.getMimeDecoder().decode(png);
		set(t, "assinatura", png);
		return new JSONObject();
	}

	static JSONObject cancel(Req r) {
		JSONObject t = find(r);
		if (!t.optString("kind").matches("card|chip"))
			throw new Fail(400, 4006, "Cancelamento nao permitido", "Somente vendas com cartao podem ser canceladas.");
		if (!"PAGO".equals(t.optString("status")))
			throw new Fail(400, 4006, "Transacao ja cancelada", "Esta venda ja foi cancelada.");
		long now = System.currentTimeMillis();
		// The app reverses sales itself only within 18 hours (ConfirmationActivity, PrinterService).
		if (now - t.optLong("when") >= 18 * Store.HOUR)
			throw new Fail(400, 4007, "Prazo de estorno expirado", "O estorno pelo aplicativo so e possivel ate 18 horas apos a venda.");
		set(t, "status", "CANCELADO");
		set(t, "cancelWhen", now);
		set(t, "nsuCancelamento", r.st.code(9));
		if ("mensalidade".equals(t.optString("tipoTransacao")) || "mmn".equals(t.optString("tipoTransacao")))
			set(r.acc, "mmnPago", false);
		else
			r.st.saldo(r.acc, -t.optDouble("valorLiquido"));
		stock(r, t, 1);
		return Store.view(t, true);
	}

	static JSONObject deliver(Req r) {
		JSONObject t = find(r);
		boolean first = !t.optBoolean("entregue");
		set(t, "entregue", true);
		return o("produtosEntregues", first);
	}

	static JSONObject locations(Req r) {
		LocalDate from = Store.parseDay(r.req("dataInicial")), to = Store.parseDay(r.req("dataFim"));
		JSONArray out = new JSONArray();
		for (JSONObject t : r.st.txs) {
			LocalDate d = Store.day(t.optLong("when"));
			if (!t.optString("conta").equals(r.acc.optString("numero")) || !t.has("latitude") || d.isBefore(from) || d.isAfter(to))
				continue;
			String kind = t.optString("kind");
			boolean card = kind.equals("card");
			int tipo = card ? (t.optBoolean("digitada") ? 1 : 0) : kind.equals("cash") ? 2 : kind.equals("recharge") ? 3 : t.optInt("chip");
			out.put(o("latitude", t.optDouble("latitude"), "longitude", t.optDouble("longitude"),
					"codigoAutorizacao", t.optString("codigoAutorizacao"), "descricao", t.optString("descricao", null),
					"dataHora", fmt(t.optLong("when"), D + " " + H), "valor", t.optDouble("valor", 0), "login", t.optString("login"),
					"tipo", tipo, "status", Store.statusCode(t), "bandeira", card ? t.optInt("bandeira") : null,
					"parcelas", card ? t.optInt("parcelas", 1) : null,
					"idRequest", card && t.optString("idRequest").matches("\\d{1,18}") ? Long.parseLong(t.optString("idRequest")) : null,
					"valorRecebido", kind.equals("cash") ? t.optDouble("valorRecebido", 0) : null,
					"valorRecarga", tipo == 3 ? t.optDouble("valorRecarga", 0) : null,
					"codigoOperadora", tipo == 3 ? t.optInt("codigoOperadora") : null,
					"numeroTelefone", tipo == 3 ? t.optString("numeroTelefone") : null,
					"dddTelefone", tipo == 3 ? t.optString("ddd") : null));
		}
		return o("transacoes", out);
	}

	static JSONObject sms(Req r) {
		List<String> phones = r.all("phoneNumbers");
		if (phones.isEmpty())
			throw Fail.bad("Informe ao menos um telefone.");
		r.st.log.add(o("tipo", "sms", "de", r.user.optString("login"), "mensagem", r.req("message"),
				"telefones", new JSONArray(phones), "quando", System.currentTimeMillis()));
		return new JSONObject();
	}

	/** The app asks for the group at its start, before any login. */
	static JSONObject group(Req r) {
		long id = r.st.next();
		r.st.log.add(o("tipo", "grupo", "group_id", id, "compesaIds", r.req("compesaIds")));
		return o("group_id", id);
	}

	static JSONObject operators(Req r) {
		long order = r.st.next();
		r.st.pedidos.put(order, o("conta", r.acc.optString("numero")));
		JSONArray ops = new JSONArray(), all = r.st.seed.optJSONArray("operadoras");
		for (int i = 0; i < all.length(); i++)
			ops.put(o("id", all.optJSONObject(i).optInt("id"), "nome", all.optJSONObject(i).optString("nome")));
		return o("orderId", order, "operadoras", ops);
	}

	private static JSONObject order(Req r) {
		JSONObject p = r.st.pedidos.get((long) r.num("orderId", -1));
		return p != null && p.optString("conta").equals(r.acc.optString("numero")) && !p.optBoolean("usado") ? p : null;
	}

	static JSONObject values(Req r) {
		JSONObject op = r.st.operadora(r.i("codigoOperadora", 0));
		String ddd = r.req("ddd");
		if (op == null)
			throw new Fail(404, 4004, "Operadora desconhecida", "Operadora " + r.s("codigoOperadora") + " nao disponivel.");
		long order = order(r) != null ? (long) r.num("orderId") : r.st.next();
		r.st.pedidos.putIfAbsent(order, o("conta", r.acc.optString("numero")));
		set(r.st.pedidos.get(order), "operadora", op.optInt("id"));
		set(r.st.pedidos.get(order), "ddd", ddd);
		JSONArray vals = op.optJSONObject("valores").optJSONArray(ddd), list = new JSONArray();
		for (int i = 0; vals != null && i < vals.length(); i++)
			list.put(o("value", vals.optInt(i), "bonus", 0));
		return o("orderId", order, "valores", vals == null ? new JSONArray() : new JSONArray().put(o("subAccount", op.optInt("subAccount"), "list", list)));
	}

	static JSONObject recharge(Req r) throws Exception {
		JSONObject t = base(r, "recharge"), plano = r.st.plano(r.acc), op = r.st.operadora(r.i("codigoOperadora", 0)), order;
		double valorRecarga = r2(r.num("valorRecarga"));
		String ddd = r.req("ddd"), tel = r.req("numeroTelefone");
		boolean saldo = "1".equals(r.s("tipoRecarga"));
		set(t, "valorRecarga", valorRecarga);
		set(t, "valor", r2(r.num("valor", valorRecarga)));
		set(t, "valorLiquido", t.optDouble("valor"));
		set(t, "codigoOperadora", r.i("codigoOperadora", 0));
		set(t, "ddd", ddd);
		set(t, "numeroTelefone", tel);
		try {
			if (op == null)
				throw decline(3012, "Recarga nao autorizada", "Operadora indisponivel.");
			if (!ddd.matches("\\d{2}") || !tel.matches("\\d{8,9}"))
				throw decline(3012, "Recarga nao autorizada", "Numero de telefone invalido.");
			JSONArray vals = op.optJSONObject("valores").optJSONArray(ddd);
			boolean offered = false;
			for (int i = 0; vals != null && i < vals.length(); i++)
				offered |= vals.optInt(i) == Math.round(valorRecarga * 100);
			if (!offered)
				throw decline(3012, "Recarga nao autorizada", "A operadora nao oferece este valor neste DDD.");
			int digits = op.optInt("subAccount");
			if (digits > 0 && (r.s("subAccount") == null || !r.s("subAccount").matches("\\d{" + digits + "}")))
				throw decline(3012, "Recarga nao autorizada", "Informe os " + digits + " digitos verificadores.");
			order = order(r);
			if (order == null && r.num("orderId", -1) != -1)
				throw decline(3012, "Recarga nao autorizada", "Pedido de recarga invalido ou ja usado.");
			if (saldo) {
				boolean may = r.tipo() == 2 ? r.user.optBoolean("podeRecarregar") : r.acc.optBoolean("recargaPeloSaldo");
				if (!may)
					throw decline(3012, "Recarga nao autorizada", "Recarga pelo saldo nao liberada para este usuario.");
				double max = r.user.optDouble("valorMaximo", 0);
				if (r.tipo() == 2 && max > 0 && spent(r) + valorRecarga > max)
					throw decline(3012, "Recarga nao autorizada", "Limite de recarga pelo saldo excedido.");
				double debito = r2(valorRecarga + plano.optDouble("valorPorRecarga", 0));
				if (r.acc.optDouble("saldoDisponivel", 0) < debito)
					throw decline(3012, "Recarga nao autorizada", "Saldo insuficiente.");
				set(t, "debito", debito);
			} else {
				terminal(r);
				checkCard(r, t, plano, 3012);
			}
		} catch (Fail f) {
			throw declined(r, t, f);
		}
		if (order != null)
			set(order, "usado", true);
		if (saldo)
			r.st.saldo(r.acc, -t.optDouble("debito"));
		String nsu = r.st.code(9);
		set(t, "codigoAutorizacao", r.st.authCode());
		set(t, "comprovante", "RECARGA " + op.optString("nome") + "\n(" + ddd + ") " + tel + "\nR$ "
				+ String.format(new Locale("pt", "BR"), "%.2f", valorRecarga) + "\nNSU " + nsu);
		r.st.txs.add(t);
		return o("codigoAutorizacao", t.optString("codigoAutorizacao"), "data", fmt(t.optLong("when"), D),
				"hora", fmt(t.optLong("when"), H), "comprovante", t.optString("comprovante"));
	}

	/** What the seller recharged from the balance in the current interval (0 hour, 1 day, 2 month). */
	private static double spent(Req r) {
		int intervalo = r.user.optInt("intevalo");
		LocalDate today = LocalDate.now();
		double sum = 0;
		for (JSONObject t : r.st.txs) {
			long when = t.optLong("when");
			LocalDate d = Store.day(when);
			boolean in = intervalo == 0 ? System.currentTimeMillis() - when < Store.HOUR
					: intervalo == 1 ? d.equals(today) : YearMonth.from(d).equals(YearMonth.from(today));
			if (in && t.has("debito") && t.optString("login").equals(r.user.optString("login")))
				sum += t.optDouble("valorRecarga");
		}
		return sum;
	}
}
