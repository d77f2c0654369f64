/*
 * Checks that text is exactly 11 digits starting with 1; matches requires the whole string to fit
 * the pattern.
 */
package com.valrarix.doctor.util;

/**
 * 字符串工具
 */
public class StringUtils {

	private StringUtils() {
	}

	/**
	 * 是否大陆手机号：1 开头的 11 位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("1\\d{10}");
	}
}
