/*
 * Wraps one private preferences file for string values: get falls back to def when the key is
 * absent, and save commits each write synchronously before returning.
 */
package com.fensarex.panorama.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences, as strings.
 */
public class PanoramaSharedPref {
	private static final String NAME = "panorama";
	private SharedPreferences mPref;

	public PanoramaSharedPref(Context context) {
		mPref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String get(String key, String def) {
		return mPref.getString(key, def);
	}

	public void save(String key, String value) {
		mPref.edit().putString(key, value).commit();
	}
}
