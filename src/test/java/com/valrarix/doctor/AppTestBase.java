/*
 * Shared base for the Robolectric tests. A static block picks one free loopback port and publishes
 * it as api.base. Each test then starts a fresh DoctorServer on that port from DATA and stops it
 * afterwards, so every test starts from the unchanged data file. Static helpers drive the UI:
 * waitUntil pumps the main looper while polling, next builds the activity another one started,
 * signIn goes through the login screen, and choose answers the picture chooser with PNG.
 */
package com.valrarix.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.valrarix.doctor.activity.user.LoginActivity;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.util.TakeChatPhone;

import doctorserver.DoctorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the server stand-in on loopback, started afresh from its data file for each test, and
 * the app pointed at it through api.base.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * This path is resolved against the working directory when the server starts or restartWith
	 * reads it.
	 */
	public static final String DATA = "stubs/doctor-server-data.json";
	/**
	 * signIn uses these values, so they must match the approved doctor in DATA.
	 */
	public static final String PHONE = "13800000001";
	public static final String PASSWORD = "123456";
	/** A 5x3 PNG. */
	public static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAUAAAADCAIAAADUVFKvAAAAEElEQVR4nGP4z8CAjBgI8AF1yA7yBqYM2wAAAABJRU5ErkJggg==");

	private static int port;
	protected DoctorServer server;

	static {
		// The socket is opened only to learn a free port and is closed at once; every server in
		// the run is started on that same port, so api.base stays valid.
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
		// The deadline is 10000 ms from now. The condition is checked after each idle, so a
		// condition that already holds returns after a single idle.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// The deadline is checked after the condition, so one last attempt is made just
				// past ten seconds.
				throw new AssertionError("condition not reached in time");
			}
			try {
				// The pause lets work on other threads, such as network calls, finish and post
				// back to the main looper before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the given toast text shows. */
	public static void waitForToast(String text) {
		// Only the latest toast is compared; equals on the expected text also handles a null
		// toast.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Starts the activity of the intent that the given activity started last, and waits a moment for it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the queue, so a second call sees the
		// intent started after it. A missing intent or a different class fails with that intent in
		// the message.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		// The activity is built with the started intent, so its extras reach the new screen.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Signs in through the login screen with the data file's approved doctor and returns home. */
	public static Activity signIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.et_user_name.setText(PHONE);
		login.et_pass__input.setText(PASSWORD);
		login.longing_bt.performClick();
		// peek leaves the intent queued so next can take it.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, com.valrarix.doctor.activity.home.HomeFragmentActivity.class);
	}

	/** Opens the picture chooser from the button and answers the device's camera or album with the PNG. */
	public static void choose(Activity p, int button, boolean camera) throws Exception {
		assertTrue(p.findViewById(button).isShown());
		p.findViewById(button).performClick();
		// The request intent is kept here so the chooser's result can later be delivered to p,
		// while next takes the started intent off the queue.
		Intent request = shadowOf(p).peekNextStartedActivityForResult().intent;
		TakeChatPhone take = next(p, TakeChatPhone.class);
		take.findViewById(camera ? R.id.item_popupwindows_camera : R.id.item_popupwindows_Photo).performClick();
		Intent device = shadowOf(take).getNextStartedActivityForResult().intent;
		Intent data = null;
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, device.getAction());
			Uri out = device.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// This mirrors a camera writing its picture to the EXTRA_OUTPUT file; no data intent
			// is returned in this branch.
			Files.write(new File(out.getPath()).toPath(), PNG);
		} else {
			assertEquals(Intent.ACTION_PICK, device.getAction());
			Uri picked = Uri.parse("content://media/external/images/media/7");
			// For the album branch, the PNG bytes are registered under a content URI, which is
			// returned as the result data.
			shadowOf(take.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PNG));
			data = new Intent().setData(picked);
		}
		shadowOf(take).receiveResult(device, Activity.RESULT_OK, data);
		assertTrue(take.isFinishing());
		// Toasts raised while picking are cleared so later toast checks see only what p shows.
		ShadowToast.reset();
		// The chooser's own result code and intent are forwarded to p under the original request.
		shadowOf(p).receiveResult(request, shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static boolean shown(View view) {
		// Unlike isShown, this checks only the view's own visibility and not that of its parents,
		// and it treats null as not shown.
		return view != null && view.getVisibility() == View.VISIBLE;
	}
}
