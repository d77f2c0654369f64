/*
 * Checks the app's start under Robolectric: the running application is an ApplicationData, the
 * launch intent that the package manager gives for the app's own package names LoginActivity, and
 * that activity, built from this intent, passes shown for its longing_bt and et_user_name fields.
 */
package com.valrarix.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.valrarix.doctor.activity.user.LoginActivity;
import com.valrarix.doctor.context.ApplicationData;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensTheSignInScreenWithTheApplicationFromTheManifest() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationData);
		Intent launch = ApplicationData.context.getPackageManager()
				.getLaunchIntentForPackage(ApplicationData.context.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// its views are laid out before the checks.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertTrue(shown(login.longing_bt));
		assertTrue(shown(login.et_user_name));
	}
}
