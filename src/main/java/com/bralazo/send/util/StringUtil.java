/*
 * Null-safe string checks and number formatting; getZk builds a discount label on top of the
 * one-decimal formatter.
 */
package com.bralazo.send.util;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * The whole string must be a 1 followed by ten digits, eleven characters in all.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/**
	 * null 或 "" 为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 11位手机号
	 */
	public static boolean isPhone(String str) {
		return !isEmpty(str) && PHONE.matcher(str).matches();
	}

	/**
	 * 保留两位小数
	 */
	public static String getFormatDouble(double d) {
		return new DecimalFormat("0.00").format(d);
	}

	/**
	 * 保留一位小数
	 */
	public static String getFormatDouble1(double d) {
		return new DecimalFormat("0.0").format(d);
	}

	/**
	 * 折扣：现价与原价之比，如 "8.5折"
	 */
	public static String getZk(String curPrice, String price) {
		// For example, "85" over "100" gives 0.85 × 10 = 8.5, shown as "8.5折"; non-numeric input
		// throws NumberFormatException.
		return getFormatDouble1(Double.parseDouble(curPrice) / Double.parseDouble(price) * 10) + "折";
	}
}
