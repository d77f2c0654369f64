// Stand-in for xUtils 2's LogUtils: i(String) writes an info line to the Android log.
package com.lidroid.xutils.util;

import android.util.Log;

public final class LogUtils {

	/**
	 * A fixed tag, where the library builds one from the calling class, method and line.
	 */
	private static final String TAG = "xUtils";

	private LogUtils() {
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
