// Part of the replacement for the app's backend: the in-memory state, loaded anew from payserver-seed.json at
// each start, and the views of it that several endpoints share.
package payserver;

import static payserver.PayServer.o;
import static payserver.PayServer.set;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {

	static final String D = "dd/MM/yyyy", H = "HH:mm";
	static final long HOUR = 3_600_000L, DAY = 24 * HOUR;

	final JSONObject seed;
	final Map<String, JSONObject> contas = new LinkedHashMap<>(), users = new LinkedHashMap<>(),
			maqs = new LinkedHashMap<>(), sessions = new LinkedHashMap<>(), pending = new HashMap<>(),
			declined = new HashMap<>(), leitores = new HashMap<>();
	final Map<Long, JSONObject> pedidos = new HashMap<>();
	final List<JSONObject> produtos = new ArrayList<>(), txs = new ArrayList<>(), transfers = new ArrayList<>(),
			log = new ArrayList<>();
	private final SecureRandom rnd = new SecureRandom();
	private long seq = 1000;

	Store() {
		try (InputStream in = PayServer.class.getResourceAsStream("/payserver-seed.json")) {
			seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			index("contas", "numero", contas);
			index("usuarios", "login", users);
			index("maquinetas", "numeroLogico", maqs);
			JSONArray a = seed.getJSONArray("produtos");
			for (int i = 0; i < a.length(); i++)
				produtos.add(a.getJSONObject(i));
		} catch (IOException | JSONException | NullPointerException e) {
			throw new IllegalStateException("payserver-seed.json could not be loaded", e);
		}
	}

	private void index(String list, String key, Map<String, JSONObject> into) throws JSONException {
		JSONArray a = seed.getJSONArray(list);
		for (int i = 0; i < a.length(); i++)
			into.put(a.getJSONObject(i).getString(key), a.getJSONObject(i));
	}

	long next() {
		return ++seq;
	}

	/** A random number of that many digits, without a leading zero (the app reads codes as Long). */
	String code(int digits) {
		StringBuilder b = new StringBuilder().append(1 + rnd.nextInt(9));
		while (b.length() < digits)
			b.append(rnd.nextInt(10));
		return b.toString();
	}

	String authCode() {
		String c = code(6);
		for (JSONObject t : txs)
			if (c.equals(t.optString("codigoAutorizacao")))
				return authCode();
		return c;
	}

	String token() {
		return Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
	}

	JSONObject conta(JSONObject user) {
		return user == null ? null : contas.get(user.optString("conta"));
	}

	JSONObject plano(JSONObject conta) {
		return seed.optJSONArray("planos").optJSONObject(conta.optInt("plano"));
	}

	JSONObject userById(int id) {
		for (JSONObject u : users.values())
			if (u.optInt("id", -1) == id)
				return u;
		return null;
	}

	JSONObject operadora(int id) {
		JSONArray a = seed.optJSONArray("operadoras");
		for (int i = 0; i < a.length(); i++)
			if (a.optJSONObject(i).optInt("id") == id)
				return a.optJSONObject(i);
		return null;
	}

	JSONObject produto(JSONObject conta, String id) {
		for (JSONObject p : produtos)
			if (p.optString("conta").equals(conta.optString("numero")) && p.optString("id").equals(id))
				return p;
		return null;
	}

	void saldo(JSONObject conta, double delta) {
		set(conta, "saldoDisponivel", r2(conta.optDouble("saldoDisponivel", 0) + delta));
	}

	static double total(JSONObject conta) {
		return r2(conta.optDouble("saldoDisponivel", 0) + conta.optDouble("saldoBloqueado", 0));
	}

	static double r2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String fmt(long t, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(t));
	}

	static LocalDate day(long t) {
		return Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	static LocalDate parseDay(String s) {
		try {
			String[] a = s.trim().split("/");
			int y = Integer.parseInt(a[2].trim());
			return LocalDate.of(y < 100 ? 2000 + y : y, Integer.parseInt(a[1].trim()), Integer.parseInt(a[0].trim()));
		} catch (RuntimeException e) {
			throw PayServer.Fail.bad("Data invalida: " + s);
		}
	}

	static int brandMax(JSONObject plano, int bandeira) {
		return Math.min(plano.optJSONObject("bandeiras").optInt(String.valueOf(bandeira), 0), plano.optInt("parcelamentoMaximo", 1));
	}

	/** The plan as SIGNIN and GERTEC_INIT read it; the interest lists are indexed by instalments - 1. */
	static JSONObject planoView(JSONObject p) {
		int max = p.optInt("parcelamentoMaximo", 1);
		double taxa = p.optDouble("taxaParcelado", 0), i = taxa / 100;
		JSONArray juros = new JSONArray();
		for (int n = 1; n <= max; n++)
			juros.put(o("parcela", n, "coeficiente", n == 1 || i == 0 ? 1.0 : Math.round(n * i / (1 - Math.pow(1 + i, -n)) * 1e6) / 1e6,
					"taxaParcelado", taxa));
		return o("nome", p.optString("nome"), "codigo", p.optInt("codigo"), "ticketMinimo", p.optDouble("ticketMinimo", 0),
				"ticketMaximo", p.optDouble("ticketMaximo", 0), "taxaAdministrativa", p.optDouble("taxaAdministrativa", 0),
				"taxaParcelado", taxa, "taxaPorTransacao", p.optDouble("taxaPorTransacao", 0), "parcelamentoMaximo", max,
				"jurosCliente", juros, "jurosLojista", juros);
	}

	/** One entry per brand id 1-9, every key in every entry; the rates are the plan's (taxasAtiva false). */
	static JSONArray taxasView(JSONObject p) {
		JSONArray a = new JSONArray();
		for (int b = 1; b <= 9; b++)
			a.put(o("bandeira", b, "ativo", brandMax(p, b) > 0, "taxasAtiva", false, "parcelamentoAtivo", true,
					"parcelamentoMaximo", brandMax(p, b)));
		return a;
	}

	static JSONObject produtoView(JSONObject p, int quantidade) {
		return o("id", p.optString("id"), "nome", p.optString("nome"), "descricao", p.optString("descricao"),
				"valor", p.optDouble("valor", 0), "foto", "", "quantidade", String.valueOf(quantidade),
				"fabricante", p.optString("fabricante"), "estoqueMinimo", String.valueOf(p.optInt("estoqueMinimo")),
				"codigo", p.optString("codigo"), "tipoUnidade", p.optString("tipoUnidade", "UN"),
				"precoDeCompra", p.optDouble("precoDeCompra", 0), "validade", p.optString("validade"));
	}

	/** Statement status code: 10 available card sale, 17 cancelled, 20 paid (cash, recharge, transfer). */
	static int statusCode(JSONObject t) {
		if ("CANCELADO".equals(t.optString("status")))
			return 17;
		return t.optString("kind").matches("card|chip") ? 10 : 20;
	}

	/** A sale as the app reads it; with proc, data/hora is the cancellation time once there is one. */
	static JSONObject view(JSONObject t, boolean proc) {
		long when = t.optLong("when"), at = proc && t.has("cancelWhen") ? t.optLong("cancelWhen") : when;
		boolean loc = t.has("latitude") && t.has("longitude");
		return o("codigoAutorizacao", t.optString("codigoAutorizacao"), "data", fmt(at, D), "hora", fmt(at, H),
				"data_transacao", fmt(when, D + " " + H), "statusTransacao", t.optString("status"),
				"idRequest", t.optString("idRequest"), "parcelas", t.optInt("parcelas", 1),
				"valorTotal", t.optDouble("valor", 0), "valor", t.optDouble("valor", 0),
				"valorLiquido", t.optDouble("valorLiquido", 0), "cartaoMascarado", t.optString("cartaoMascarado", null),
				"nomePortador", t.optString("nomePortador", null), "bandeira", t.has("bandeira") ? t.optInt("bandeira") : null,
				"descricao", t.optString("descricao", null), "cpfPortador", t.optString("cpfPortador", null),
				"cnpjPortador", t.optString("cnpjPortador", null), "latitude", loc ? t.optDouble("latitude") : null,
				"longitude", loc ? t.optDouble("longitude") : null, "endereco", loc ? t.optString("endereco", null) : null,
				"nsuCancelamento", t.optString("nsuCancelamento", null),
				"produtos", t.has("produtos") ? t.optJSONArray("produtos") : new JSONArray(), "tipoComprovante", "CARTAO",
				"tipoTransacao", t.has("chip") ? t.optInt("chip") : null);
	}

	static boolean same(String a, String b) {
		try {
			return Long.parseLong(a) == Long.parseLong(b);
		} catch (NumberFormatException e) {
			return a.equals(b);
		}
	}

	JSONObject findTx(JSONObject conta, String idRequest, String auth) {
		for (JSONObject t : txs)
			if (t.optString("conta").equals(conta.optString("numero"))
					&& (idRequest == null || same(idRequest, t.optString("idRequest")))
					&& (auth == null || same(auth, t.optString("codigoAutorizacao"))))
				return t;
		return null;
	}
}
