package com.fensarex.panorama.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
	private static long lastTime = 0;

	/**
	 * A name made from the current time to the millisecond, ending in extension. A call within the
	 * millisecond of the one before takes the next millisecond, so names never repeat.
	 */
	public static synchronized String generateFileNameByTime(String extension) {
		long time = Math.max(System.currentTimeMillis(), lastTime + 1);
		lastTime = time;
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(time)) + extension;
	}
}
