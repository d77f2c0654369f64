/*
 * Command-line run of the app under Robolectric against a local DoctorServer. main starts the
 * server on a free port with the shared data file, publishes its base URL as the api.base system
 * property, and runs the single Launch test through JUnitCore. The test looks up the launcher
 * activity through the package manager, builds it through setup, and prints the application class,
 * the activity class and each visible text or described view. The process exits with 0 only when
 * the test passed.
 */
package com.valrarix.doctor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrarix.doctor.context.ApplicationData;

import doctorserver.DoctorServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: the server stand-in on loopback with its data file, then the app under
 * Robolectric as Android starts it (the application from the manifest, then the launcher activity),
 * printing what the screen shows.
 */
public class AppLauncher {

	public static void main(String[] args) throws Exception {
		// Port 0 lets the server pick a free port; base() is read afterwards to learn it.
		DoctorServer server = DoctorServer.start(0, AppTestBase.DATA);
		// These properties are set before JUnitCore starts Robolectric, so the app under test sees
		// them.
		System.setProperty("api.base", server.base());
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(Launch.class);
		// runClasses prints nothing itself, so each failure's stack trace is printed here.
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launch {

		@Test
		public void launch() {
			Intent intent = ApplicationData.context.getPackageManager()
					.getLaunchIntentForPackage(ApplicationData.context.getPackageName());
			// setup drives the activity from creation through resume, so the decor view holds the
			// laid-out screen when printed.
			Activity activity = Robolectric.buildActivity(launcherClass(intent), intent).setup().get();
			System.out.println("application: " + ApplicationData.context.getClass().getName());
			System.out.println("screen: " + activity.getClass().getName());
			print(activity.getWindow().getDecorView());
		}

		@SuppressWarnings("unchecked")
		private static Class<? extends Activity> launcherClass(Intent intent) {
			try {
				// The class name of the launch intent's component is loaded directly; a missing
				// class is rethrown unchecked so the test fails.
				return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}

		private static void print(View view) {
			// An invisible or gone view is skipped together with its whole subtree.
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (view instanceof TextView) {
				TextView text = (TextView) view;
				// Empty text falls back to the hint in parentheses, or to an empty string when
				// there is no hint.
				String shown = text.getText().length() > 0 ? text.getText().toString()
						: text.getHint() == null ? "" : "(" + text.getHint() + ")";
				System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
			} else if (view.getContentDescription() != null) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + view.getContentDescription());
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					print(group.getChildAt(i));
				}
			}
		}
	}
}
