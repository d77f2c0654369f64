package com.valrarix.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valrarix.doctor.activity.user.LoginActivity;
import com.valrarix.doctor.context.ApplicationData;

import doctorserver.DoctorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the server stand-in on loopback, started afresh from its data file for each test, and
 * the app pointed at it through api.base.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	public static final String DATA = "stubs/doctor-server-data.json";
	public static final String PHONE = "13800000001";
	public static final String PASSWORD = "123456";
	private static int port;
	protected DoctorServer server;

	static {
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("api.base", "http://127.0.0.1:" + port + "/");
	}

	@Before
	public void startServer() throws Exception {
		server = DoctorServer.start(port, DATA);
		ApplicationData.loginType = -1;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the given toast text shows. */
	public static void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Starts the activity of the intent that the given activity started last, and waits a moment for it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Signs in through the login screen with the data file's approved doctor and returns home. */
	public static Activity signIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.et_user_name.setText(PHONE);
		login.et_pass__input.setText(PASSWORD);
		login.longing_bt.performClick();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, com.valrarix.doctor.activity.home.HomeFragmentActivity.class);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static boolean shown(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}
}
