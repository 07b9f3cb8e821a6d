/*
 * Runs the panorama capture screen. Take hands a TakePicture to the camera view, and when it
 * reports back, PhotoData's count and newest image update the counter and an alignment overlay.
 * Finish passes PhotoData's list to Native.doStitch. On success the user names the result, and the
 * output at Native.tmpPath is moved under Native.resultPath, opened and added to the gallery.
 * While the activity is resumed, accelerometer and magnetometer readings drive two level
 * indicators. isFinishStitching blocks Back during a stitch, and an interstitial ad loaded at
 * creation is shown after each stitch.
 */
package com.fensarex.panorama;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fensarex.opencv.panorama.R;
import com.fensarex.panorama.base.BaseApp;
import com.fensarex.panorama.custom.CameraView;
import com.fensarex.panorama.custom.HorizotalSensor;
import com.fensarex.panorama.custom.PhotoData;
import com.fensarex.panorama.custom.TakePicture;
import com.fensarex.panorama.custom.VerticalSensor;
import com.fensarex.panorama.jni.Native;
import com.fensarex.panorama.utils.LogUtils;

import java.io.File;

public class MainActivity extends Activity implements View.OnClickListener, // Button click
		ICallback.AfterTakePicture, // after take a photo
		ICallback.AfterStitch, ICallback.OnSaveResult, SensorEventListener {
	private Button btnTake, btnFinish;
	private AdRequest adRequest;
	private InterstitialAd interstitialAd;

	private ImageView prevImage;
	/**
	 * Overlay width, set in onCreate to a third of the screen width and also used as the crop
	 * width of each preview.
	 */
	int iPrevImageWidth = 0;
	private CameraView preview = null;

	private TextView tvCount;

	/**
	 * Counter format. For example, a count of 3 gives "3 images".
	 */
	private String stringCount = "%d images";

	private TakePicture mTakePicture;
	/**
	 * False only between pressing Finish and onAfterStitch. While it is false, Back is ignored.
	 */
	private boolean isFinishStitching = true;
	private WindowManager mWindowMgr;

	private RelativeLayout mProgressArea;

	private RelativeLayout mAreaControl;
	private VerticalSensor mVertical;
	private HorizotalSensor mHorizotal;

	private SensorManager mSensorManager;

	float azimuth; // horizontal angle
	float pitch; // inclination in the front-to-back direction
	float roll; // inclination in the side-to-side direction
	float Rot[] = null; // rotation matrix
	// don't use R because android uses that for other stuff
	float I[] = null; // inclination matrix
	/**
	 * Latest sensor readings. Each is replaced by a clone of the event values, so the arrays the
	 * framework reuses for later events cannot change them.
	 */
	float accels[] = new float[3];
	float mags[] = new float[3];
	float[] values = new float[3];

	public void disableScreenTurnOff() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void setOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * requestWindowFeature only works before any content is set, so onCreate calls this before
	 * setContentView.
	 */
	public void setFullscreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtils.setEnable(true);
		disableScreenTurnOff();
		setOrientation();
		setFullscreen();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		btnTake = (Button) findViewById(R.id.btnTake);
		btnFinish = (Button) findViewById(R.id.btnFinish);
		tvCount = (TextView) findViewById(R.id.tvCount);

		prevImage = (ImageView) findViewById(R.id.prevImage);

		mProgressArea = (RelativeLayout) findViewById(R.id.pregressArea);
		Control.Progress.init(mProgressArea);

		btnTake.setOnClickListener(this);
		btnFinish.setOnClickListener(this);
		// Finish stays hidden until the first picture comes back.
		btnFinish.setVisibility(View.INVISIBLE);

		preview = (CameraView) findViewById(R.id.preview);

		mTakePicture = new TakePicture(this);
		mTakePicture.setAfterTakePicture(this);
		// Example: a 1280 px wide screen gives 426.
		iPrevImageWidth = BaseApp.getScreenSize().x / 3;

		ViewGroup.LayoutParams params = prevImage.getLayoutParams();
		params.width = iPrevImageWidth;
		mWindowMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		mAreaControl = (RelativeLayout) findViewById(R.id.areaControl);

		mVertical = new VerticalSensor(this);
		mHorizotal = new HorizotalSensor(this);

		mVertical.addTo(mAreaControl);
		mHorizotal.addTo(mAreaControl);

		interstitialAd = new InterstitialAd(this);
		// The ad is requested once here so it may already be loaded when a stitch finishes.
		interstitialAd.setAdUnitId(getResources().getString(R.string.idAdmobInterstitial));

		adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
		preview.onResume();
		// Both sensors run at the fastest rate. onPause unregisters them, so readings only arrive
		// while the activity is resumed.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_FASTEST);
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_FASTEST);
	}

	@Override
	public void onPause() {
		super.onPause();
		preview.onPause();
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onBackPressed() {
		// Back does nothing during a stitch. Otherwise it opens StartActivity and closes this
		// screen.
		if (isFinishStitching) {
			super.onBackPressed();
			Intent intent = new Intent(this, StartActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFinish: {
			// Both buttons stay disabled and Back stays blocked until onAfterStitch resets them.
			isFinishStitching = false;
			System.gc();
			btnTake.setEnabled(false);
			btnFinish.setEnabled(false);
			Control.Progress.start(getString(R.string.stiching));
			Native.doStitch(PhotoData.getList(), this, this);
			break;
		}
		case R.id.btnTake: {
			System.gc();
			// Both buttons stay disabled until onAfterTakePicture enables them again.
			btnTake.setEnabled(false);
			btnFinish.setEnabled(false);
			Control.Progress.start("Taking");
			preview.take(mTakePicture);
			break;
		}
		default:
			break;
		}

	}

	@Override
	public void onAfterTakePicture() {
		// In case that take photo is completed
		final int count = PhotoData.count();
		final String tmp = String.format(stringCount, count);

		final Bitmap bmp = PhotoData.topImage();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				btnTake.setEnabled(true);
				btnFinish.setEnabled(true);
				Control.Progress.stop();
				tvCount.setText(tmp);
				btnFinish.setVisibility(View.VISIBLE);
				if (bmp != null) {
					Point p = BaseApp.getScreenSize();
					int bmW = bmp.getWidth();
					int bmH = bmp.getHeight();
					int scW = p.x;
					int scH = p.y;

					// Scales the width to keep the aspect ratio at full screen height. Example: a
					// 1600x1200 bitmap on a 1280x720 screen gives 720*1600/1200 = 960.
					int newBmpW = scH * bmW / bmH;
					Log.d("", "Bmp: " + bmW + " - " + bmH);
					Log.d("", "Scr: " + scW + " - " + scH);
					// Resize to screen height and take the right side
					Bitmap scale = Bitmap.createScaledBitmap(bmp, newBmpW, scH, true);
					// Keeps the rightmost overlay-width strip of the scaled image. With 960 and
					// 426 the crop starts at x = 534, which shows where the next shot should
					// overlap.
					Bitmap crop = Bitmap.createBitmap(scale , newBmpW - iPrevImageWidth, 0, iPrevImageWidth, scH);
					prevImage.setImageBitmap(crop);

					// Below Honeycomb, an alpha animation with fill-after leaves the overlay at
					// 0.8 opacity. On later versions the overlay's alpha is not changed here.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) // before Honeycomb
					{
						Log.e("MainActivity", "Use alpha animation");
						AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.8f); // Change alpha from
																					// fully visible to
																					// slightly transparent
						animation1.setDuration(10);
						animation1.setFillAfter(true);
						prevImage.startAnimation(animation1);
					} else {
						Log.e("MainActivity", "Use image alpha");
					}
				}
			}
		});

	}

	@Override
	public void onAfterStitch(final Integer result) {
		btnFinish.setEnabled(true);
		btnTake.setEnabled(true);
		isFinishStitching = true;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Control.Progress.stop();
				// Only a result of 1 counts as success. A null or any other value shows the
				// failure toast and returns to StartActivity.
				if (result != null && result.intValue() == 1) {
					// Clears the captured frames and the overlay before asking for a name, so the
					// next panorama starts empty.
					PhotoData.clear();
					btnFinish.setVisibility(View.GONE);
					prevImage.setImageBitmap(null);
					Dialogs.enterName(MainActivity.this, MainActivity.this);
				} else {
					Toast.makeText(MainActivity.this, R.string.create_faild, Toast.LENGTH_LONG).show();
					finish();
					Intent intent = new Intent(MainActivity.this, StartActivity.class);
					startActivity(intent);
				}

				// The ad is shown after either outcome, but only if it has finished loading.
				if (interstitialAd != null) {
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
					}
				}

			}

		});
	}

	@Override
	public void onSave(final String name) {
		// Moves the stitched file from Native.tmpPath to the chosen name, opens it in any image
		// viewer, registers it with the gallery and resets the counter to "0 images".
		System.gc();
		String savePath = Native.resultPath + name;
		File current = new File(Native.tmpPath);
		File newFile = new File(savePath);
		current.renameTo(newFile);
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(newFile), "image/*");
		startActivity(intent);
		addImageToGallery(savePath, this);
		tvCount.setText(String.format(stringCount, 0));

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private int getRotation() {
		// Before Froyo only the older getOrientation call is available. Both return a
		// Surface.ROTATION_* value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			return mWindowMgr.getDefaultDisplay().getRotation();
		} else {
			return mWindowMgr.getDefaultDisplay().getOrientation();
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Each event updates only its own sensor's array. The matrix is then rebuilt from the
		// latest pair of readings.
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER: {
			accels = event.values.clone();
			break;
		}
		case Sensor.TYPE_MAGNETIC_FIELD: {
			mags = event.values.clone();
			break;
		}
		default:
			break;
		}
		if (mags != null && accels != null) {
			Rot = new float[9];
			I = new float[9];
			float[] outR = new float[9];
			// getRotationMatrix returns false when it cannot build a matrix from the readings, and
			// then neither indicator is updated.
			boolean check = SensorManager.getRotationMatrix(Rot, I, accels, mags);
			if (check) {
				int worldAxisX = SensorManager.AXIS_X;
				int worldAxisY = SensorManager.AXIS_Y;

				// to be used in remapCoordinateSystem
				switch (getRotation()) {

				case Surface.ROTATION_90: {
					worldAxisX = SensorManager.AXIS_X;
					worldAxisY = SensorManager.AXIS_Y;
					SensorManager.remapCoordinateSystem(Rot, worldAxisX, worldAxisY, outR);
					break;
				}
				case Surface.ROTATION_0: {
					worldAxisX = SensorManager.AXIS_X;
					worldAxisY = SensorManager.AXIS_Z;
					SensorManager.remapCoordinateSystem(Rot, worldAxisX, worldAxisY, outR);
					break;
				}

				}

				SensorManager.getOrientation(outR, values);

				// getOrientation gives radians. These fields hold degrees.
				azimuth = (float) Math.toDegrees(values[0]); // orientation
				pitch = (float) Math.toDegrees(values[1]); // Pitch
				roll = (float) Math.toDegrees(values[2]); // Roll

				switch (getRotation()) {
				case Surface.ROTATION_90: {
					// In this rotation roll drives the vertical indicator and pitch the horizontal
					// one, the reverse of the other cases. The shift means a raw roll of -90
					// reaches the indicator as 0.
					roll += 90.0f;
					mVertical.updateBySensor((int) roll);
					mHorizotal.updateBySensor((int) pitch);
					break;
				}
				case Surface.ROTATION_0: {
					mVertical.updateBySensor((int) pitch);
					mHorizotal.updateBySensor((int) roll);
					break;
				}
				default:
					mVertical.updateBySensor((int) pitch);
					mHorizotal.updateBySensor((int) roll);

				}

			}
		}

	}

	@Override
	public void onExitedFile() {
		// Opens the name dialog again after a name that is already taken, so the user can pick
		// another.
		Dialogs.enterName(this, this);
	}

	@Override
	protected void onDestroy() {
		interstitialAd = null;
		super.onDestroy();
	}

	// Call this method after save file. The new image will be added to Gallery.
	public static void addImageToGallery(String filePath, Context context) {
		// Inserts a MediaStore row with the file path, a JPEG MIME type and the current time as
		// the date taken, so gallery apps can list the image.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.MediaColumns.DATA, filePath);
		context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
}
