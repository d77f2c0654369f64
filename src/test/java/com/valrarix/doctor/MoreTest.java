/*
 * Checks the rows of the more screen reached from home: version check, cache clearing, about,
 * exit, and the title back button. One version test restarts the server on the same port with a
 * newer version and download path, then drives the update dialog's buttons directly. Exit is
 * judged both by the stored login_state and by the login screen it opens staying put.
 */
package com.valrarix.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.Gson;
import com.valrarix.doctor.activity.home.HomeFragmentActivity;
import com.valrarix.doctor.activity.user.AboutActivity;
import com.valrarix.doctor.activity.user.LoginActivity;
import com.valrarix.doctor.activity.user.MoreFragmentActivity;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.util.PreferencesUtils;

import doctorserver.DoctorServer;
import doctorserver.Records;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class MoreTest extends AppTestBase {

	/**
	 * Signs in anew and follows the home button, so each test gets a fresh more screen.
	 */
	private static MoreFragmentActivity more() {
		HomeFragmentActivity home = (HomeFragmentActivity) signIn();
		home.btn_home_more.performClick();
		return next(home, MoreFragmentActivity.class);
	}

	@Test
	public void versionRowSaysLatestWhenTheServerHasTheAppsVersion() {
		MoreFragmentActivity more = more();
		// On this screen the row with id change_password_rl runs the version check.
		more.findViewById(R.id.change_password_rl).performClick();
		waitForToast("已经是最新版本！");
		// Matching versions give only the toast and no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionOpensTheUpdateDialogWhoseOkOpensTheDownloadAddress() throws Exception {
		Records records = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(DATA)),
				StandardCharsets.UTF_8), Records.class);
		records.version.version = "2.0";
		records.version.url = "127.0.0.1/download/valrarix-doctor-2.0.apk";
		// The port is kept so the restarted server answers at the address the app already uses.
		int port = server.port();
		server.stop();
		server = DoctorServer.start(port, records);
		MoreFragmentActivity more = more();
		more.findViewById(R.id.change_password_rl).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(more).peekNextStartedActivity() != null);
		Intent view = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/download/valrarix-doctor-2.0.apk", view.getDataString());

		more.findViewById(R.id.change_password_rl).performClick();
		// A second click shows a new dialog, so the wait compares identity with the first.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(second.isShowing());
		second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> !second.isShowing());
		// The negative button closes the dialog without starting anything.
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void cacheRowDeletesTheImageCacheFolder() throws Exception {
		// A relative path, so the folder is made under the working directory. The file inside
		// ensures a non-empty folder has to be deleted.
		File cache = new File("mnt/sdcard/valrarix_doc");
		cache.mkdirs();
		Files.write(new File(cache, "cached.png").toPath(), new byte[] { 1, 2, 3 });
		MoreFragmentActivity more = more();
		more.findViewById(R.id.my_setting_rl).performClick();
		waitForToast("清除缓存成功");
		assertFalse(cache.exists());
	}

	@Test
	public void aboutRowOpensAbout() {
		MoreFragmentActivity more = more();
		more.findViewById(R.id.my_about_rl).performClick();
		AboutActivity about = next(more, AboutActivity.class);
		assertEquals("关于", text(about, R.id.tv_title_view_title));
		assertEquals("在线问诊服务", text(about, R.id.service_tv));
		assertEquals("客服电话：400-000-0000", text(about, R.id.contact_tv));
		assertTrue(shown(about.findViewById(R.id.service_tv)) && shown(about.findViewById(R.id.contact_tv)));
	}

	@Test
	public void exitSignsOutToALoginScreenThatDoesNotSignInByItself() {
		MoreFragmentActivity more = more();
		more.findViewById(R.id.exit_bts).performClick();
		// 10 is what exit stores, unlike 0 after sign-in. With it, the login screen keeps the
		// phone but does not sign in by itself.
		assertEquals(10, PreferencesUtils.getInt(ApplicationData.context, "login_state", -1));
		assertTrue(more.isFinishing());
		LoginActivity login = next(more, LoginActivity.class);
		assertEquals(PHONE, login.et_user_name.getText().toString());
		// A full second of wall time gives an automatic sign-in every chance to start; none may.
		long end = System.currentTimeMillis() + 1000;
		waitUntil(() -> System.currentTimeMillis() > end);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void titleBackOpensHome() {
		MoreFragmentActivity more = more();
		more.mBtnLeft.performClick();
		next(more, HomeFragmentActivity.class);
		// Going back to home also finishes the more screen.
		assertTrue(more.isFinishing());
	}
}
