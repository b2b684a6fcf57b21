package br.com.pellelio.flexpag;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host here: launches the launcher activity with the
 * replacement backend on this machine, lets the message loop run so that each screen opens the
 * next as on a phone, and prints each screen it shows.
 */
public final class AppStart {

	public static void main(String[] args) {
		final Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void start() {
			Backend.start();
			App.phone();
			final Context context = RuntimeEnvironment.getApplication();
			run(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), true);
		}
	}

	/**
	 * Starts the activity the intent names and each activity it then opens, until one opens no
	 * other; returns them in order.
	 */
	public static List<Activity> run(Intent intent, boolean print) {
		final List<Activity> shown = new ArrayList<>();
		while (intent != null && shown.size() < 20) {
			final Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			if (print)
				System.out.print(describe(activity));
			shown.add(activity);
			intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null && intent.getComponent() == null) {
				if (print)
					System.out.println("-> " + intent);
				intent = null;
			}
		}
		return shown;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The screen as text: each shown view that has an id or a text, indented by depth. */
	public static String describe(Activity activity) {
		final StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
		describe(activity.getWindow().getDecorView().findViewById(android.R.id.content), 1, out);
		return out.toString();
	}

	private static void describe(View view, int depth, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		final String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
				? view.getResources().getResourceEntryName(view.getId()) : null;
		final CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
		if (id != null || (text != null && text.length() > 0))
			out.append("  ".repeat(depth)).append(view.getClass().getSimpleName())
					.append(id != null ? " #" + id : "")
					.append(text != null && text.length() > 0 ? " \"" + text + "\"" : "").append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), depth + 1, out);
	}
}
