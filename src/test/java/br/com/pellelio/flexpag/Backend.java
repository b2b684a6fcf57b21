package br.com.pellelio.flexpag;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Maquineta;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.flexpag.models.dao.DAO;
import br.com.pellelio.flexpag.models.dao.DAOFactory;

import payserver.PayServer;

/**
 * Test helper: the replacement backend on a free port of this machine, shared by the tests of a
 * JVM, with the app pointed at it; and a wait that runs the main looper until a condition holds.
 */
public final class Backend {

	private static PayServer server;
	private static int port;

	private Backend() {
	}

	public static synchronized void start() {
		if (server == null) {
			server = PayServer.start(port);
			port = server.getPort();
			System.setProperty("payserver.url", "http://localhost");
			System.setProperty("payserver.port", String.valueOf(port));
		}
		// DAOFactory would keep the databases of an earlier test: each test starts with nothing stored
		ReflectionHelpers.setStaticField(DAOFactory.class, "mUniqueInstance", null);
		// nor the alert of an earlier test, whose dismissal would upset this test's main looper
		ReflectionHelpers.setStaticField(br.com.pellelio.flexpag.utils.UtilToast.class, "mAlertDialog", null);
	}

	public static PayServer server() {
		return server;
	}

	public static synchronized void stop() {
		server.stop();
		server = null;
	}

	/**
	 * The shared FlexUser as ValidationActivity fills it before the licence request: the seed's
	 * establishment and terminal, with the given login and password.
	 */
	public static FlexUser terminalUser(String login, String senha) {
		FlexUser.clear();
		final FlexUser user = FlexUser.getInstance();
		final Estabelecimento estabelecimento = new Estabelecimento();
		estabelecimento.setNumero("1001");
		final Celular celular = new Celular();
		celular.setDDD("11");
		celular.setTelefone("999990000");
		celular.setIMEI("358240051111110");
		final List<Celular> celulares = new ArrayList<>();
		celulares.add(celular);
		final Maquineta maquineta = new Maquineta();
		maquineta.setNumeroLogico("10010001");
		maquineta.setCelulares(celulares);
		user.setEstabelecimento(estabelecimento);
		user.setMaquineta(maquineta);
		user.setLogin(login);
		user.setSenha(senha);
		return user;
	}

	/** Stores the terminal as ValidationActivity does after a successful activation. */
	@SuppressWarnings("unchecked")
	public static void storeTerminal() {
		final FlexUser user = terminalUser(null, null);
		user.setDataHabilitacao("10/01/23");
		((DAO<FlexUser>) DAOFactory.getInstance(RuntimeEnvironment.getApplication()).getFactory(DAOFactory.DAO_SELLER)).insertInto(user);
	}

	/** The token the backend sent by SMS for that transfer protocol. */
	public static String transferToken(String protocolo) {
		return server.transferToken(protocolo);
	}

	/** Sends a request as the app does (RequestFactory, setOnRequestListener, doRequest) and waits for the answer. */
	@SuppressWarnings("unchecked")
	public static <K> Answer<K> send(RequestType type, Object data) {
		final Request<Object, K> request = RequestFactory.getInstance(RuntimeEnvironment.getApplication()).get(type);
		final Answer<K> answer = new Answer<>();
		request.setOnRequestListener(answer);
		request.doRequest(data);
		return answer.await();
	}

	/** A request listener that keeps what it is given. */
	public static class Answer<K> implements OnRequestListener<K> {
		public K response;
		public Error error;
		public boolean done;

		@Override
		public void onRequestFinished(K response) {
			this.response = response;
			done = true;
		}

		@Override
		public void onRequestError(Error error) {
			this.error = error;
			done = true;
		}

		public Answer<K> await() {
			Backend.await(() -> done);
			return this;
		}
	}

	public static void await(BooleanSupplier done) {
		final long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
