/*
 * Drives the capture screen end to end under Robolectric: a shadow camera returns JPEG bytes of a
 * crop the test chooses, the take button stores each photo, and the finish button runs the
 * stitcher, whose result is checked, signed and saved through the name prompt. Setup rebuilds the
 * folders and clears the static photo list before each test, since both outlive a single test.
 * Background tasks run inline while their results wait on the main looper, so each step idles the
 * looper before asserting.
 */
package com.fensarex.panorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensarex.opencv.panorama.R;
import com.fensarex.panorama.custom.CameraView;
import com.fensarex.panorama.custom.PhotoData;
import com.fensarex.panorama.jni.Native;
import com.fensarex.panorama.utils.PanoramaSharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Random;

/** Take photo, stitch and save, through the capture screen and the native stitcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp", shadows = CaptureTest.JpegCamera.class)
public class CaptureTest {

	/** Robolectric's camera, handing over the JPEG bytes of the scene in front of it. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Static so take can set the bytes before the button is pressed; each test overwrites it.
		 */
		static byte[] jpeg;
		@RealObject
		Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpegCallback) {
			// Hands the preset bytes straight to the JPEG callback; the shutter and raw callbacks
			// are never called.
			jpegCallback.onPictureTaken(jpeg, camera);
		}
	}

	private MainActivity main;
	private Camera camera;

	@Before
	public void openCaptureScreen() {
		// The folders are made once per process, and Robolectric empties its files after a test.
		new File(Native.dataPath).mkdirs();
		new File(Native.resultPath).mkdirs();
		// Deleting the stitch output keeps a file left by an earlier test from passing the
		// existence checks.
		new File(Native.tmpPath).delete();
		// The photo list is static, so counts would carry over from one test to the next without
		// this.
		PhotoData.clear();
		// Background work runs at once; its results still wait for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		main = MainActivityTest.openCaptureScreen();
		CameraView preview = (CameraView) main.findViewById(R.id.preview);
		// Creating the surface opens the preview's camera, which is then read from its private
		// field so the tests can fire its callbacks.
		preview.surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder());
		camera = ReflectionHelpers.getField(preview, "mCamera");
	}

	private void take(Bitmap scene) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		scene.compress(Bitmap.CompressFormat.JPEG, 95, out);
		JpegCamera.jpeg = out.toByteArray();
		main.findViewById(R.id.btnTake).performClick();
		// The shadow camera only stores the autofocus callback, so it is fired here with success;
		// idle then delivers the results posted to the main looper before the caller asserts.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A textured scene whose colours stay below white; photos are overlapping crops of it. */
	private static Bitmap scene(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(90, 90, 90));
		Paint paint = new Paint();
		// A fixed seed makes every run draw the same scene.
		Random random = new Random(7);
		for (int i = 0; i < 400; i++) {
			// Channels stay below 200 on a grey 90 background, so no pixel is pure white and the
			// later white count can only come from the signature.
			paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			float x = random.nextInt(width);
			float y = random.nextInt(height);
			float size = 6 + random.nextInt(30);
			// Even steps draw rectangles 0.6 times as tall as they are wide, odd steps draw
			// circles, with sizes from 6 to 35 pixels.
			if (i % 2 == 0) {
				canvas.drawRect(x, y, x + size, y + size * 0.6f, paint);
			} else {
				canvas.drawCircle(x, y, size / 2, paint);
			}
		}
		return bitmap;
	}

	/**
	 * Types name into the latest dialog's text field and presses its negative button, the one that
	 * saves; the dialog is returned so a caller can tell it apart from a prompt shown after it.
	 */
	private AlertDialog namePrompt(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		return dialog;
	}

	@Test
	public void photosAreTakenStitchedSignedAndSaved() {
		new PanoramaSharedPref(main).save(SignatureDialogs.SIG, "PANO");
		Bitmap scene = scene(1000, 400);
		for (int i = 0; i < 3; i++) {
			// Three 500-wide crops at x 0, 250 and 500 of the 1000-wide scene, each overlapping
			// the one before by 250 pixels.
			take(Bitmap.createBitmap(scene, i * 250, 0, 500, 400));

			assertEquals(i + 1, PhotoData.count());
			assertTrue(PhotoData.topPath().startsWith(Native.dataPath));
			assertTrue(new File(PhotoData.topPath()).isFile());
			assertEquals((i + 1) + " images", ((TextView) main.findViewById(R.id.tvCount)).getText().toString());
			Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.prevImage)).getDrawable()).getBitmap();
			// The thumbnail is a third of the 640-pixel-wide screen: 640 / 3 = 213.
			assertEquals(640 / 3, shown.getWidth());
			assertEquals(View.VISIBLE, main.findViewById(R.id.btnFinish).getVisibility());
			assertTrue(main.findViewById(R.id.btnTake).isEnabled());
		}

		main.findViewById(R.id.btnFinish).performClick();
		main.onBackPressed(); // ignored: the stitch has not reported back yet
		assertFalse(main.isFinishing());
		idle();

		// Stitching empties the photo list, and a panorama wider than one 500-pixel photo shows
		// that more than one crop was joined.
		assertEquals(0, PhotoData.count());
		Bitmap panorama = BitmapFactory.decodeFile(Native.tmpPath);
		assertTrue(panorama.getWidth() > 500);
		int white = 0;
		// Counts pure white pixels in a 100 by 25 block near the bottom-left corner, where the
		// signature is expected; the scene itself holds none.
		for (int x = 50; x < 150 && x < panorama.getWidth(); x++) {
			for (int y = panorama.getHeight() - 75; y < panorama.getHeight() - 50; y++) {
				white += panorama.getPixel(x, y) == Color.WHITE ? 1 : 0;
			}
		}
		assertTrue("signature drawn", white > 20);

		// Saving moves the result into the result folder, opens it in a viewer, records its path
		// with the media store and resets the counter.
		namePrompt("first.png");
		File saved = new File(Native.resultPath + "first.png");
		assertTrue(saved.isFile());
		assertFalse(new File(Native.tmpPath).exists());
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(saved), view.getData());
		assertEquals(saved.getPath(), shadowOf(main.getContentResolver()).getInsertStatements().get(0)
				.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
		assertEquals("0 images", ((TextView) main.findViewById(R.id.tvCount)).getText().toString());
	}

	@Test
	public void onePhotoIsMovedAndAnExistingOrEmptyNameIsNotSaved() throws Exception {
		// An existing file with the chosen name forces the name-collision path.
		new File(Native.resultPath + "taken.png").createNewFile();
		take(scene(500, 400));
		String photo = PhotoData.topPath();

		// A single photo is moved rather than kept: after finishing, its file is gone and the
		// stitch output exists.
		main.findViewById(R.id.btnFinish).performClick();
		idle();
		assertFalse(new File(photo).exists());
		assertTrue(new File(Native.tmpPath).isFile());

		AlertDialog first = namePrompt("taken.png");
		// A name that is already taken shows a toast and opens a fresh prompt instead of
		// overwriting the file.
		assertEquals("File name existed", ShadowToast.getTextOfLatestToast());
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != first && again.isShowing());

		// An empty name saves nothing: the output stays in place and no viewer starts.
		namePrompt("");
		assertTrue(new File(Native.tmpPath).isFile());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void photosThatCannotBeStitchedEndAtTheStartScreen() {
		// Two single-colour photos give the stitcher nothing to match, so stitching fails; the
		// screen then shows the failure toast, finishes and returns to the start screen.
		Bitmap plain = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		plain.eraseColor(Color.rgb(40, 80, 120));
		take(plain);
		plain.eraseColor(Color.rgb(150, 60, 30));
		take(plain);

		main.findViewById(R.id.btnFinish).performClick();
		idle();

		assertEquals(main.getString(R.string.create_faild), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
