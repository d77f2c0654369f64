/*
 * Reads this app's versionName through the context held in ApplicationData.
 */
package com.valrarix.doctor.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.valrarix.doctor.context.ApplicationData;

/**
 * 版本工具
 */
public class VsersionUtils {

	private VsersionUtils() {
	}

	/**
	 * 本应用的版本名（versionName），取不到时返回 ""
	 */
	public static String getVersion() {
		Context context = ApplicationData.context;
		// Before ApplicationData.context is set, this returns "", just as for a missing package or
		// an absent versionName.
		if (context == null) {
			return "";
		}
		try {
			String version = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
