/*
 * Holds static UI helpers: one enables or disables a whole view tree, and Progress keeps one
 * shared overlay. Progress.init must register that overlay before start and stop have any effect.
 */
package com.fensarex.panorama;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensarex.opencv.panorama.R;

public class Control {
	/**
	 * Recurses into each nested ViewGroup, so the flag reaches every descendant. A null root does
	 * nothing.
	 */
	public static void enableAllChild(ViewGroup mView, boolean enable) {
		if (mView != null) {
			for (int i = 0; i < mView.getChildCount(); i++) {
				View child = mView.getChildAt(i);
				child.setEnabled(enable);
				if (child instanceof ViewGroup) {
					enableAllChild((ViewGroup) child, enable);
				}
			}
		}
	}

	public static class Progress {
		private static RelativeLayout mProgress;
		private static TextView mText;

		/**
		 * Hides the overlay at once. A null layout leaves both fields null, so later start and
		 * stop calls do nothing.
		 */
		public static void init(RelativeLayout mView) {
			mProgress = mView;
			if (mProgress != null) {
				mText = (TextView) mProgress.findViewById(R.id.progressMsg);
				mProgress.setVisibility(View.GONE);
			}
		}

		public static void start(String text) {
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			if (mText != null) {
				mText.setText(text);
			}
		}

		public static void stop() {
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
		}
	}
}
