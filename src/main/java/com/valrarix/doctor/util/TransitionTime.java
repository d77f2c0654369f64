/*
 * Turns millisecond timestamps kept as text into formatted time strings.
 */
package com.valrarix.doctor.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 把毫秒时间文本转换成显示用的时间
 */
public class TransitionTime {

	// 创建时的当前时间（毫秒）
	private long	now;

	public TransitionTime(long now) {
		this.now = now;
	}

	/**
	 * @param millisecond 毫秒时间文本，如服务器给的 "1438387200000"
	 * @param pattern SimpleDateFormat 格式
	 * @return 格式化后的时间；不是数字时原样返回（null 返回 ""）
	 */
	public String convert(String millisecond, String pattern) {
		if (millisecond == null) {
			return "";
		}
		long time;
		try {
			// Surrounding spaces are trimmed, so " 123 " parses; text such as "abc" is returned
			// unchanged.
			time = Long.parseLong(millisecond.trim());
		} catch (NumberFormatException e) {
			return millisecond;
		}
		// An invalid pattern throws IllegalArgumentException here.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
