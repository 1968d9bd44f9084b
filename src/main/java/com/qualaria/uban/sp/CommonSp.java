/*
 * Wraps a single private SharedPreferences file so subclasses read and write boolean and string
 * values by key. Every write goes through commit(), which writes synchronously before returning.
 */
package com.qualaria.uban.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one SharedPreferences file.
 */
public class CommonSp {
	private final SharedPreferences mSp;

	protected CommonSp(Context context, String spName) {
		// The application context keeps this wrapper from holding on to whichever Activity or
		// Service created it.
		mSp = context.getApplicationContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

	protected boolean getValue(String key, boolean defValue) {
		return mSp.getBoolean(key, defValue);
	}

	protected void setValue(String key, boolean value) {
		mSp.edit().putBoolean(key, value).commit();
	}

	protected String getValue(String key, String defValue) {
		return mSp.getString(key, defValue);
	}

	protected void setValue(String key, String value) {
		mSp.edit().putString(key, value).commit();
	}

	protected void removeValues(String... keys) {
		SharedPreferences.Editor editor = mSp.edit();
		// All keys are removed through one editor and committed once, so they disappear together.
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}
}
