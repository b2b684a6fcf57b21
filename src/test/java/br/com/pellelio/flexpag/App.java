package br.com.pellelio.flexpag;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import br.com.pellelio.flexpag.activitys.LoginActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.TabFlexActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.OptionsActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.assistencia_vendas.AssistenciaVendasMenuActivity;

/** Test helper: drives the app's screens as a user does, from the app's start. */
public final class App {

	private App() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static Intent launchIntent() {
		return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
	}

	/**
	 * The phone: the terminal's IMEI (the seed's), and the user allows what the app asks for at
	 * the permission prompts.
	 */
	public static void phone() {
		shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("358240051111110");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
				Manifest.permission.SEND_SMS);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** From the start, with the terminal stored as activation stores it, to the login screen. */
	public static LoginActivity loginScreen() {
		Backend.start();
		phone();
		Backend.storeTerminal();
		final List<Activity> shown = AppStart.run(launchIntent(), false);
		return (LoginActivity) shown.get(shown.size() - 1);
	}

	/** Logs in from the start and returns the main menu it opens. */
	public static TabFlexActivity login(String login, String senha) {
		final LoginActivity screen = loginScreen();
		type(screen, R.id.login_editText_login, login);
		type(screen, R.id.login_editText_password, senha);
		click(screen, R.id.login_button_entrar);
		return open(screen, TabFlexActivity.class);
	}

	/** From the main menu: Opções, then Assistência de vendas. */
	public static AssistenciaVendasMenuActivity assistencia(TabFlexActivity menu) {
		click(menu, R.id.tabFlex_button_options);
		final OptionsActivity options = open(menu, OptionsActivity.class);
		click(options, R.id.options_button_assisVenda);
		return open(options, AssistenciaVendasMenuActivity.class);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another and builds that one, which must be of the given class. */
	public static <T extends Activity> T open(Activity from, Class<T> type) {
		final Intent[] next = new Intent[1];
		try {
			Backend.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		} catch (AssertionError e) {
			throw new AssertionError("nothing opened; alert: " + alert());
		}
		if (!type.getName().equals(next[0].getComponent().getClassName()))
			throw new AssertionError("opened " + next[0]);
		final T activity = Robolectric.buildActivity(type, next[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The texts of the alert on screen (title and message), or null. */
	public static String alert() {
		final Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing())
			return null;
		final StringBuilder text = new StringBuilder();
		for (int id : new int[] { R.id.atencao_textView_title, R.id.atencao_textView_message }) {
			final TextView view = (TextView) dialog.findViewById(id);
			if (view != null)
				text.append(view.getText()).append('\n');
		}
		return text.toString();
	}
}
