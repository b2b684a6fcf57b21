package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.near;

import static org.junit.Assert.*;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.pellelio.flexpag.App;

/** Nothing in the app starts "Flex Near": it is opened straight after login, and shows nothing. */
@RunWith(RobolectricTestRunner.class)
public class AuthFlexNearTest {

	@Test
	public void opensEmpty() {
		App.login("maria", "123456");
		final AuthFlexNearActivity near = Robolectric.buildActivity(AuthFlexNearActivity.class).setup().get();
		assertFalse(near.isFinishing());
		assertEquals(0, ((ViewGroup) near.findViewById(android.R.id.content)).getChildCount());
	}
}
