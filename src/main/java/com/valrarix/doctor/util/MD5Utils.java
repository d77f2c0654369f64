/*
 * Computes the lowercase hex MD5 of a string's UTF-8 bytes.
 */
package com.valrarix.doctor.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具
 */
public class MD5Utils {

	private MD5Utils() {
	}

	/**
	 * 字符串（UTF-8）的 MD5，32 位小写十六进制；null 按空串计算
	 */
	public static String md5(String text) {
		if (text == null) {
			text = "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Masking with 0xf drops the sign bits the shift keeps for negative bytes: byte
				// 0xA5 (-91) shifts to -6 and masks to 10, giving 'a'; its low nibble 5 gives '5'.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
