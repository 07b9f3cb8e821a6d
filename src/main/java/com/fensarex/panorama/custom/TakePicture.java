/*
 * A camera JPEG callback. onPictureTaken passes the bytes to an AsyncTask, which saves them on a
 * worker thread and then restarts the preview on the UI thread. savePhoto decodes the JPEG and
 * re-encodes it at quality 100 into a time-named file under Native.dataPath. It then asks the
 * media scanner to index the file and records the path in PhotoData only if the write succeeded.
 * The AfterTakePicture callback runs afterwards on the worker thread, whether or not the save
 * succeeded.
 */
package com.fensarex.panorama.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import com.fensarex.panorama.ICallback;
import com.fensarex.panorama.jni.Native;
import com.fensarex.panorama.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

public class TakePicture implements Camera.PictureCallback {

	private ICallback.AfterTakePicture onAfterTake;

	private Context mActivity;
	/**
	 * Holds the file of the most recent save, replaced on each call.
	 */
	private File imageFileName = null;

	public TakePicture(Context activity) {
		mActivity = activity;
	}

	public void setAfterTakePicture(ICallback.AfterTakePicture onAfterTake) {
		this.onAfterTake = onAfterTake;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		new TakePictureTask(camera).execute(data);
	}

	private class TakePictureTask extends AsyncTask<byte[], Void, Void> {

		Camera camera;

		public TakePictureTask(Camera camera) {
			this.camera = camera;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(byte[]... params) {
			onPictureTake(params[0], camera);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				// The preview stops after a picture is taken, so it is restarted here, on the UI
				// thread, once saving has finished.
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private void onPictureTake(byte[] data, Camera camera) {
		savePhoto(data);
	}

	public void savePhoto(byte[] bytes) {

		imageFileName = new File(Native.dataPath, FileUtils.generateFileNameByTime(".jpeg"));
		// Creates any missing directories under the data path.
		imageFileName.getParentFile().mkdirs();

		boolean isOK = true;

		FileOutputStream out = null;
		Bitmap tmp = null;
		try {
			out = new FileOutputStream(imageFileName);
			// If the bytes don't decode, decodeByteArray returns null and the compress call
			// throws, which marks the save as failed.
			tmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			tmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			isOK = false;
		} finally {
			try {
				// Runs even after a failed write, so the scan is still requested; an exception
				// from close skips the scan and the recycle.
				out.close();
				scanPhoto(imageFileName.toString());
				if (tmp != null) {
					tmp.recycle();
				}
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (isOK) {
			PhotoData.add(imageFileName.getAbsolutePath());
		}
		
		// Called on the worker thread, including after a failed save.
		if (onAfterTake != null) {
			onAfterTake.onAfterTakePicture();
		}
	}

	public void scanPhoto(final String imageFileName) {
		try {

			// Each scan keeps its own connection, which its client reads once connected.
			final MediaScannerConnection[] conn = new MediaScannerConnection[1];
			// Connecting is asynchronous: the scan starts once connected, and the connection
			// closes when the scan completes. Exceptions are ignored.
			conn[0] = new MediaScannerConnection(mActivity, new MediaScannerConnection.MediaScannerConnectionClient() {
				public void onMediaScannerConnected() {
					conn[0].scanFile(imageFileName, null);
				}

				public void onScanCompleted(String imageFileName, Uri uri) {
					conn[0].disconnect();
				}
			});
			conn[0].connect();
		} catch (Exception ex) {
		}

	}

}
