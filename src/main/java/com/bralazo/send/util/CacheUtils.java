package com.bralazo.send.util;

import android.content.Context;

/**
 * 保存在应用 SharedPreferences 中的字符串
 */
public class CacheUtils {

	private static final String NAME = "send_cache";

	public static String getCacheString(String key, Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void saveCacheString(String key, String value, Context context) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
