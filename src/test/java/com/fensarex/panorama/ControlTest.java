/*
 * Checks three view helpers in isolation on a bare activity: recursive enabling, the progress
 * overlay and the screen size reader.
 */
package com.fensarex.panorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensarex.opencv.panorama.R;
import com.fensarex.panorama.utils.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {
	/**
	 * Built again for each test, since JUnit creates a new instance for every test method.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void enableAllChildReachesNestedViews() {
		LinearLayout outer = new LinearLayout(activity);
		LinearLayout inner = new LinearLayout(activity);
		Button deep = new Button(activity);
		inner.addView(deep);
		outer.addView(inner);

		// Disabling the outer layout must reach the button two levels down, not only the direct
		// children.
		Control.enableAllChild(outer, false);
		assertFalse(inner.isEnabled());
		assertFalse(deep.isEnabled());
		Control.enableAllChild(outer, true);
		assertTrue(deep.isEnabled());
		// A null root must return without throwing.
		Control.enableAllChild(null, false);
	}

	@Test
	public void progressOverlayStartsHiddenShowsItsTextAndHides() {
		RelativeLayout overlay = new RelativeLayout(activity);
		TextView message = new TextView(activity);
		message.setId(R.id.progressMsg);
		overlay.addView(message);

		// init hides the overlay at once; start finds the text view by its id inside the overlay.
		Control.Progress.init(overlay);
		assertEquals(View.GONE, overlay.getVisibility());
		Control.Progress.start("Taking");
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("Taking", message.getText().toString());
		Control.Progress.stop();
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	@Config(qualifiers = "w400dp-h700dp-xhdpi")
	public void screenUtilsReadsTheDisplayInPixels() {
		// At xhdpi one dp is two pixels, so 400 by 700 dp reads as 800 by 1400.
		ScreenUtils.init(activity);
		assertEquals(800, ScreenUtils.getScreenWidth());
		assertEquals(1400, ScreenUtils.getScreenHeight());
	}
}
