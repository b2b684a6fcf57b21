// Part of the replacement for the app's backend (payserver.example:9000): HTTP transport, form parsing,
// routing, sessions and the error shape.
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PayServer {

	interface Handler {
		JSONObject run(Req r) throws Exception;
	}

	private static final Set<String> OPEN = new HashSet<>(Arrays.asList("/mobile/login", "/mobile/recuperarSenha",
			"/maquineta/activate", "/mobile/suporte/criar", "/maquineta/homologar", "/mobile/gertec/init",
			"/checkoutweb/compesa/group"));
	private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([^;\"\\s]+)");

	private final Map<String, Handler> routes = new HashMap<>();
	private final Store store = new Store();
	private final HttpServer http;

	private PayServer(int port) throws IOException {
		Account.routes(routes);
		Sales.routes(routes);
		Reports.routes(routes);
		Registry.routes(routes);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static PayServer start(int port) {
		try {
			return new PayServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The token that /mobile/transferenciaSaldo sent by SMS for that transfer protocol (its own or the app's), or null. */
	public String transferToken(String protocolo) {
		synchronized (store) {
			for (Map.Entry<String, JSONObject> p : store.pending.entrySet())
				if (p.getKey().equals(protocolo) || p.getValue().optString("cliente").equals(protocolo))
					return p.getValue().optString("token");
			return null;
		}
	}

	/** The log entries of that kind ("sms", "homologacao"...), oldest first. */
	public List<JSONObject> log(String tipo) {
		synchronized (store) {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject e : store.log)
				if (tipo.equals(e.optString("tipo")))
					out.add(e);
			return out;
		}
	}

	public static void main(String[] args) {
		PayServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9000);
		System.out.println("payserver listening on port " + server.getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		JSONObject out;
		synchronized (store) {
			try {
				String path = ex.getRequestURI().getPath();
				Handler h = routes.get(path);
				if (h == null)
					throw new Fail(404, 4040, "Servico inexistente", "Caminho desconhecido: " + path);
				Req r = new Req(store, ex);
				if (!OPEN.contains(path))
					r.auth(true);
				out = h.run(r);
			} catch (Fail f) {
				status = f.status;
				out = f.body();
			} catch (IllegalArgumentException | JSONException | DateTimeException | IndexOutOfBoundsException e) {
				status = 400;
				out = Fail.bad(String.valueOf(e.getMessage())).body();
			} catch (Exception e) {
				status = 500;
				out = new Fail(500, 5000, "Erro interno", String.valueOf(e)).body();
			}
		}
		byte[] body = ascii(out.toString()).getBytes(StandardCharsets.US_ASCII);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	// ASCII-only JSON (unicode escapes) reads the same whatever charset the client assumes.
	private static String ascii(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray())
			b.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return b.toString();
	}

	/** Builds an object from key/value pairs; null values are left out, as the app's parsers want. */
	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null)
				set(j, (String) kv[i], kv[i + 1]);
		return j;
	}

	static JSONObject set(JSONObject j, String k, Object v) {
		try {
			return j.put(k, v);
		} catch (JSONException e) {
			throw new IllegalArgumentException(k, e);
		}
	}

	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status, code;
		final String desc;
		JSONObject dados;

		Fail(int status, int code, String error, String desc) {
			super(error);
			this.status = status;
			this.code = code;
			this.desc = desc;
		}

		static Fail bad(String desc) {
			return new Fail(400, 4000, "Dados invalidos", desc);
		}

		JSONObject body() {
			return o("error", getMessage(), "codeError", code, "descError", desc, "dados", dados);
		}
	}

	static final class Req {
		final Store st;
		final Map<String, List<String>> p = new HashMap<>();
		String token;
		JSONObject user, acc, maq;

		Req(Store st, HttpExchange ex) throws IOException {
			this.st = st;
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			Matcher m = CHARSET.matcher(ct == null ? "" : ct);
			Charset cs = null;
			if (m.find())
				try {
					cs = Charset.forName(m.group(1));
				} catch (RuntimeException e) {
					cs = null;
				}
			parse(ex.getRequestURI().getRawQuery(), cs);
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), cs);
		}

		private void parse(String s, Charset cs) {
			if (s == null)
				return;
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				if (!pair.isEmpty())
					p.computeIfAbsent(dec(i < 0 ? pair : pair.substring(0, i), cs), k -> new ArrayList<>())
							.add(i < 0 ? null : dec(pair.substring(i + 1), cs));
			}
		}

		// Without a declared charset the bytes are read as UTF-8, or as ISO-8859-1 when they are not valid UTF-8.
		private static String dec(String s, Charset cs) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				int hi = c == '%' && i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1;
				int lo = hi < 0 ? -1 : Character.digit(s.charAt(i + 2), 16);
				if (lo >= 0) {
					b.write(hi * 16 + lo);
					i += 2;
				} else
					b.write(c == '+' ? ' ' : c);
			}
			byte[] a = b.toByteArray();
			if (cs != null)
				return new String(a, cs);
			try {
				return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(a)).toString();
			} catch (CharacterCodingException e) {
				return new String(a, StandardCharsets.ISO_8859_1);
			}
		}

		/** The field's value; a missing field, a bare key, "" and the text "null" all give null. */
		String s(String k) {
			List<String> v = p.get(k);
			String x = v == null || v.get(0) == null ? null : v.get(0).trim();
			return x == null || x.isEmpty() || x.equals("null") ? null : x;
		}

		List<String> all(String k) {
			List<String> out = new ArrayList<>();
			for (String v : p.getOrDefault(k, new ArrayList<>()))
				if (v != null && !v.trim().isEmpty())
					out.add(v.trim());
			return out;
		}

		String req(String k) {
			String v = s(k);
			if (v == null)
				throw Fail.bad("Campo obrigatorio ausente: " + k);
			return v;
		}

		double num(String k, double def) {
			String v = s(k);
			double d = v == null ? def : Double.parseDouble(v);
			if (Double.isNaN(d) || Double.isInfinite(d))
				throw Fail.bad("Valor invalido em " + k);
			return d;
		}

		double num(String k) {
			req(k);
			return num(k, 0);
		}

		int i(String k, int def) {
			return (int) num(k, def);
		}

		boolean b(String k) {
			return Boolean.parseBoolean(s(k));
		}

		int tipo() {
			return user.optInt("tipo");
		}

		void only(int... tipos) {
			for (int t : tipos)
				if (t == tipo())
					return;
			throw new Fail(403, 4030, "Operacao nao permitida", "Este tipo de usuario nao pode fazer esta operacao.");
		}

		/** Finds the session; without a token and not required, the newest session stands in. */
		void auth(boolean required) {
			token = s("accessToken");
			JSONObject ses = token == null ? null : st.sessions.get(token);
			if (token == null && !required)
				for (JSONObject s : st.sessions.values())
					ses = s;
			if (ses == null) {
				if (required)
					throw new Fail(401, 3009, "Novo login necessario", "Sessao invalida ou encerrada. Faca login novamente.");
				return;
			}
			user = st.users.get(ses.optString("login"));
			acc = st.conta(user);
			maq = st.maqs.get(ses.optString("maq"));
		}
	}
}
