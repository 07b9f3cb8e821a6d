package com.fensarex.panorama.utils;

import android.util.Log;

/**
 * Logging that can be switched off as a whole.
 */
public class LogUtils {
	private static final String TAG = "Panorama";
	private static boolean mEnable = false;

	public static void setEnable(boolean enable) {
		mEnable = enable;
	}

	public static void exception(Exception e) {
		if (mEnable) {
			Log.e(TAG, String.valueOf(e.getMessage()), e);
		}
	}
}
