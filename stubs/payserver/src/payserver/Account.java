// Part of the replacement for the app's backend: sign-in and session, passwords, the licence check (always
// refused), plan, contract, business branch, support, account closing, anti-fraud, push messages, pins and
// balance transfers.
package payserver;

import static payserver.PayServer.o;
import static payserver.PayServer.set;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import payserver.PayServer.Fail;
import payserver.PayServer.Handler;
import payserver.PayServer.Req;

final class Account {

	static void routes(Map<String, Handler> m) {
		m.put("/mobile/login", Account::login);
		m.put("/mobile/logout", Account::logout);
		m.put("/mobile/alterarSenha", Account::password);
		m.put("/mobile/recuperarSenha", Account::recover);
		m.put("/maquineta/activate", Account::license);
		m.put("/mobile/gertec/init", Account::gertec);
		m.put("/mobile/mudarPlano", Account::plan);
		m.put("/associado/receberAceiteNovoContrato", Account::contract);
		m.put("/mobile/ramoatividade/listar", r -> o("ramoAtividades", r.st.seed.optJSONArray("ramos")));
		m.put("/mobile/ramoatividade/atualizar", Account::branch);
		m.put("/mobile/suporte/criar", Account::support);
		m.put("/mobile/encerramentoConta", Account::close);
		m.put("/mobile/antiFraude", Account::antifraud);
		m.put("/mobile/gcm/send", Account::gcmSend);
		m.put("/mobile/gcm/listarRede", Account::network);
		m.put("/mobile/pin/getPINTypes", Account::pins);
		m.put("/mobile/pin/authPIN", Account::pinAuth);
		m.put("/mobile/pin/transferPINS", Account::pinTransfer);
		m.put("/mobile/transferenciaSaldo", Account::transferAsk);
		m.put("/mobile/efetuarTransferencia", Account::transferDo);
		m.put("/mobile/senhaTransferencia", Account::transferPassword);
	}

	private static void revoke(Store st, String login) {
		st.sessions.values().removeIf(s -> s.optString("login").equals(login));
	}

	static JSONObject login(Req r) {
		Store st = r.st;
		JSONObject u = st.users.get(r.req("login"));
		if (u == null || !u.optString("senha").equals(r.s("senha")))
			throw new Fail(401, 4001, "Login ou senha invalidos", "Confira o login e a senha.");
		int tipo = u.optInt("tipo");
		if (tipo == 2 && u.optInt("status") != 0)
			throw new Fail(403, 4002, "Acesso bloqueado", "Este vendedor esta bloqueado ou foi removido.");
		JSONObject acc = st.conta(u), maq = null;
		for (JSONObject m : st.maqs.values())
			if (m.optString("imei").equals(r.s("imei")) && m.optString("conta").equals(acc.optString("numero")) && m.optInt("status") != 2)
				maq = m;
		// A consultant (credenciador) may sign in without a terminal of his own.
		if (maq == null && tipo != 0)
			throw new Fail(403, 4003, "Aparelho nao habilitado", "O IMEI deste aparelho nao pertence a uma maquineta desta conta.");
		revoke(st, u.optString("login"));
		String token = st.token();
		st.sessions.put(token, o("login", u.optString("login"), "maq", maq == null ? null : maq.optString("numeroLogico"),
				"versionCode", r.s("versionCode"), "inicio", System.currentTimeMillis()));

		JSONObject plano = st.plano(acc), ramo = null, sponsor = null;
		JSONArray ramos = st.seed.optJSONArray("ramos"), servicos = new JSONArray(), own = acc.optJSONArray("servicos");
		for (int i = 0; i < ramos.length(); i++)
			if (ramos.optJSONObject(i).optInt("id") == acc.optInt("ramo"))
				ramo = ramos.optJSONObject(i);
		for (JSONObject x : st.users.values())
			if (x.optInt("tipo") == 0 && x.optString("conta").equals(acc.optString("patrocinador")))
				sponsor = x;
		for (int i = 0; own != null && i < own.length(); i++)
			servicos.put(o("label", own.optString(i)));
		int ativas = 0;
		for (JSONObject m : st.maqs.values())
			if (m.optString("conta").equals(acc.optString("numero")) && m.optInt("status") == 1)
				ativas++;
		return o("accessToken", token, "userType", tipo, "nome", u.optString("nome"), "nomeEstabelecimento", acc.optString("nome"),
				"endereco", acc.optJSONObject("endereco"), "nomePatrocinador", sponsor == null ? null : sponsor.optString("nome"),
				"telefonePatrocinador", sponsor == null ? null : sponsor.optString("ddd") + sponsor.optString("telefone"),
				"primeiroAcesso", u.optBoolean("primeiroAcesso"),
				"vendendorAutorizadoRecarga", tipo == 2 ? u.optBoolean("podeRecarregar") : acc.optBoolean("recargaPeloSaldo"),
				"temSenhaTransferencia", acc.has("senhaTransferencia"), "trocouPlano", acc.optBoolean("trocouPlano"),
				"isLeuContrato", acc.optBoolean("leuContrato"), "aviso", acc.optString("aviso", null),
				"validadeAviso", acc.optString("validadeAviso", null),
				"idFounder", st.seed.optJSONObject("plataforma").optInt("idFounder"),
				"horario_funcionamento_inicial", acc.optString("horarioInicial"), "horario_funcionamento_final", acc.optString("horarioFinal"),
				"dias_funcionamento", acc.optString("dias"), "valor_servico_recarga", plano.optDouble("valorPorRecarga", 0),
				"vendaDigitada", acc.optBoolean("vendaDigitada"),
				"associado", o("clienteDesde", acc.optString("clienteDesde", null),
						"ticketMaximoDiario", acc.optDouble("ticketMaximoDiario", 0), "ticketMaximoMensal", acc.optDouble("ticketMaximoMensal", 0),
						"ramoAtividade", ramo == null ? null : ramo.optString("nome"), "ramoAtividadeMCC", ramo == null ? null : ramo.optString("mcc"),
						"nivel", acc.optInt("nivel"), "url_img", ""),
				"maquineta", maq == null ? null : o("maquinetasAtivas", ativas, "latitudeAtivacao", maq.opt("latitudeAtivacao"),
						"longitudeAtivacao", maq.opt("longitudeAtivacao"), "enderecoAtivacao", maq.optString("enderecoAtivacao", null),
						"perimetro", maq.optBoolean("perimetro"), "perimetroBackOfice", false,
						"latitudePerimetro", maq.optDouble("latitudePerimetro", 0), "longitudePerimetro", maq.optDouble("longitudePerimetro", 0),
						"raioPerimetro", maq.optInt("raioPerimetro")),
				"plano", Store.planoView(plano), "taxas", Store.taxasView(plano), "plataforma", st.seed.optJSONObject("plataforma"),
				"pendencias", o("saldo", Math.min(0, acc.optDouble("saldoDisponivel", 0)), "mmn_pago", acc.optBoolean("mmnPago", true),
						"mmn_valor", acc.optDouble("mmnValor", 0)),
				"idtech", st.leitores.get(r.s("marca") + "|" + r.s("modelo")), "servicos", servicos);
	}

	static JSONObject logout(Req r) {
		r.st.sessions.remove(r.token);
		return new JSONObject();
	}

	static JSONObject password(Req r) {
		if (!r.user.optString("senha").equals(r.s("senha")))
			throw new Fail(400, 4001, "Senha atual incorreta", "A senha atual nao confere.");
		String nova = r.req("novaSenha");
		if (nova.length() < 4)
			throw Fail.bad("A nova senha deve ter ao menos 4 caracteres.");
		set(r.user, "senha", nova);
		set(r.user, "primeiroAcesso", false);
		return new JSONObject();
	}

	/** The app never sends a new password here: the server makes one after checking the terminal's data. */
	static JSONObject recover(Req r) {
		JSONObject u = r.st.users.get(r.req("login")), m = r.st.maqs.get(r.req("numeroLogico"));
		boolean ok = u != null && m != null && u.optString("conta").equals(r.s("numeroEstabelecimento"))
				&& m.optString("conta").equals(u.optString("conta")) && m.optString("imei").equals(r.s("imei"));
		JSONArray phones = m == null ? new JSONArray() : m.optJSONArray("telefones");
		boolean phone = false;
		for (int i = 0; ok && i < phones.length(); i++)
			phone |= phones.optJSONObject(i).optString("ddd").equals(r.s("dddTelefone"))
					&& phones.optJSONObject(i).optString("numero").equals(r.s("numeroTelefone"));
		if (!phone || u.optInt("tipo") == 2 && u.optInt("status") != 0)
			throw new Fail(400, 4001, "Dados nao conferem", "Login, estabelecimento, maquineta e telefone nao correspondem.");
		String nova = r.st.code(6);
		set(u, "senha", nova);
		set(u, "primeiroAcesso", true);
		revoke(r.st, u.optString("login"));
		return o("status", true, "novaSenha", nova);
	}

	/** The app's licence check: every activation is refused, whatever is sent. */
	static JSONObject license(Req r) {
		throw new Fail(403, 4100, "Maquineta nao ativada",
				"A ativacao desta maquineta nao foi confirmada. Contate o suporte com os dados de ativacao e o IMEI do aparelho.");
	}

	/** The app sends no token here, so the newest session is taken as the caller when none is given. */
	static JSONObject gertec(Req r) {
		r.auth(false);
		if (r.user == null)
			return o("status", false, "error", "Faca login novamente.");
		int centavos = r.acc.optInt("gertecCentavos");
		if (centavos <= 0)
			return o("status", false, "error", "Nenhuma cobranca pendente para esta conta.");
		JSONObject p = r.st.plano(r.acc);
		return o("status", true, "valorCentavos", centavos, "plano", Store.planoView(p), "taxas", Store.taxasView(p));
	}

	static JSONObject plan(Req r) {
		r.only(0, 1);
		// The app sends the plan's codigo (its plan type id).
		JSONArray planos = r.st.seed.optJSONArray("planos");
		int p = -1;
		for (int i = 0; i < planos.length(); i++)
			if (planos.optJSONObject(i).optInt("codigo") == r.i("plano", -1))
				p = i;
		if (p < 0)
			throw new Fail(404, 4004, "Plano inexistente", "O plano escolhido nao existe.");
		if (r.acc.optBoolean("trocouPlano"))
			throw new Fail(400, 4031, "Plano ja alterado", "O plano so pode ser trocado uma vez.");
		set(r.acc, "plano", p);
		set(r.acc, "trocouPlano", true);
		return new JSONObject();
	}

	static JSONObject contract(Req r) {
		if (!r.b("isAceiteNovoContrato"))
			throw Fail.bad("O aceite do contrato nao foi informado.");
		set(r.acc, "leuContrato", true);
		return new JSONObject();
	}

	static JSONObject branch(Req r) {
		r.only(0, 1);
		JSONArray ramos = r.st.seed.optJSONArray("ramos");
		for (int i = 0; i < ramos.length(); i++)
			if (ramos.optJSONObject(i).optInt("id") == r.i("id", -1)) {
				set(r.acc, "ramo", r.i("id", -1));
				return new JSONObject();
			}
		throw new Fail(404, 4004, "Ramo de atividade inexistente", "O ramo escolhido nao existe.");
	}

	static JSONObject support(Req r) {
		if (!r.st.contas.containsKey(r.req("numeroEstabelecimento")))
			throw new Fail(404, 4004, "Estabelecimento desconhecido", "Numero de estabelecimento inexistente.");
		long protocolo = r.st.next();
		r.st.log.add(o("tipo", "suporte", "protocolo", protocolo, "conta", r.s("numeroEstabelecimento"), "titulo", r.req("titulo"),
				"problema", r.req("problema"), "assunto", r.i("tipo", 0), "quando", System.currentTimeMillis()));
		return o("protocolo", protocolo);
	}

	static JSONObject close(Req r) {
		r.only(0, 1);
		if (!r.user.optString("login").equals(r.s("login")) || !r.user.optString("senha").equals(r.s("senha")))
			throw new Fail(400, 4001, "Login ou senha invalidos", "Confirme o encerramento com o seu login e senha.");
		long protocolo = r.st.next();
		r.st.log.add(o("tipo", "encerramento", "protocolo", protocolo, "conta", r.acc.optString("numero"), "motivo", r.s("motivo"),
				"quando", System.currentTimeMillis()));
		return o("message", "Pedido de encerramento registrado sob o protocolo " + protocolo + ". Nossa equipe entrara em contato.");
	}

	static boolean cpf(String c) {
		if (c == null || !(c = c.replaceAll("\\D", "")).matches("\\d{11}") || c.chars().distinct().count() == 1)
			return false;
		for (int n = 9; n < 11; n++) {
			int s = 0;
			for (int i = 0; i < n; i++)
				s += (c.charAt(i) - '0') * (n + 1 - i);
			if (s * 10 % 11 % 10 != c.charAt(n) - '0')
				return false;
		}
		return true;
	}

	static JSONObject antifraud(Req r) {
		String nome = r.req("nome");
		if (!cpf(r.s("cpf")))
			throw new Fail(400, 4005, "CPF invalido", "O CPF informado nao e valido.");
		r.st.log.add(o("tipo", "antifraude", "nome", nome, "cpf", r.s("cpf"), "quando", System.currentTimeMillis()));
		return new JSONObject();
	}

	static JSONObject gcmSend(Req r) {
		if (!r.st.users.containsKey(r.req("login")))
			throw new Fail(404, 4004, "Usuario nao encontrado", "Nao existe usuario com este login.");
		r.st.log.add(o("tipo", "gcm", "de", r.user.optString("login"), "para", r.s("login"), "titulo", r.req("titulo"),
				"mensagem", r.req("mensagem"), "modalidade", r.i("modalidade", 2), "quando", System.currentTimeMillis()));
		return new JSONObject();
	}

	/** The caller's network: the users of its account, of the accounts it sponsors and its own sponsor. */
	static JSONObject network(Req r) {
		String mine = r.acc.optString("numero");
		JSONArray out = new JSONArray();
		for (JSONObject u : r.st.users.values()) {
			JSONObject acc = r.st.conta(u);
			if (u != r.user && !(u.optInt("tipo") == 2 && u.optInt("status") == 1) && (mine.equals(acc.optString("numero"))
					|| mine.equals(acc.optString("patrocinador")) || u.optInt("tipo") == 0 && acc.optString("numero").equals(r.acc.optString("patrocinador"))))
				out.put(o("login", u.optString("login")));
		}
		return o("usuarios", out);
	}

	private static JSONObject pinsOf(JSONObject u) {
		if (u.optJSONObject("pins") == null)
			set(u, "pins", new JSONObject());
		return u.optJSONObject("pins");
	}

	static JSONObject pins(Req r) {
		JSONObject cfg = r.st.seed.optJSONObject("pins"), own = pinsOf(r.user);
		JSONArray tipos = cfg.optJSONArray("tipos"), out = new JSONArray();
		for (int i = 0; i < tipos.length(); i++) {
			int id = tipos.optJSONObject(i).optInt("typeId");
			out.put(o("typeId", id, "nome", tipos.optJSONObject(i).optString("nome"), "contador", own.optInt(String.valueOf(id))));
		}
		return o("valorPinAssociado", cfg.optDouble("valorPinAssociado", 0), "valorPinConsultor", cfg.optDouble("valorPinConsultor", 0), "pins", out);
	}

	static JSONObject pinAuth(Req r) {
		String type = r.req("flexpag_pins_type");
		JSONObject target = r.st.userById(r.i("flexpag_user_id", -1)), own = pinsOf(r.user);
		if (!type.matches("[12]"))
			throw Fail.bad("Tipo de PIN invalido.");
		if (target == null)
			return o("status", false, "msg", "Usuario nao encontrado.");
		if (own.optInt(type) <= 0)
			return o("status", false, "msg", "Voce nao tem PINs deste tipo.");
		set(own, type, own.optInt(type) - 1);
		set(target, "pinAtivado", Integer.parseInt(type));
		return o("status", true, "msg", "PIN ativado para " + target.optString("nome") + ".");
	}

	private static boolean move(JSONObject from, JSONObject to, String type, int q) {
		if (q < 0 || from.optInt(type) < q)
			return false;
		set(from, type, from.optInt(type) - q);
		set(to, type, to.optInt(type) + q);
		return true;
	}

	/** The sections are crossed on purpose: the app reads pinConsultor_* under "associado" and pinAssociado_* under "consultor". */
	static JSONObject pinTransfer(Req r) {
		JSONObject target = r.st.userById(r.i("flexpag_user_id", -1)), own = pinsOf(r.user);
		if (target == null || target == r.user)
			throw new Fail(404, 4004, "Usuario nao encontrado", "Destinatario dos PINs invalido.");
		boolean ok1 = move(own, pinsOf(target), "1", r.i("flexpag_pins_qtd_1", 0)), ok2 = move(own, pinsOf(target), "2", r.i("flexpag_pins_qtd_2", 0));
		return o("associado", o("pinConsultor_status", ok2, "pinConsultor", ok2 ? "OK" : "PINs insuficientes", "pinConsultor_qtde", own.optInt("2")),
				"consultor", o("pinAssociado_status", ok1, "pinAssociado", ok1 ? "OK" : "PINs insuficientes", "pinAssociado_qtde", own.optInt("1")),
				"msg", ok1 && ok2 ? "" : "PINs insuficientes.");
	}

	static JSONObject transferAsk(Req r) {
		r.only(0, 1);
		if (!r.acc.has("senhaTransferencia") || !r.acc.optString("senhaTransferencia").equals(r.s("senha")))
			throw new Fail(400, 4020, "Senha de transferencia invalida", "A senha de transferencia nao confere.");
		JSONObject to = r.st.contas.get(r.req("numeroEstabelecimento"));
		if (to == null || to == r.acc)
			throw new Fail(404, 4021, "Favorecido invalido", "A conta de destino nao existe ou e a propria conta.");
		double valor = Store.r2(r.num("valor"));
		if (valor <= 0)
			throw Fail.bad("O valor da transferencia deve ser positivo.");
		if (valor > r.acc.optDouble("saldoDisponivel", 0))
			throw new Fail(400, 4022, "Saldo insuficiente", "O saldo disponivel nao cobre a transferencia.");
		String protocolo = "TRF" + r.st.next(), token = r.st.code(6);
		r.st.pending.put(protocolo, o("de", r.acc.optString("numero"), "para", to.optString("numero"), "valor", valor,
				"cliente", r.req("protocolo"), "token", token, "inicio", System.currentTimeMillis()));
		r.st.log.add(o("tipo", "sms", "telefones", new JSONArray().put(r.user.optString("ddd") + r.user.optString("telefone")),
				"mensagem", "Token da transferencia " + protocolo + ": " + token, "quando", System.currentTimeMillis()));
		System.out.println("payserver: token " + token + " for transfer " + protocolo);
		return o("protocolo", protocolo, "favorecido", o("nome", to.optString("nome")));
	}

	static JSONObject transferDo(Req r) {
		r.only(0, 1);
		String protocolo = r.req("protocoloTransferencia");
		JSONObject p = r.st.pending.get(protocolo);
		if (p == null || !p.optString("de").equals(r.acc.optString("numero")) || !p.optString("cliente").equals(r.s("protocolo")))
			throw new Fail(404, 4024, "Transferencia nao encontrada", "Nenhuma transferencia pendente com este protocolo.");
		if (System.currentTimeMillis() - p.optLong("inicio") > 15 * 60_000L) {
			r.st.pending.remove(protocolo);
			throw new Fail(400, 4025, "Token expirado", "Solicite a transferencia novamente.");
		}
		if (!p.optString("token").equals(r.s("token")))
			throw new Fail(400, 4023, "Token invalido", "O token informado nao confere.");
		double valor = p.optDouble("valor");
		if (valor > r.acc.optDouble("saldoDisponivel", 0))
			throw new Fail(400, 4022, "Saldo insuficiente", "O saldo disponivel nao cobre a transferencia.");
		r.st.pending.remove(protocolo);
		r.st.saldo(r.acc, -valor);
		r.st.saldo(r.st.contas.get(p.optString("para")), valor);
		r.st.transfers.add(o("de", p.optString("de"), "para", p.optString("para"), "valor", valor, "protocolo", protocolo,
				"when", System.currentTimeMillis()));
		return new JSONObject();
	}

	static JSONObject transferPassword(Req r) {
		r.only(0, 1);
		if (r.acc.has("senhaTransferencia") && !r.acc.optString("senhaTransferencia").equals(r.s("senha")))
			throw new Fail(400, 4020, "Senha de transferencia invalida", "A senha de transferencia atual nao confere.");
		String nova = r.req("novaSenha");
		if (!nova.matches("\\d{4,8}"))
			throw Fail.bad("A senha de transferencia deve ter de 4 a 8 digitos.");
		set(r.acc, "senhaTransferencia", nova);
		return new JSONObject();
	}
}
