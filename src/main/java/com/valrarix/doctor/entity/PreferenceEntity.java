/*
 * Holds the preference keys for the signed-in user and moves data between a login response, stored
 * preferences and the next login request. setUserEntity writes the response's Data fields into
 * preferences through PreferencesUtils and ApplicationData.context. getLoginData later reads some
 * of them back, together with the stored third-party uid and token, and builds the map for the
 * login post. ApplicationData.loginType picks which credentials go into that map, so it must be
 * set before getLoginData is called. The static fields are scratch state shared by every caller.
 */
package com.valrarix.doctor.entity;

import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.entity.more.UserEntity;
import com.valrarix.doctor.util.MD5Utils;
import com.valrarix.doctor.util.PreferencesUtils;

import java.util.HashMap;

public class PreferenceEntity {

	/**
	 * Static copies refreshed on every getLoginData call; they are shared by all callers and hold
	 * only the values read by the latest call.
	 */
	private static long					user_id;
	private static String				uid;				// 第三方登录返回的uid
	private static String				token;				// 第三方登录返回的token
	private static String				imei;
	/**
	 * A new map is assigned on every getLoginData call, so a map returned earlier is not changed
	 * by a later call.
	 */
	private static HashMap				loginData;			// 登陆接口post提交数据

	public static final String			KEY_IS_FIRST_OPEN	= "is_first_openAPP";

	// 上传头像裁剪后地址
	public static final String			KEY_IMG_URI			= "picture_uri";

	// 上传头像裁剪前地址
	public static final String			KEY_IMG_DELE		= "picture_dele";

	// 用户性别
	public static final String			KEY_USER_SEX		= "user_sex";

	// 用户id
	public static final String			KEY_USER_ID			= "user_id";

	// 用户头像url
	public static final String			KEY_USER_HEADER		= "user_header";

	// 用户年龄
	public static final String			KEY_USER_AGE		= "user_age";
	// 用户身高
	public static final String			KEY_USER_HEIGHT		= "user_height";

	// 用户体重
	public static final String			KEY_USER_WEIGHT		= "user_weight";

	// do登陆昵称
	public static final String			KEY_USER_NICK		= "user_nick";
	/**
	 * 登录成功 ：true1、失败 false2、默认 无关紧要
	 */
	public static final String			IS_LONGING_SUCEESFULL	= "is_longing_succes";

	// 用户账号
	public static final String			KEY_USER_PHONE		= "user_phone";

	// 用户密码
	public static final String			KEY_USER_PSW		= "user_psw";

	// 缓存地址
	public static final String			KEY_CACHE_PATH		= "mnt/sdcard/valrarix_doc";

	// 登录状态
	public static final String			KEY_LOGIN_STATE		= "login_state";

	// 已登录用户第三方登录id
	public static final String			KEY_OTHER_USER_ID	= "other_user_id";
	// 已登录用户第三方登录token
	public static final String			KEY_OTHER_USER_TOKEN	= "other_user_token";
	// 已登录用户第三方登录token过期时间
	public static final String			KEY_OTHER_USER_EXPIRED	= "other_user_expired";
	// 已登录用户第三方登录昵称
	public static final String			KEY_OTHER_USER_NICK		= "other_user_nick";

	// 会话图片存储地址
	public static final String			KEY_CHAT_PHOTOS_PATH	= "chat_photos_path";
	// 会话电话地址
	public static final String			KEY_CHAT_PHONE_PATH		= "chat_phone_path";

	/**
	 * 存储用户个人信息
	 * 
	 * @param result
	 */
	public static void setUserEntity(UserEntity result) {
		// Nothing is stored when data is null. id, height, weight, age and gender must be numeric
		// strings: a parse failure throws out of the method, keeping the keys already written and
		// leaving the rest as they were.
		if (result.data != null) {
			// Stored as a long under KEY_USER_ID; getLoginData reads it back as the request's id.
			PreferencesUtils.putLong(ApplicationData.context, KEY_USER_ID, Long.parseLong(result.data.id));
			PreferencesUtils.putString(ApplicationData.context, "KEY_USER_NICK", result.data.nick);
			PreferencesUtils.putString(ApplicationData.context, KEY_USER_HEADER, result.data.header);
			// 用户身高
			PreferencesUtils.putFloat(ApplicationData.context, KEY_USER_HEIGHT, Float.parseFloat(result.data.height));
			// 用户体重
			PreferencesUtils.putFloat(ApplicationData.context, KEY_USER_WEIGHT, Float.parseFloat(result.data.weight));

			// Stored under the literal key "city", so any reader must use the same string.
			PreferencesUtils.putString(ApplicationData.context, "city", result.data.nativePlace);

			PreferencesUtils.putString(ApplicationData.context, "activityLevel", result.data.activityLevel);

			// 用户年龄
			PreferencesUtils.putInt(ApplicationData.context, KEY_USER_AGE, Integer.parseInt(result.data.age));
			// 用户性别
			PreferencesUtils.putInt(ApplicationData.context, KEY_USER_SEX, Integer.parseInt(result.data.gender));

			PreferencesUtils.putString(ApplicationData.context, "birthday", result.data.birthday);
			// getLoginData reads this back as the user field for phone login.
			PreferencesUtils.putString(ApplicationData.context, KEY_USER_PHONE, result.data.phonenum);
			// 用户电话
		}
	}

	/**
	 * Builds a fresh map on each call: id and imei always, and user, type and psw only for login
	 * types 0 to 3.
	 */
	public static HashMap getLoginData() {
		loginData = new HashMap();
		user_id = PreferencesUtils.getLong(ApplicationData.context, KEY_USER_ID);
		uid = PreferencesUtils.getString(ApplicationData.context, KEY_OTHER_USER_ID);
		token = PreferencesUtils.getString(ApplicationData.context, KEY_OTHER_USER_TOKEN);
		// The imei both goes into the map and salts the phone-login password below.
		imei = ApplicationData.imei;
		loginData.put("id", user_id);
		loginData.put("imei", imei);
		// With loginType -1, or any value outside 0 to 3, the map carries only id and imei.
		if (ApplicationData.loginType != -1) {
			// 这里来判断使用哪种方式登录 并为data赋值
			switch (ApplicationData.loginType) {
				case UserEntity.LOGIN_TYPE_DEFAULT :
					// 0代表当前使用手机登录
					String psw = PreferencesUtils.getString(ApplicationData.context, KEY_USER_PSW);
					// md5 is applied to the stored password, the result is joined with the imei
					// and md5 is applied again; only this final value is put in the map, so the
					// plain stored password is never sent.
					psw = MD5Utils.md5(MD5Utils.md5(psw) + ApplicationData.imei);
					String user = PreferencesUtils.getString(ApplicationData.context, KEY_USER_PHONE);
					loginData.put("user", user);
					loginData.put("type", "0");
					loginData.put("psw", psw);
					break;
				// The three third-party cases share one shape: uid goes in as user and token as
				// psw, and only the type string differs, matching the LOGIN_TYPE constant values
				// 1, 2 and 3.
				case UserEntity.LOGIN_TYPE_SINA :
					// 1代表使用微博登录
					loginData.put("user", uid);
					loginData.put("type", "1");
					loginData.put("psw", token);
					break;
				case UserEntity.LOGIN_TYPE_QQ :
					// 2代表使用QQ登录
					loginData.put("user", uid);
					loginData.put("type", "2");
					loginData.put("psw", token);
					break;
				case UserEntity.LOGIN_TYPE_WEIXIN :
					// 3代表使用微信登录
					loginData.put("user", uid);
					loginData.put("type", "3");
					loginData.put("psw", token);
					break;
			}
		}

		return loginData;
	}
}
