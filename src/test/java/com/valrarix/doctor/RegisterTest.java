/*
 * Covers registration and password reset reached from the login screen, and the audit screen a
 * doctor not yet approved sees. The SMS flows first request a code and wait for the button's
 * countdown. They then read the issued code from the server with lastCode and type it in. Refusals
 * are checked both on screen, before any request, and from the server, whose reasons appear as
 * toasts. lastCode staying null shows no code request reached the server.
 */
package com.valrarix.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valrarix.doctor.activity.home.HomeFragmentActivity;
import com.valrarix.doctor.activity.user.AuditFrangmentActivty;
import com.valrarix.doctor.activity.user.FindPasWordFragmentActivity;
import com.valrarix.doctor.activity.user.LoginActivity;
import com.valrarix.doctor.activity.user.PersonInfosSettingFragmentActivity;
import com.valrarix.doctor.activity.user.RegisterActivityextends;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestBase {

	/**
	 * A number the starting data does not hold: registration accepts it and reset refuses it.
	 */
	private static final String NEW_PHONE = "13900000009";

	/** Opens the login screen and follows its register (regest_iv) or forget (forget_iv) button. */
	private static <T extends Activity> T fromLogin(int button, Class<T> type) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// regest_iv leads to registration and forget_iv to password reset; next returns the
		// started screen as the requested type.
		login.findViewById(button).performClick();
		return next(login, type);
	}

	/**
	 * Register and reset screens share these field ids, so one helper fills either. The confirm
	 * field is set separately where a test needs it.
	 */
	private static void fill(Activity a, String phone, String code, String psw) {
		((TextView) a.findViewById(R.id.et_phone_num_register)).setText(phone);
		((TextView) a.findViewById(R.id.et_verfication_register)).setText(code);
		((TextView) a.findViewById(R.id.et_psw_register)).setText(psw);
	}

	/** Clicks the button and waits for the toast. */
	private static void click(Activity a, int button, String toast) {
		// Clearing toasts first keeps an earlier toast with the same text from ending the wait.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		waitForToast(toast);
	}

	private static <T extends Activity> T opened(Activity from, Class<T> type) {
		// The screen starts the next activity only after its request answers, hence the wait.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, type);
	}

	@Test
	public void registeringWithTheSmsCodeCreatesAWaitingDoctor() {
		// Not signed in, yet a nickname is left from before. The audit screen below must greet the
		// new doctor generically, not by that old name.
		ApplicationData.isLogin = false;
		PreferencesUtils.putString(ApplicationData.context, "KEY_USER_NICK", "王明"); // someone signed in before
		RegisterActivityextends reg = fromLogin(R.id.regest_iv, RegisterActivityextends.class);
		fill(reg, NEW_PHONE, "", "");
		click(reg, R.id.btnvalidcode_register, "验证码已发送");
		// The countdown replacing the button label shows the code was sent; the pattern accepts
		// any number of seconds left.
		waitUntil(() -> text(reg, R.id.btnvalidcode_register).matches("剩余\\d+秒"));
		fill(reg, NEW_PHONE, server.lastCode(NEW_PHONE), "abc123");
		((TextView) reg.findViewById(R.id.et_psw_affrim_register)).setText("abc123");
		click(reg, R.id.btn_regist, "注册成功");
		AuditFrangmentActivty audit = opened(reg, AuditFrangmentActivty.class);
		assertEquals("请您完善个人资料！", audit.doctor_name.getText().toString());
		// Without a sign-in the avatar only refuses and opens nothing.
		click(audit, R.id.heard_im, "您还没有登录！");
		assertNull(shadowOf(audit).getNextStartedActivity());
		// the login screen remembers the new doctor, whom the server knows and has not approved yet
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Built with no typing, it signs in with the remembered new account, and the server sends
		// the unapproved doctor to audit.
		opened(login, AuditFrangmentActivty.class);
	}

	@Test
	public void resettingThePasswordWithTheSmsCodeLetsTheNewOneSignIn() {
		FindPasWordFragmentActivity find = fromLogin(R.id.forget_iv, FindPasWordFragmentActivity.class);
		fill(find, PHONE, "", "");
		click(find, R.id.btnvalidcode_register, "验证码已发送");
		waitUntil(() -> text(find, R.id.btnvalidcode_register).matches("剩余\\d+秒"));
		fill(find, PHONE, server.lastCode(PHONE), "newpass1");
		click(find, R.id.btn_regist, "修改成功");
		LoginActivity login = opened(find, LoginActivity.class);
		// The login screen is prefilled with the new password.
		assertEquals("newpass1", login.et_pass__input.getText().toString());
		opened(login, HomeFragmentActivity.class); // it signs in with the new password at once
	}

	@Test
	public void theAuditScreenGreetsTheWaitingDoctorAndLeadsToProfileOrLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.et_user_name.setText("13800000002");
		login.et_pass__input.setText(PASSWORD);
		login.longing_bt.performClick();
		AuditFrangmentActivty audit = opened(login, AuditFrangmentActivty.class);
		// A signed-in doctor awaiting approval is greeted by name.
		assertEquals("李华医生您好", audit.doctor_name.getText().toString());
		audit.heard_im.performClick();
		assertEquals(PersonInfosSettingFragmentActivity.class.getName(),
				shadowOf(audit).getNextStartedActivity().getComponent().getClassName());
		audit.exit_bt.performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(audit).getNextStartedActivity().getComponent().getClassName());
		assertTrue(audit.isFinishing());
		// A fresh audit screen built directly shows the back key acts like exit.
		AuditFrangmentActivty again = Robolectric.buildActivity(AuditFrangmentActivty.class).setup().get();
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void badEntriesAreRefusedOnTheScreenBeforeAnyRequest() {
		RegisterActivityextends reg = fromLogin(R.id.regest_iv, RegisterActivityextends.class);
		click(reg, R.id.btnvalidcode_register, "请输入手机号");
		// Ten digits, one short, so both buttons refuse it.
		fill(reg, "1390000000", "", "");
		click(reg, R.id.btnvalidcode_register, "请输入合法的手机号");
		click(reg, R.id.btn_regist, "请输入合法的手机号");
		fill(reg, NEW_PHONE, "", "abc123");
		click(reg, R.id.btn_regist, "请输入验证码");
		// Five characters is too short and nineteen too long. Six and eight, as in abc123 and
		// newpass1, pass elsewhere.
		fill(reg, NEW_PHONE, "123456", "abc12");
		click(reg, R.id.btn_regist, "请输入正确的密码长度！");
		fill(reg, NEW_PHONE, "123456", "abcdefghij123456789");
		click(reg, R.id.btn_regist, "请输入正确的密码长度！");
		// The confirmation differs only in its last character.
		fill(reg, NEW_PHONE, "123456", "abc123");
		((TextView) reg.findViewById(R.id.et_psw_affrim_register)).setText("abc124");
		click(reg, R.id.btn_regist, "两次输入的密码不一致");
		// No refusal above reached the server's code sending.
		assertNull(server.lastCode(NEW_PHONE));
		assertNull(shadowOf(reg).getNextStartedActivity());
		assertEquals(View.GONE, reg.findViewById(R.id.register_pb).getVisibility());
	}

	@Test
	public void aWrongCodeATakenPhoneAndAnUnknownPhoneAreRefusedWithTheServersReason() {
		PreferencesUtils.putString(ApplicationData.context, "user_phone", PHONE); // remembered from a sign-in
		PreferencesUtils.putString(ApplicationData.context, "user_psw", PASSWORD);
		RegisterActivityextends reg = fromLogin(R.id.regest_iv, RegisterActivityextends.class);
		fill(reg, NEW_PHONE, "123456", "abc123"); // no code was sent to it
		((TextView) reg.findViewById(R.id.et_psw_affrim_register)).setText("abc123");
		// 123456 was never issued to this number.
		click(reg, R.id.btn_regist, "验证码错误");
		fill(reg, PHONE, "123456", "abc123");
		// The code is also wrong here, yet the server reports the phone as taken. The taken check
		// therefore comes first.
		click(reg, R.id.btn_regist, "该手机号已注册");
		assertNull(shadowOf(reg).getNextStartedActivity());

		FindPasWordFragmentActivity find = fromLogin(R.id.forget_iv, FindPasWordFragmentActivity.class);
		fill(find, NEW_PHONE, "", "");
		// Reset refuses an unknown number at the code request, before any code is made.
		click(find, R.id.btnvalidcode_register, "该手机号未注册");
		assertNull(server.lastCode(NEW_PHONE));
		fill(find, PHONE, "123456", "newpass1");
		click(find, R.id.btn_regist, "验证码错误");
		assertNull(shadowOf(find).getNextStartedActivity());
		assertEquals(PASSWORD, PreferencesUtils.getString(ApplicationData.context, "user_psw")); // still remembered
		signIn(); // the old password still holds
	}
}
