/*
 * Keeps one shared instance holding the application's display metrics and reports the screen width
 * in pixels; getInstance is synchronized so only one is built, and later calls ignore their
 * context argument.
 */
package com.bralazo.send.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕信息
 */
public class PhoneUtils {

	private static PhoneUtils instance;
	private final DisplayMetrics metrics;

	private PhoneUtils(Context context) {
		metrics = context.getApplicationContext().getResources().getDisplayMetrics();
	}

	public static synchronized PhoneUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PhoneUtils(context);
		}
		return instance;
	}

	/**
	 * 屏幕宽度(px)
	 */
	public int getPhoneWidth() {
		return metrics.widthPixels;
	}
}
