/*
 * Checks sign-in, the licence request and an unreachable backend through Backend.send.
 * terminalUser clears the shared FlexUser and refills it before each request. setUp starts the
 * backend, or reuses a running one, and clears stored databases.
 */
package br.com.pellelio.api.models.http.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static br.com.pellelio.flexpag.Backend.send;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.FlexUserTipo;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.Backend.Answer;

/** Sign-in, the licence and a backend that is down, through the app's own requests. */
@RunWith(RobolectricTestRunner.class)
public class SessionRequestsTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void rightPasswordFillsTheUser() {
		final Answer<Boolean> answer = send(RequestType.SIGNIN, Backend.terminalUser("maria", "123456"));
		assertNull(answer.error);
		assertTrue(answer.response);
		// A successful sign-in must fill the shared FlexUser with a token, the associate type and
		// a named plan.
		final FlexUser user = FlexUser.getInstance();
		assertNotNull(user.getAccessToken());
		assertEquals(FlexUserTipo.ASSOCIADO, user.getTipo());
		assertNotNull(user.getPlano().getNome());
	}

	@Test
	public void wrongPasswordReachesTheErrorWithTheBackendsMessage() {
		final Answer<Boolean> answer = send(RequestType.SIGNIN, Backend.terminalUser("maria", "000000"));
		assertNotNull(answer.error);
		assertTrue(answer.error.getErrorId() > 0);
		assertTrue(answer.error.getMessage(), answer.error.getMessage().length() > 0);
		// terminalUser cleared FlexUser, so a failed sign-in must leave the token null.
		assertNull(FlexUser.getInstance().getAccessToken());
	}

	@Test
	public void licenceIsRefused() {
		// Sends a null login and password; the licence request is expected to be refused with
		// 4100.
		final Answer<Boolean> answer = send(RequestType.LICENSE, Backend.terminalUser(null, null));
		assertNotNull(answer.error);
		assertEquals(4100, answer.error.getErrorId());
	}

	@Test
	public void backendDownGivesTheConnectionMessage() {
		Backend.stop();
		try {
			final Answer<Boolean> answer = send(RequestType.SIGNIN, Backend.terminalUser("maria", "123456"));
			assertTrue(answer.error.getMessage().startsWith("Erro 444"));
		} finally {
			// Brings up a new server so later tests in the JVM have a backend. start passes the
			// earlier port, so the app's configured address still applies.
			Backend.start();
		}
	}
}
