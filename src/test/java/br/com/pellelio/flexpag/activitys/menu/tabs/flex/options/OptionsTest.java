/*
 * Shared helpers for the option screens, imported statically by other tests, plus two tests of the
 * Opções menu. options logs in and opens Opções. password taps Gerenciar conta and answers the
 * password dialog, and account chains the two and returns the management screen. type, press and
 * choose act on whichever dialog is latest, so they must follow the step that shows it. shows and
 * tap poll through Backend.await until the backend's answer reaches the screen.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.pellelio.flexpag.App;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.TabFlexActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.AccountManagementActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.ExtrasActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.account_management.*;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.assistencia_vendas.AssistenciaVendasMenuActivity;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	static OptionsActivity options(String login, String senha) {
		final TabFlexActivity tab = App.login(login, senha);
		App.click(tab, R.id.tabFlex_button_options);
		return App.open(tab, OptionsActivity.class);
	}

	/**
	 * type and press run on the latest dialog, so the management button must have shown the
	 * password dialog by the time the click returns.
	 */
	static void password(OptionsActivity options, String senha) {
		App.click(options, R.id.options_button_gerenciamentoConta);
		type(R.id.password_editText_password, senha);
		press(R.id.password_button_ok);
	}

	/** Opções, then Gerenciar conta with the user's password. */
	public static AccountManagementActivity account(String login, String senha) {
		final OptionsActivity options = options(login, senha);
		password(options, senha);
		return App.open(options, AccountManagementActivity.class);
	}

	/** Types into, or presses, a view of the dialog on screen. */
	public static void type(int id, String text) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
	}

	/**
	 * Clicks the view with this id in the latest dialog; if that dialog has no such view,
	 * findViewById returns null and the click throws a NullPointerException.
	 */
	public static void press(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Waits for the alert with that text. */
	public static void shows(String text) {
		// String.valueOf turns a missing alert into "null" so contains cannot throw; if
		// Backend.await gives up with an AssertionError, a new error naming the alert actually on
		// screen replaces it.
		try {
			Backend.await(() -> String.valueOf(App.alert()).contains(text));
		} catch (AssertionError e) {
			throw new AssertionError("alert: " + App.alert());
		}
	}

	/** Taps a row of a list grouped by status, once that group is listed. */
	public static void tap(ExpandableListView list, String group, int child) {
		// A one-element array lets the lambda write back the index it finds; -1 means the group is
		// not listed yet.
		final int[] g = { -1 };
		Backend.await(() -> {
			final ExpandableListAdapter a = list.getExpandableListAdapter();
			// A null adapter skips the loop and the wait goes on; every group is scanned on each
			// poll, so if two groups share the label the last one wins.
			for (int i = 0; a != null && i < a.getGroupCount(); i++)
				g[0] = a.getGroup(i).toString().equals(group) ? i : g[0];
			return g[0] >= 0;
		});
		list.expandGroup(g[0]);
		// The child's packed position becomes the list's flat position, which counts every group
		// header and expanded child above it.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g[0], child)), 0);
	}

	/** Picks an entry of the list dialog on screen. */
	public static void choose(String label) {
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Items are compared with equals, so the label must match an entry exactly, case and
		// accents included.
		for (int i = 0; i < dialog.getListView().getCount(); i++)
			if (dialog.getListView().getItemAtPosition(i).equals(label)) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		throw new AssertionError(label + " not offered");
	}

	@Test
	public void optionsAndTheAccountMenuBehindThePassword() {
		final OptionsActivity options = options("maria", "123456");
		App.click(options, R.id.options_button_assisVenda);
		App.open(options, AssistenciaVendasMenuActivity.class);
		App.click(options, R.id.options_button_extras);
		App.open(options, ExtrasActivity.class);
		// A wrong password only shows a toast and starts no activity; the right one then opens the
		// account menu.
		password(options, "654321");
		assertEquals("Senha incorreta.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(options).getNextStartedActivity());
		password(options, "123456");
		final AccountManagementActivity menu = App.open(options, AccountManagementActivity.class);
		App.click(menu, R.id.accountManagement_button_maquinetas);
		App.open(menu, DeviceManagemantActivity.class);
		App.click(menu, R.id.accountManagement_button_vendedores);
		App.open(menu, ManagementSellerActivity.class);
		App.click(menu, R.id.accountManagement_button_mensagens);
		App.open(menu, GCMHistoricoMessagesActivity.class);
		App.click(menu, R.id.accountManagement_button_encerrarConta);
		App.open(menu, CloseAcccountActivity.class);
	}

	@Test
	public void sosTurnsOnOnlyOnceConfiguredAndOffAgain() {
		final OptionsActivity options = options("maria", "123456");
		// Mode 0 is Context.MODE_PRIVATE; the test writes the SOS flags to this file and reads
		// them back from it.
		final SharedPreferences prefs = options.getSharedPreferences("MySharedPreferences", 0);
		final AlarmManager alarms = options.getSystemService(AlarmManager.class);
		App.click(options, R.id.options_button_sos);
		// Without "sos_configurado" the button only asks for the SOS numbers to be set.
		assertTrue(App.alert().contains("Favor configurar os números do SOS"));
		// commit() writes synchronously, so the next click already sees the flag.
		prefs.edit().putBoolean("sos_configurado", true).commit();
		App.click(options, R.id.options_button_sos);
		assertTrue(prefs.getBoolean("sos", false));
		// Turning SOS on schedules exactly one alarm; the following click turns it off and leaves
		// no alarm scheduled.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		App.click(options, R.id.options_button_sos);
		assertFalse(prefs.getBoolean("sos", true));
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}
}
