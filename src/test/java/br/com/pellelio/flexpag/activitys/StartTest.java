package br.com.pellelio.flexpag.activitys;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.pellelio.flexpag.AppStart;
import br.com.pellelio.flexpag.Backend;

/** The start opens the launcher and routes by the stored terminal. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	private static List<Activity> start() {
		final Context context = RuntimeEnvironment.getApplication();
		return AppStart.run(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), false);
	}

	@Test
	public void withoutTerminalGoesToActivation() {
		final List<Activity> shown = start();
		assertEquals(SplashActivity.class, shown.get(0).getClass());
		assertEquals(ValidationActivity.class, shown.get(1).getClass());
	}

	@Test
	public void withTerminalGoesToLogin() {
		Backend.storeTerminal();
		final List<Activity> shown = start();
		assertEquals(SplashActivity.class, shown.get(0).getClass());
		assertEquals(LoginActivity.class, shown.get(1).getClass());
	}
}
