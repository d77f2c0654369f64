/*
 * Covers the settings screen from home: changing the password, changing the phone, editing the
 * profile with the birthday picker, uploading pictures, and the refusals along the way. Rows are
 * clicked only after checking they are shown, and the activity each opens is taken with next.
 * Changes that end on the login screen are proven by signing in with the new value. Profile edits
 * are proven by reopening the form and comparing its eleven text fields. Picker results are
 * delivered by hand with receiveResult.
 */
package com.valrarix.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valrarix.doctor.activity.home.HomeFragmentActivity;
import com.valrarix.doctor.activity.user.ChangePasWordFragmentActivity;
import com.valrarix.doctor.activity.user.ChangePhoneFragmentActivity;
import com.valrarix.doctor.activity.user.LoginActivity;
import com.valrarix.doctor.activity.user.PersonInfosSettingFragmentActivity;
import com.valrarix.doctor.activity.user.SelectBirthdayActivity;
import com.valrarix.doctor.activity.user.SettingFragmentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingTest extends AppTestBase {

	/** Signs in and opens the settings from home. */
	private static Activity settings() {
		Activity home = signIn();
		// The local click also asserts the button is visible before clicking it.
		click(home, R.id.btn_home_setting);
		return next(home, SettingFragmentActivity.class);
	}

	/** Opens a row of the settings. */
	private static <T extends Activity> T open(Activity settings, int row, Class<T> type) {
		click(settings, row);
		return next(settings, type);
	}

	/** Clicks a view the user sees. */
	private static void click(Activity a, int id) {
		// isShown is false for a view hidden itself or inside a hidden parent, so clicking
		// something the user can't see fails the test.
		assertTrue(a.findViewById(id).isShown());
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks and waits for the toast it gives. */
	private static void refused(Activity a, int button, String toast) {
		ShadowToast.reset();
		click(a, button);
		waitForToast(toast);
		// peek checks nothing was started without consuming the queue.
		assertNull(shadowOf(a).peekNextStartedActivity());
	}

	private static void signsIn(Activity from, String phone, String password) {
		// The caller must have just started a LoginActivity for this to find.
		LoginActivity login = next(from, LoginActivity.class);
		login.et_user_name.setText(phone);
		login.et_pass__input.setText(password);
		login.longing_bt.performClick();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, HomeFragmentActivity.class);
	}

	@Test
	public void changedPasswordLeadsToLoginWhereItSignsIn() {
		Activity change = open(settings(), R.id.change_password_rl, ChangePasWordFragmentActivity.class);
		// These ids are shared with registration, but here the first field holds the old password
		// and the next two hold the new one twice, as the refusals below confirm.
		type(change, R.id.et_phone_num_register, PASSWORD);
		type(change, R.id.et_verfication_register, "abc12345");
		type(change, R.id.et_psw_register, "abc12345");
		click(change, R.id.btn_regist);
		waitUntil(() -> shadowOf(change).peekNextStartedActivity() != null);
		// The screen finishes itself as it opens login.
		assertTrue(change.isFinishing());
		signsIn(change, PHONE, "abc12345");
	}

	@Test
	public void changedPhoneLeadsToLoginWhereItSignsIn() {
		String phone = "13900000009";
		// On this screen my_about_rl opens the phone change.
		Activity change = open(settings(), R.id.my_about_rl, ChangePhoneFragmentActivity.class);
		type(change, R.id.et_phone_num_register, phone);
		click(change, R.id.btnvalidcode_register);
		// The code request is asynchronous, so the server's record is polled until it exists.
		waitUntil(() -> server.lastCode(phone) != null);
		type(change, R.id.et_verfication_register, server.lastCode(phone));
		click(change, R.id.btn_regist);
		waitUntil(() -> shadowOf(change).peekNextStartedActivity() != null);
		waitForToast("修改成功");
		signsIn(change, phone, PASSWORD);
	}

	@Test
	public void profileOpensFilledAndSavesTheEditedFormWithThePickedBirthday() {
		Activity settings = settings();
		PersonInfosSettingFragmentActivity p = open(settings, R.id.my_setting_rl, PersonInfosSettingFragmentActivity.class);
		// The name appearing shows the form was filled from the server.
		waitUntil(() -> "王明".equals(p.doctor_name.getText().toString()));
		// Same order as form(): birthday, phone, hospital fields and the rest, eleven values in
		// all.
		assertEquals(Arrays.asList("1975-6-18", "13800000001", "市第一人民医院", "心内科", "主任医师", "市中心人民路1号",
				"从医二十年", "110101197506180011", "110000000001", "高血压、冠心病", "擅长心血管疾病的诊治"), form(p));
		assertTrue(p.rd_man.isChecked() && p.rd_jop1.isChecked());

		click(p, R.id.birthday_et);
		// The request intent is kept, because receiveResult needs it to match the result to the
		// call.
		Intent request = shadowOf(p).peekNextStartedActivityForResult().intent;
		Activity picker = next(p, SelectBirthdayActivity.class);
		// Confirming with no date picked returns 1990-2-2.
		click(picker, R.id.lls);
		assertTrue(picker.isFinishing());
		// The picker has finished, but its result reaches the profile screen only through this
		// call.
		shadowOf(p).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("1990-2-2", p.birthday_et.getText().toString());

		p.doctor_name.setText("王明_2");
		click(p, R.id.rd_woman);
		click(p, R.id.rd_jop2);
		p.telephone_et.setText("13911112222");
		p.hotel_et.setText("市第二医院");
		p.hotel_jieshao.setText("擅长心律失常");
		// Captured before saving, so the reopened form must match exactly what was typed.
		List<String> saved = form(p);
		click(p, R.id.tex_title_view_right);
		waitForToast("保存成功！");

		PersonInfosSettingFragmentActivity again = open(settings, R.id.my_setting_rl,
				PersonInfosSettingFragmentActivity.class);
		// Waiting for the edited name shows the reopened form was refilled from the saved data.
		waitUntil(() -> "王明_2".equals(again.doctor_name.getText().toString()));
		assertEquals(saved, form(again));
		assertTrue(again.rd_woman.isChecked() && again.rd_jop2.isChecked());
	}

	/**
	 * Only the eleven text fields, in fixed order; the radio buttons are checked separately.
	 */
	private static List<String> form(PersonInfosSettingFragmentActivity p) {
		List<String> form = new ArrayList<>();
		for (TextView t : new TextView[] { p.birthday_et, p.telephone_et, p.hotel_et, p.hotel_keshi, p.work_et,
				p.hotel_address, p.hotel_beizhu, p.hotel_IdCards, p.hotel_IdCards_number, p.hotel_zhuanchang,
				p.hotel_jieshao }) {
			form.add(t.getText().toString());
		}
		return form;
	}

	/** The bounds of the bitmap in the image loader's rounded drawable. */
	private static String shownBitmap(android.widget.ImageView view) {
		try {
			// Reads the private field mBitmapRect by reflection and returns null when the
			// drawable's class has no such field. A wait on it therefore keeps going until the
			// loader's drawable is in place.
			java.lang.reflect.Field f = view.getDrawable().getClass().getDeclaredField("mBitmapRect");
			f.setAccessible(true);
			return String.valueOf(f.get(view.getDrawable()));
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	@Test
	public void avatarAndCertificatePicturesChosenAreUploaded() throws Exception {
		PersonInfosSettingFragmentActivity p = open(settings(), R.id.my_setting_rl, PersonInfosSettingFragmentActivity.class);
		waitUntil(() -> "王明".equals(p.doctor_name.getText().toString()));
		choose(p, R.id.person_heard_im, true);
		waitForToast("头像修改成功");
		// The wait ends only once the avatar shows a bitmap 5 by 3 in size.
		waitUntil(() -> "RectF(0.0, 0.0, 5.0, 3.0)".equals(shownBitmap(p.person_heard_im)));
		choose(p, R.id.select_photos_bt, false);
		waitForToast("上传成功");
		choose(p, R.id.select_photos_bt1, true);
		waitForToast("上传成功");

		// Backing out of the birthday picker then uploads nothing again.
		click(p, R.id.birthday_et);
		Intent request = shadowOf(p).peekNextStartedActivityForResult().intent;
		Activity picker = next(p, SelectBirthdayActivity.class);
		// The left title button backs out, so the result carries no date.
		click(picker, R.id.btn_title_view_left);
		// Reset right before delivering the result, so any toast after this comes from handling
		// it.
		ShadowToast.reset();
		shadowOf(p).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Idles the looper for a full second in 20 ms steps, giving any upload the result might
		// trigger time to toast; none may.
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** Refused on the screen before any request, and by the server with its reason (原密码错误, 验证码错误). */
	@Test
	public void refusals() {
		Activity settings = settings();
		Activity pw = open(settings, R.id.change_password_rl, ChangePasWordFragmentActivity.class);
		refused(pw, R.id.btn_regist, "请输入旧密码");
		type(pw, R.id.et_phone_num_register, PASSWORD);
		refused(pw, R.id.btn_regist, "请输入新密码");
		// Each case is new password, confirmation and expected toast: too short, too long,
		// mismatched, and equal to the old password.
		String[][] cases = { { "12345", "12345", "请输入正确的密码长度！" },
				{ "1234567890123456789", "1234567890123456789", "请输入正确的密码长度！" },
				{ "abcdef", "abcdeg", "两次输入的密码不一样请重新输入！" }, { PASSWORD, PASSWORD, "新密码不能和旧密码一样！" } };
		for (String[] c : cases) {
			type(pw, R.id.et_verfication_register, c[0]);
			type(pw, R.id.et_psw_register, c[1]);
			refused(pw, R.id.btn_regist, c[2]);
		}
		// All on-screen checks now pass with a wrong old password, so the refusal comes from the
		// server.
		type(pw, R.id.et_phone_num_register, "654321");
		type(pw, R.id.et_verfication_register, "abc12345");
		type(pw, R.id.et_psw_register, "abc12345");
		refused(pw, R.id.btn_regist, "原密码错误");

		Activity phone = open(settings, R.id.my_about_rl, ChangePhoneFragmentActivity.class);
		// Seven digits fail the phone check for both buttons.
		type(phone, R.id.et_phone_num_register, "1380000");
		refused(phone, R.id.btnvalidcode_register, "请输入合法的手机号");
		refused(phone, R.id.btn_regist, "请输入合法的手机号");
		type(phone, R.id.et_phone_num_register, "13900000009");
		refused(phone, R.id.btn_regist, "请输入验证码");
		// A real code is requested first, so the refusal below is for a wrong code and not a
		// missing one.
		click(phone, R.id.btnvalidcode_register);
		waitUntil(() -> server.lastCode("13900000009") != null);
		type(phone, R.id.et_verfication_register, "1");
		refused(phone, R.id.btn_regist, "验证码错误");

		PersonInfosSettingFragmentActivity p = open(settings, R.id.my_setting_rl, PersonInfosSettingFragmentActivity.class);
		waitUntil(() -> "王明".equals(p.doctor_name.getText().toString()));
		// The trailing "!" makes the nickname fail the on-screen check.
		p.doctor_name.setText("王明!");
		refused(p, R.id.tex_title_view_right, "请输入合法的昵称！");
	}
}
