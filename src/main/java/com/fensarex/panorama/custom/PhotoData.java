/*
 * A static, process-wide list of saved photo paths in capture order. TakePicture appends each
 * successful save, and topPath and topImage read the newest entry.
 */
package com.fensarex.panorama.custom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

public class PhotoData {

	private static List<String> mList = new ArrayList<String>();

	public static void add(String path) {
		mList.add(path);
	}

	public static void clear() {
		mList.clear();
	}

	public static int count() {
		return mList.size();
	}

	/**
	 * Returns the live list itself, so callers' changes affect every later call.
	 */
	public static List<String> getList() {
		return mList;
	}

	/**
	 * Decodes the newest photo as RGB_565 with dithering, and returns null when the list is empty
	 * or decoding throws.
	 */
	public static Bitmap topImage() {
		String path = topPath();
		if (path != null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inDither = true;
				return BitmapFactory.decodeFile(path, options);
			} catch (Exception e) {
			}
		}
		return null;
	}

	public static String topPath() {
		int sz = mList.size();
		if (sz <= 0) {
			return null;
		}
		return mList.get(sz - 1);
	}

}
