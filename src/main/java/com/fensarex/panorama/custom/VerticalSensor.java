/*
 * The vertical twin of the horizontal level bar. It is balance_w wide and a third of the screen
 * size's y value tall, and addTo places it at the parent's right edge, vertically centred.
 * updateBySensor clamps pitch to -90..90 and moves the cursor from the top (pitch 90) to the
 * bottom (pitch -90). It shows the not_ok background while pitch lies strictly between -5 and 5,
 * and the ok background otherwise.
 */
package com.fensarex.panorama.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fensarex.opencv.panorama.R;
import com.fensarex.panorama.base.BaseApp;

public class VerticalSensor extends RelativeLayout {

	private LayoutParams cursorParams;
	private int width, height;
	private int cursorSize;
	private View cursor;
	private Context ctx;
	/**
	 * The band is open: a pitch counts as inside only when it is strictly between these two
	 * values.
	 */
	private int angleLimitTop = 5;
	private int angleLimitBottom = -5;

	public VerticalSensor(Context context) {
		super(context);

		this.ctx = context;

		this.setBG(R.drawable.rounded_background_ok, null);

		Point sz = BaseApp.getScreenSize();

		width = (int) context.getResources().getDimension(R.dimen.balance_w);
		height = sz.y / 3;

		cursorSize = width;
		cursorParams = new LayoutParams(cursorSize, cursorSize);

		cursor = new View(context);
		cursor.setLayoutParams(cursorParams);
		setBG(R.drawable.circle_ok, cursor);

		addSeperator(context, width, height, true);
		addSeperator(context, width, height, false);

		addView(cursor);
	}

	private void addSeperator(Context context, int width, int height, boolean isTop) {
		View seperator = new View(context);
		seperator.setBackgroundColor(Color.parseColor("#ffffff"));
		RelativeLayout.LayoutParams paramsSeperator = new RelativeLayout.LayoutParams(width, 1);

		int mtop = 0;
		if (isTop) {
			// A pitch maps to y = height*(90-pitch)/180, so higher pitch sits nearer the top, and
			// each mark is shifted half a cursor outward. Example: height 600 and cursor 40 put
			// the top mark at 283-20=263 and the bottom mark at 316+20=336.
			mtop = height * (90 - angleLimitTop) / 180 - cursorSize / 2;
		} else {
			mtop = height * (90 - angleLimitBottom) / 180 + cursorSize / 2;
		}
		paramsSeperator.topMargin = mtop;
		seperator.setLayoutParams(paramsSeperator);

		addView(seperator);
	}

	public void addTo(ViewGroup ac) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.alignWithParent = true;
		params.addRule(ALIGN_PARENT_RIGHT, 1);
		params.addRule(CENTER_VERTICAL, 1);
		ac.addView(this, params);
	}

	public void updateBySensor(int pitch) {

		if (pitch > 90)
			pitch = 90;
		else if (pitch < -90)
			pitch = -90;

		if (pitch < angleLimitTop && pitch > angleLimitBottom) {
			setBG(R.drawable.rounded_background_not_ok, null);
		} else {
			setBG(R.drawable.rounded_background_ok, null);
		}

		// Centres the cursor on the mapped pitch. Example: height 600, cursor 40 and pitch 30 give
		// 200-20=180; pitch -90 gives 580, which is clamped to 560.
		int margin = height * (90 - pitch) / 180 - cursorSize / 2;

		if (margin < 0)
			margin = 0;
		if (margin > height - cursorSize)
			margin = height - cursorSize;

		cursorParams.topMargin = margin;
		cursor.setLayoutParams(cursorParams);
	}

	@SuppressLint("NewApi")
	private void setBG(int resId, View v) {
		if (v == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				this.setBackground(ctx.getResources().getDrawable(resId));
			} else {
				this.setBackgroundDrawable(ctx.getResources().getDrawable(resId));
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				v.setBackground(ctx.getResources().getDrawable(resId));
			} else {
				v.setBackgroundDrawable(ctx.getResources().getDrawable(resId));
			}
		}
	}

}
