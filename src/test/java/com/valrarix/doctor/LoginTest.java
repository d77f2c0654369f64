/*
 * Drives the login screen end to end against the test server. Each test fills the two fields,
 * clicks the button, then checks where the app goes, what it shows and what it stores under the
 * login_state and user_phone preferences. Approved and unapproved accounts are told apart by the
 * screen that opens next, and refusals by the toast text. The last test fills no field: it stores
 * the credentials first and lets the screen sign in by itself during setup.
 */
package com.valrarix.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.valrarix.doctor.activity.home.HomeFragmentActivity;
import com.valrarix.doctor.activity.user.AuditFrangmentActivty;
import com.valrarix.doctor.activity.user.LoginActivity;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/**
	 * Builds a fresh, fully set-up LoginActivity on each call, so no typed text carries over. The
	 * click only starts the request, so callers must wait for its outcome themselves.
	 */
	private static LoginActivity loginWith(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.et_user_name.setText(phone);
		login.et_pass__input.setText(password);
		login.longing_bt.performClick();
		return login;
	}

	@Test
	public void approvedDoctorOpensHomeWhoseSignedInCountsComeFromTheServer() {
		// The cast makes the test fail if the approved account lands anywhere but home.
		HomeFragmentActivity home = (HomeFragmentActivity) signIn();
		assertEquals("王明", text(home, R.id.tv_home_name));
		// 12 consultations not replied to, 2 unread site messages in the data file
		waitUntil(() -> shown(home.tv_home_consult_num) && shown(home.tv_home_msg_num));
		assertEquals("12", text(home, R.id.tv_home_consult_num));
		assertEquals("2", text(home, R.id.tv_home_msg_num));
		// 0 is what a successful sign-in leaves. The default -1 makes a missing key fail rather
		// than pass.
		assertEquals(0, PreferencesUtils.getInt(ApplicationData.context, "login_state", -1));
	}

	@Test
	public void doctorNotYetApprovedLandsOnAudit() {
		LoginActivity login = loginWith("13800000002", PASSWORD);
		// peek, unlike get, leaves the started intent queued so the next call can still read it.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, AuditFrangmentActivty.class);
	}

	@Test
	public void wrongPasswordShowsTheServersReasonAndStays() {
		LoginActivity login = loginWith(PHONE, "654321");
		// The toast carries the server's reason, so this pins both the request and the way its
		// error is shown.
		waitForToast("密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		// After the refused request the progress bar is hidden again.
		assertEquals(View.GONE, login.mPb.getVisibility());
	}

	@Test
	public void emptyNameOrPasswordIsRefusedBeforeAnyRequest() {
		LoginActivity login = loginWith("", PASSWORD);
		// Read right after the click with no wait, which only works because the empty-field check
		// runs before any request is made.
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		login.et_user_name.setText(PHONE);
		login.et_pass__input.setText("");
		login.longing_bt.performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, login.mPb.getVisibility());
		// A null user_phone proves the refused attempts stored nothing.
		assertNull(PreferencesUtils.getString(ApplicationData.context, "user_phone"));
	}

	@Test
	public void storedPhoneAndPasswordSignInByThemselvesAtLaunch() {
		// login_state 0 together with a stored phone and password is the combination that makes
		// the screen sign in on its own; MoreTest shows state 10 does not.
		PreferencesUtils.putInt(ApplicationData.context, "login_state", 0);
		PreferencesUtils.putString(ApplicationData.context, "user_phone", PHONE);
		PreferencesUtils.putString(ApplicationData.context, "user_psw", PASSWORD);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Nothing was typed or clicked, so the only trigger is the activity's own creation.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		HomeFragmentActivity home = next(login, HomeFragmentActivity.class);
		waitUntil(() -> shown(home.tv_home_consult_num));
		assertEquals("12", text(home, R.id.tv_home_consult_num));
	}
}
