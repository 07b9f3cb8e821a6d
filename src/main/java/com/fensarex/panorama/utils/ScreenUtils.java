/*
 * Caches the screen size in pixels from an activity's display metrics; init must run before the
 * getters, which return 0 until then.
 */
package com.fensarex.panorama.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Tien ich hien thi
 * 
 */
public class ScreenUtils {
	static DisplayMetrics displaymetrics = new DisplayMetrics();
	static int width;
	static int height;
	/**
	 * Each call overwrites the stored width and height with the display's current values.
	 */
	public static void init(Activity mContext) {
		if (displaymetrics == null) {
			displaymetrics = new DisplayMetrics();
		}

		mContext.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		ScreenUtils.width = displaymetrics.widthPixels;
		ScreenUtils.height = displaymetrics.heightPixels;
	}
	
	public static int getScreenWidth(){
		return width;
	}
	
	public static int getScreenHeight(){
		return height;
	}
}
