/*
 * Formats millisecond timestamps as text with SimpleDateFormat in the device's default time zone.
 */
package com.valrarix.doctor.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化工具
 */
public class TimeUtils {

	private TimeUtils() {
	}

	/**
	 * 按给定格式显示毫秒时间
	 */
	public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
		return dateFormat.format(new Date(timeInMillis));
	}

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTimeInString() {
		// A new formatter per call means no formatter state is shared between threads.
		return getTime(System.currentTimeMillis(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	}
}
