/*
 * Opens the capture screen the way a user does, through the start screen's take button, and checks
 * its layout, camera setup, level bars and back navigation. openCaptureScreen is shared with the
 * capture tests, so both start from the same finished start screen and the intent it fired.
 * Sensors are added before the screen opens and camera capabilities before the surface is created,
 * so they are in place when the code under test sets up.
 */
package com.fensarex.panorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fensarex.opencv.panorama.R;
import com.fensarex.panorama.custom.CameraView;
import com.fensarex.panorama.custom.HorizotalSensor;
import com.fensarex.panorama.custom.VerticalSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp")
public class MainActivityTest {

	/** StartActivity's take button, then the capture screen it starts. */
	static MainActivity openCaptureScreen() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.create_by_take).performClick();
		// The start screen finishes itself once it starts the capture screen, and the capture
		// screen is built from the very intent it sent.
		assertTrue(start.isFinishing());
		Intent next = shadowOf(start).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	@Test
	public void captureScreenInflatesWithLevelBarsAndRequestsTheInterstitial() {
		MainActivity main = openCaptureScreen();

		assertTrue(main.findViewById(R.id.preview) instanceof CameraView);
		// The thumbnail's width is a third of the 640-pixel screen, 213.
		assertEquals(640 / 3, main.findViewById(R.id.prevImage).getLayoutParams().width);
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnTake).getVisibility());
		// The finish button stays invisible until a photo has been taken.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.btnFinish).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.pregressArea).getVisibility());
		assertNotNull(main.findViewById(R.id.tvCount));

		ViewGroup area = (ViewGroup) main.findViewById(R.id.areaControl);
		// Exactly one vertical and one horizontal bar must sit among the control area's children.
		int bars = 0;
		for (int i = 0; i < area.getChildCount(); i++) {
			View child = area.getChildAt(i);
			bars += child instanceof VerticalSensor || child instanceof HorizotalSensor ? 1 : 0;
		}
		assertEquals(2, bars);

		// The ad is read from private fields: its unit id must come from the string resource, and
		// a request must have been passed to loadAd.
		Object ad = ReflectionHelpers.getField(main, "interstitialAd");
		assertEquals(main.getString(R.string.idAdmobInterstitial), ReflectionHelpers.getField(ad, "adUnitId"));
		assertNotNull(ReflectionHelpers.getField(ad, "request"));
	}

	@Test
	public void previewOpensTheCameraSetsItUpAndReleasesIt() {
		// The preview's camera is expected to offer the sizes and modes listed on this probe
		// camera, which is released before the screen opens.
		Camera probe = Camera.open();
		Camera.Parameters params = probe.getParameters();
		params.set("preview-size-values", "640x480,960x720,1280x720,1920x1080");
		params.set("picture-size-values", "1024x768,1280x960,1280x720,1600x1200");
		params.set("focus-mode-values", "fixed,auto,macro,continuous-video");
		params.set("whitebalance-values", "auto,daylight");
		probe.release();

		MainActivity main = openCaptureScreen();
		CameraView preview = (CameraView) main.findViewById(R.id.preview);
		// The holder's getSurface is overridden to hand out a new Surface for the preview.
		ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return new Surface();
			}
		};
		preview.surfaceCreated(holder);
		// A 640 by 360 window, a 16:9 aspect, drives the size choices checked below.
		preview.surfaceChanged(holder, PixelFormat.RGBA_8888, 640, 360);

		Camera camera = ReflectionHelpers.getField(preview, "mCamera");
		Camera.Parameters set = camera.getParameters();
		// nearest 720 high, then the aspect nearest the 16:9 window
		assertEquals(1280, set.getPreviewSize().width);
		assertEquals(720, set.getPreviewSize().height);
		// nearest 1280 wide and not below it, then the aspect nearest the window
		assertEquals(1280, set.getPictureSize().width);
		assertEquals(720, set.getPictureSize().height);
		// continuous-video wins over auto and macro, which would blur distant shots
		assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, set.getFocusMode());
		assertEquals(Camera.Parameters.WHITE_BALANCE_AUTO, set.getWhiteBalance());
		// After surfaceChanged the preview must be running, and destroying the surface must
		// release the camera.
		assertTrue(shadowOf(camera).isPreviewing());

		preview.surfaceDestroyed(holder);
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void levelBarsFollowPitchAndRoll() {
		// Both sensors are added before the screen opens so that they exist when it looks them up.
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(manager);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(accel);
		sensors.addSensor(magnet);
		MainActivity main = openCaptureScreen();
		ViewGroup area = (ViewGroup) main.findViewById(R.id.areaControl);
		// The bars are the last two children of the control area, vertical first, then horizontal.
		RelativeLayout vertical = (RelativeLayout) area.getChildAt(area.getChildCount() - 2);
		RelativeLayout horizontal = (RelativeLayout) area.getChildAt(area.getChildCount() - 1);
		// The two backgrounds are told apart by the colour of their top-left pixel.
		int ok = colourOf(main.getDrawable(R.drawable.rounded_background_ok));
		int notOk = colourOf(main.getDrawable(R.drawable.rounded_background_not_ok));

		// held level in landscape: pitch and roll 0, strictly inside (-5, 5), cursors centred
		sendReading(sensors, accel, magnet, 9.81f, 0f, 0f);
		assertEquals(notOk, colourOf(vertical.getBackground()));
		assertEquals(notOk, colourOf(horizontal.getBackground()));
		// The cursor margin follows the angle linearly; level gives 120 * 90 / 180 - 10 = 50.
		assertEquals(120 * 90 / 180 - 10, cursor(vertical).topMargin);
		assertEquals(120 * 90 / 180 - 10, cursor(horizontal).leftMargin);

		// tilted about 8 degrees both ways
		sendReading(sensors, accel, magnet, 9.81f, 1.5f, 1.5f);
		// Beyond five degrees both bars switch to the ok background.
		assertEquals(ok, colourOf(vertical.getBackground()));
		assertEquals(ok, colourOf(horizontal.getBackground()));
		// The readings come out as pitch 8 and roll -8, and both give 120 * 82 / 180 = 54 in
		// integer arithmetic, less 10, so 44.
		assertEquals(120 * (90 - 8) / 180 - 10, cursor(vertical).topMargin);
		assertEquals(120 * (-8 + 90) / 180 - 10, cursor(horizontal).leftMargin);
	}

	private static void sendReading(ShadowSensorManager sensors, Sensor accel, Sensor magnet, float... gravity) {
		// Each accelerometer reading is followed by the same fixed magnetic reading, so every
		// update pairs fresh gravity with an unchanged field.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(gravity).build());
		sensors.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(magnet).setValues(new float[] { 0f, 20f, -40f }).build());
	}

	private static int colourOf(Drawable drawable) {
		return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
	}

	private static RelativeLayout.LayoutParams cursor(RelativeLayout bar) {
		// The cursor is the bar's last child, and its margins carry its position.
		return (RelativeLayout.LayoutParams) bar.getChildAt(bar.getChildCount() - 1).getLayoutParams();
	}

	@Test
	public void backReturnsToTheStartScreen() {
		MainActivity main = openCaptureScreen();
		// Back with no photos finishes the capture screen and starts a new start screen, because
		// the start screen finished itself on the way in.
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
