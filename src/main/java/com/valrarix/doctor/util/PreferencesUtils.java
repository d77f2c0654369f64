/*
 * Reads and writes typed values in one private SharedPreferences file shared by the whole app.
 * Every put opens an editor and commits synchronously, returning whether the write reached
 * storage. Every get supplies a default for absent keys.
 */
package com.valrarix.doctor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取工具：全应用共用一个配置文件
 */
public class PreferencesUtils {

	// 配置文件名
	private static final String	PREFERENCE_NAME	= "valrarix_doctor";

	private PreferencesUtils() {
	}

	private static SharedPreferences getPreferences(Context context) {
		// Looked up on each call; the platform hands back the same instance for the same file
		// name.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 存字符串，value 为 null 时等于删除该键
	 */
	public static boolean putString(Context context, String key, String value) {
		// commit blocks until the write finishes, so a call from the main thread waits for the
		// disk there.
		return getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * 取字符串，没有时返回 null
	 */
	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		// Like the other getters, this throws ClassCastException when the key holds a value of
		// another type.
		return getPreferences(context).getString(key, defaultValue);
	}

	public static boolean putInt(Context context, String key, int value) {
		return getPreferences(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static boolean putLong(Context context, String key, long value) {
		return getPreferences(context).edit().putLong(key, value).commit();
	}

	/**
	 * 取长整数，没有时返回 -1
	 */
	public static long getLong(Context context, String key) {
		// A stored -1 cannot be told apart from an absent key.
		return getPreferences(context).getLong(key, -1);
	}

	public static boolean putFloat(Context context, String key, float value) {
		return getPreferences(context).edit().putFloat(key, value).commit();
	}

	/**
	 * 取布尔值，没有时返回 false
	 */
	public static boolean getBoolean(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}
}
