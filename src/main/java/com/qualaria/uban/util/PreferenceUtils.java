/*
 * Reads and writes boolean switches in the app's default SharedPreferences; an unset switch reads
 * as true unless another default is passed.
 */
package com.qualaria.uban.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 默认SharedPreferences的读写
 */
public class PreferenceUtils {

	/**
	 * A switch read with this form is on until it is turned off.
	 */
	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, true);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit blocks the calling thread until the value is written to disk.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}
