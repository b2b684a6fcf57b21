// Part of the replacement for the app's backend: the account's terminals (maquinetas) and their phones, the
// card-reader profiles, the sellers (vendedores) and the stock of products.
package payserver;

import static payserver.PayServer.o;
import static payserver.PayServer.set;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import payserver.PayServer.Fail;
import payserver.PayServer.Handler;
import payserver.PayServer.Req;

final class Registry {

	private static final String[] IDTECH = {"__high", "__low", "_high", "_low", "baudRate", "deviceApmBase", "directionOutputWave",
			"forceHeadsetPlug", "frequencyInput", "frequencyOutput", "highThresHold", "lowThresHold", "iRecordBufferSize",
			"iRecordReadBufferSize", "iWaveDirection", "max", "min", "powerUpLastBeforeCmd", "powerUpWhenSwipe", "preAmbleFactor",
			"shuttleChannel", "useVoiceRecognization", "volumeLevelAdjust"};

	static void routes(Map<String, Handler> m) {
		m.put("/maquineta/listar", Registry::devices);
		m.put("/maquineta/criar", Registry::createDevice);
		m.put("/maquineta/editar", Registry::editPhone);
		m.put("/maquineta/removerTelefone", Registry::removePhone);
		m.put("/maquineta/remover", r -> deviceStatus(r, -1, 2, null));
		m.put("/maquineta/bloquear", r -> deviceStatus(r, 1, 3, "Maquineta bloqueada."));
		m.put("/maquineta/desbloquear", r -> deviceStatus(r, 3, 1, "Maquineta desbloqueada."));
		m.put("/maquineta/transferir", Registry::moveDevice);
		m.put("/maquineta/ativarPerimetro", Registry::perimeter);
		m.put("/maquineta/homologar", Registry::reader);
		m.put("/mobile/vendedor/listar", Registry::sellers);
		m.put("/mobile/vendedor/criar", Registry::createSeller);
		m.put("/mobile/vendedor/editar", Registry::editSeller);
		m.put("/mobile/vendedor/remover", r -> sellerStatus(r, -1, 1, "Vendedor removido."));
		m.put("/mobile/vendedor/bloquear", r -> sellerStatus(r, 0, 2, "Vendedor bloqueado."));
		m.put("/mobile/vendedor/desbloquear", r -> sellerStatus(r, 2, 0, "Vendedor desbloqueado."));
		m.put("/mobile/vendedor/ativarRecargaSaldo", Registry::sellerRecharge);
		m.put("/mobile/estoque/listar", Registry::products);
		m.put("/mobile/estoque/cadastrar", r -> saveProduct(r, null));
		m.put("/mobile/estoque/editar", r -> saveProduct(r, product(r)));
		m.put("/mobile/estoque/excluir", r -> {
			r.only(0, 1);
			r.st.produtos.remove(product(r));
			return new JSONObject();
		});
		m.put("/mobile/estoque/getFotoProduto", r -> o("produto", o("foto", product(r).optString("foto"))));
	}

	private static boolean mine(Req r, JSONObject x) {
		return x != null && x.optString("conta").equals(r.acc.optString("numero"));
	}

	private static JSONObject device(Req r) {
		r.only(0, 1);
		JSONObject m = r.st.maqs.get(r.req("numeroLogico"));
		if (!mine(r, m))
			throw new Fail(404, 4004, "Maquineta nao encontrada", "Nao ha maquineta com este numero logico nesta conta.");
		return m;
	}

	private static void revokeDevice(Req r, JSONObject m) {
		r.st.sessions.values().removeIf(s -> s.optString("maq").equals(m.optString("numeroLogico")));
	}

	static JSONObject devices(Req r) {
		r.only(0, 1);
		LocalDate today = LocalDate.now();
		JSONArray out = new JSONArray();
		for (JSONObject m : r.st.maqs.values()) {
			if (!mine(r, m))
				continue;
			int dia = Math.min(r.acc.optInt("diaVencimento", 10), 28);
			LocalDate due = today.withDayOfMonth(dia).isBefore(today) ? today.plusMonths(1).withDayOfMonth(dia) : today.withDayOfMonth(dia);
			boolean per = m.optInt("raioPerimetro") > 0;
			out.put(o("status", m.optInt("status"), "numeroLogico", m.optString("numeroLogico"), "telefones", m.optJSONArray("telefones"),
					"vencimentoMensalidade", due.format(DateTimeFormatter.ofPattern(Store.D)),
					"isPerimetro", per ? m.optBoolean("perimetro") : null, "isBackoffice", per ? false : null,
					"latitude", per ? m.optDouble("latitudePerimetro") : null, "longitude", per ? m.optDouble("longitudePerimetro") : null,
					"raio", per ? m.optInt("raioPerimetro") : null));
		}
		return o("maquinetas", out);
	}

	private static JSONObject phone(Req r) {
		String ddd = r.req("dddTelefone"), numero = r.req("numeroTelefone");
		if (!ddd.matches("\\d{2}") || !numero.matches("\\d{8,9}"))
			throw Fail.bad("Telefone invalido.");
		return o("id", r.st.next(), "ddd", ddd, "numero", numero);
	}

	/** New terminals wait for activation (status 0); only /maquineta/activate could move them on, and it never does. */
	static JSONObject createDevice(Req r) {
		r.only(0, 1);
		JSONObject ph = phone(r);
		String numero = r.acc.optString("numero"), nl;
		int n = 1;
		do
			nl = numero + String.format("%04d", n++);
		while (r.st.maqs.containsKey(nl));
		r.st.maqs.put(nl, o("numeroLogico", nl, "conta", numero, "status", 0, "telefones", new JSONArray().put(ph)));
		return o("numeroLogico", nl);
	}

	/** Finds a phone of the account's terminals: [terminal, phones array, index]. */
	private static Object[] findPhone(Req r, long id) {
		for (JSONObject m : r.st.maqs.values()) {
			JSONArray a = m.optJSONArray("telefones");
			for (int i = 0; mine(r, m) && a != null && i < a.length(); i++)
				if (a.optJSONObject(i).optLong("id") == id)
					return new Object[] {m, a, i};
		}
		return null;
	}

	static JSONObject editPhone(Req r) {
		r.only(0, 1);
		Object[] f = findPhone(r, (long) r.num("idTelefone", 0));
		JSONObject ph = phone(r);
		if (f != null) {
			JSONObject old = ((JSONArray) f[1]).optJSONObject((Integer) f[2]);
			set(old, "ddd", ph.optString("ddd"));
			set(old, "numero", ph.optString("numero"));
		} else if (r.maq != null)
			r.maq.optJSONArray("telefones").put(ph);
		else
			throw new Fail(404, 4004, "Telefone nao encontrado", "Nao ha telefone com este id nesta conta.");
		return new JSONObject();
	}

	static JSONObject removePhone(Req r) {
		r.only(0, 1);
		Object[] f = findPhone(r, (long) r.num("idTelefone"));
		if (f == null)
			throw new Fail(404, 4004, "Telefone nao encontrado", "Nao ha telefone com este id nesta conta.");
		if (((JSONArray) f[1]).length() == 1)
			throw new Fail(400, 4012, "Telefone necessario", "A maquineta precisa de ao menos um telefone.");
		((JSONArray) f[1]).remove((Integer) f[2]);
		return new JSONObject();
	}

	/** Moves a terminal from status "from" (-1: any but removed) to "to"; sessions on a removed terminal end. */
	static JSONObject deviceStatus(Req r, int from, int to, String message) {
		JSONObject m = device(r);
		int now = m.optInt("status");
		if (now == 2 || from >= 0 && now != from)
			throw new Fail(400, 4011, "Situacao da maquineta nao permite", "A maquineta esta na situacao " + now + ".");
		set(m, "status", to);
		if (to == 2)
			revokeDevice(r, m);
		return o("message", message);
	}

	static JSONObject moveDevice(Req r) {
		JSONObject m = device(r);
		String imei = r.req("novoImei").replaceAll("\\D", "");
		if (m.optInt("status") != 1 || !imei.matches("\\d{14,16}"))
			throw new Fail(400, 4011, "Transferencia nao permitida", "A maquineta deve estar ativa e o IMEI ter de 14 a 16 digitos.");
		set(m, "imei", imei);
		revokeDevice(r, m);
		return new JSONObject();
	}

	static JSONObject perimeter(Req r) {
		JSONObject m = device(r);
		boolean on = r.b("ativarPerimetro");
		int raio = r.i("raio", 0);
		if (on && (raio <= 0 || r.s("latitude") == null || r.s("longitude") == null))
			throw Fail.bad("Informe latitude, longitude e raio do perimetro.");
		set(m, "perimetro", on);
		set(m, "latitudePerimetro", r.num("latitude", 0));
		set(m, "longitudePerimetro", r.num("longitude", 0));
		set(m, "raioPerimetro", raio);
		return new JSONObject();
	}

	/** A reader profile reported as CONFIGURADO is kept per brand and model and returned at sign-in ("idtech"). */
	static JSONObject reader(Req r) {
		String key = r.req("marca") + "|" + r.req("modelo");
		r.st.log.add(o("tipo", "homologacao", "aparelho", key, "status", r.s("status"), "imei", r.s("imei"), "guid", r.s("guid")));
		if ("CONFIGURADO".equals(r.s("status"))) {
			JSONObject p = new JSONObject();
			for (String k : IDTECH)
				set(p, k, k.equals("deviceApmBase") ? (Object) r.num(k) : (Object) r.i(k, 0));
			r.st.leitores.put(key, p);
		}
		return new JSONObject();
	}

	static JSONObject sellers(Req r) {
		r.only(0, 1);
		JSONArray out = new JSONArray();
		for (JSONObject u : r.st.users.values())
			if (u.optInt("tipo") == 2 && mine(r, u))
				out.put(o("status", u.optInt("status"), "nome", u.optString("nome"), "login", u.optString("login"),
						"dddVendedor", u.optString("ddd"), "numeroVendedor", u.optString("telefone"), "cpf", u.optString("cpf"),
						"cep", u.optString("cep"), "endereco", u.optString("endereco"), "numero", u.optString("numero"),
						"bairro", u.optString("bairro"), "cidade", u.optString("cidade"), "complemento", u.optString("complemento"),
						"uf", u.optString("uf"), "podeRecarregar", u.optBoolean("podeRecarregar")));
		return o("vendedores", out);
	}

	private static final String[][] SELLER_FIELDS = {{"nome", "nome"}, {"dddTelefone", "ddd"}, {"numeroTelefone", "telefone"},
			{"cep", "cep"}, {"endereco", "endereco"}, {"bairro", "bairro"}, {"cidade", "cidade"}, {"numero", "numero"},
			{"complemento", "complemento"}, {"uf", "uf"}, {"cpf", "cpf"}};

	private static void sellerFields(Req r, JSONObject u) {
		for (String[] f : SELLER_FIELDS)
			if (r.s(f[0]) != null)
				set(u, f[1], r.s(f[0]));
	}

	/** Sellers get the account's terminals and must change the password at their first sign-in. */
	static JSONObject createSeller(Req r) {
		r.only(0, 1);
		String login = r.req("login"), senha = r.req("senha");
		r.req("nome");
		if (r.st.users.containsKey(login))
			throw new Fail(409, 4009, "Login ja existe", "Escolha outro login para o vendedor.");
		if (senha.length() < 4)
			throw Fail.bad("A senha deve ter ao menos 4 caracteres.");
		JSONObject u = o("id", r.st.next(), "login", login, "senha", senha, "tipo", 2, "conta", r.acc.optString("numero"),
				"status", 0, "primeiroAcesso", true, "podeRecarregar", false);
		sellerFields(r, u);
		r.st.users.put(login, u);
		return new JSONObject();
	}

	private static JSONObject seller(Req r) {
		r.only(0, 1);
		JSONObject u = r.st.users.get(r.req("login"));
		if (u == null || u.optInt("tipo") != 2 || !mine(r, u) || u.optInt("status") == 1)
			throw new Fail(404, 4004, "Vendedor nao encontrado", "Nao ha vendedor ativo com este login nesta conta.");
		return u;
	}

	static JSONObject editSeller(Req r) {
		sellerFields(r, seller(r));
		return new JSONObject();
	}

	static JSONObject sellerStatus(Req r, int from, int to, String message) {
		JSONObject u = seller(r);
		if (from >= 0 && u.optInt("status") != from)
			throw new Fail(400, 4011, "Situacao do vendedor nao permite", "O vendedor esta na situacao " + u.optInt("status") + ".");
		set(u, "status", to);
		if (to != 0)
			r.st.sessions.values().removeIf(s -> s.optString("login").equals(u.optString("login")));
		return o("message", message);
	}

	// The app sends the seller's current flag and then reports the opposite, so the flag is toggled.
	static JSONObject sellerRecharge(Req r) {
		JSONObject u = seller(r);
		set(u, "podeRecarregar", !r.b("vendedorHabilitado"));
		if (r.num("valorMaximo", 0) > 0) {
			set(u, "valorMaximo", r.num("valorMaximo"));
			set(u, "intevalo", Math.max(0, Math.min(2, r.i("intevalo", 0))));
		}
		return new JSONObject();
	}

	static JSONObject products(Req r) {
		JSONArray out = new JSONArray();
		for (JSONObject p : r.st.produtos)
			if (mine(r, p))
				out.put(Store.produtoView(p, p.optInt("quantidade")));
		return o("produtos", out);
	}

	private static JSONObject product(Req r) {
		JSONObject p = r.st.produto(r.acc, r.req("id"));
		if (p == null)
			throw new Fail(404, 4004, "Produto nao encontrado", "Nao ha produto com este id no estoque.");
		return p;
	}

	static JSONObject saveProduct(Req r, JSONObject p) {
		r.only(0, 1);
		String nome = r.req("nome"), foto = r.s("foto");
		double valor = r.num("valor"), compra = r.num("precoDeCompra", 0);
		int quantidade = r.i("quantidade", 0), minimo = r.i("estoqueMinimo", 0);
		if (valor < 0 || compra < 0 || quantidade < 0 || minimo < 0)
			throw Fail.bad("Valores e quantidades nao podem ser negativos.");
		if (foto != null)
			Base64.getMimeDecoder().decode(foto);
		if (p == null) {
			p = o("id", String.valueOf(r.st.next()), "conta", r.acc.optString("numero"));
			r.st.produtos.add(p);
		}
		fill(p, "nome", nome, "descricao", r.s("descricao"), "valor", Store.r2(valor), "precoDeCompra", Store.r2(compra),
				"quantidade", quantidade, "estoqueMinimo", minimo, "fabricante", r.s("fabricante"), "codigo", r.s("codigo"),
				"tipoUnidade", r.s("tipoUnidade") == null ? "UN" : r.s("tipoUnidade"), "validade", r.s("validade"), "foto", foto);
		return o("idProduto", Long.parseLong(p.optString("id")));
	}

	private static void fill(JSONObject p, Object... kv) {
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null)
				set(p, (String) kv[i], kv[i + 1]);
	}
}
