/*
 * Groups the callback interfaces through which the name dialog, picture taking and stitching
 * report back to the activity.
 */
package com.fensarex.panorama;

public class ICallback {
	public interface OnSaveResult {
		public void onSave(String name);
		public void onExitedFile();
	}

	public interface AfterTakePicture {
		public void onAfterTakePicture();
	}

	public interface AfterStitch {
		public void onAfterStitch(Integer param);
	}
}
