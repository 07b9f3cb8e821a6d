package com.fensarex.panorama.base;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * The application: keeps its context for code that has none at hand.
 */
public class BaseApp extends Application {
	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * The display's current size in pixels: x the width, y the height.
	 */
	public static Point getScreenSize() {
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);
		return size;
	}
}
