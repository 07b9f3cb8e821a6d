/*
 * A horizontal level bar whose round cursor slides left or right in proportion to an angle from
 * -90 to 90. The bar's width is a third of the screen size's y value, and its height comes from
 * R.dimen.balance_w. Two 1-pixel white marks bracket the band around zero. addTo places the bar
 * top-centre in a parent. updateBySensor clamps the angle, moves the cursor, and swaps the bar's
 * background between the ok and not_ok drawables, depending on whether the angle lies strictly
 * between -5 and 5.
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

public class HorizotalSensor extends RelativeLayout {

	private RelativeLayout.LayoutParams cursorParams;
	private int width, height;
	private int cursorSize;
	private View cursor;
	private Context ctx;
	/**
	 * The band is open: an angle counts as inside only when it is strictly below angleLimitLeft
	 * and strictly above angleLimitRight.
	 */
	private int angleLimitLeft = 5;
	private int angleLimitRight = -5;

	public HorizotalSensor(Context context) {
		super(context);

		this.ctx = context;

		this.setBG(R.drawable.rounded_background_ok, null);

		Point sz = BaseApp.getScreenSize();

		height = (int) context.getResources().getDimension(R.dimen.balance_w);
		width = sz.y / 3;

		cursorSize = height;
		cursorParams = new RelativeLayout.LayoutParams(cursorSize, cursorSize);

		cursor = new View(context);
		cursor.setLayoutParams(cursorParams);
		setBG(R.drawable.circle_ok, cursor);

		addSeperator(context, width, height, true);
		addSeperator(context, width, height, false);

		addView(cursor);
	}

	private void addSeperator(Context context, int width, int height, boolean isLeft) {
		View seperator = new View(context);
		seperator.setBackgroundColor(Color.parseColor("#ffffff"));
		RelativeLayout.LayoutParams paramsSeperator = new RelativeLayout.LayoutParams(1, height);
		int mleft = 0;
		if (isLeft) {
			// An angle maps to x = width*(angle+90)/180, and each mark is shifted half a cursor
			// outward. Example: width 600 and cursor 40 put the left-limit mark at 316+20=336 and
			// the right-limit mark at 283-20=263.
			mleft = width * (angleLimitLeft + 90) / 180 + cursorSize / 2;
		} else {
			mleft = width * (angleLimitRight + 90) / 180 - cursorSize / 2;
		}
		paramsSeperator.leftMargin = mleft;
		seperator.setLayoutParams(paramsSeperator);

		addView(seperator);
	}

	public void addTo(ViewGroup ac) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.alignWithParent = true;
		params.addRule(CENTER_HORIZONTAL, 1);
		params.addRule(ALIGN_PARENT_TOP, 1);
		ac.addView(this, params);
	}

	public void updateBySensor(int Horizotal) {

		// Clamping keeps the mapped position within the bar before any margin is computed.
		if (Horizotal > 90)
			Horizotal = 90;
		else if (Horizotal < -90)
			Horizotal = -90;

		if (Horizotal < angleLimitLeft && Horizotal > angleLimitRight) {
			setBG(R.drawable.rounded_background_not_ok, null);
		} else {
			setBG(R.drawable.rounded_background_ok, null);
		}

		// Centres the cursor on the mapped angle. Example: width 600 and cursor 40 give margin 280
		// at angle 0, and 580 at angle 90, which the next check clamps to 560.
		int margin = width * (Horizotal + 90) / 180 - cursorSize / 2;

		if (margin < 0)
			margin = 0;
		if (margin > width - cursorSize)
			margin = width - cursorSize;

		cursorParams.leftMargin = margin;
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
