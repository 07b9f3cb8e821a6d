/*
 * A camera preview surface that owns one android.hardware.Camera and ties its lifetime to the
 * surface's callbacks. surfaceCreated opens the camera and binds the preview to this view's
 * holder. surfaceChanged stops the preview, chooses preview and picture sizes, focus and white
 * balance, then restarts it. surfaceDestroyed and onPause release the camera. take() autofocuses
 * and then shoots, handing the JPEG bytes to a TakePicture callback. mCamera is the shared state:
 * it is null before the surface exists and after release, and take does nothing while it is null.
 */
package com.fensarex.panorama.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fensarex.panorama.utils.LogUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Class used to show Camera Preview.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	private final static String TAG = CameraView.class.getSimpleName();

	private Context mContext;
	/**
	 * Set by initCamera and set back to null by releaseCamera; a null value means no camera is
	 * held.
	 */
	private Camera mCamera;
	private SurfaceHolder mHolder;

	/**
	 * The view has not been laid out yet, so getWidth and getHeight are normally 0 here; init
	 * ignores its size arguments either way.
	 */
	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(this.getWidth(), this.getHeight());
	}

	public CameraView(Context context, int width, int height) {
		super(context);
		mContext = context;
		init(width, height);
	}

	private void init(int w, int h) {

		// Logs every public method of android.hardware.Camera through reflection; this is debug
		// output only.
		listAllCameraMethods();

		mHolder = getHolder();
		mHolder.addCallback(this);
		// Older Android versions needed push buffers for a camera preview surface; newer ones set
		// this type themselves.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		setZOrderMediaOverlay(false);
	}

	/**
	 * Autofocus runs first and the shot is taken in its callback, whether or not focus succeeded.
	 * Any exception there is logged, and no picture is reported.
	 */
	public void take(final TakePicture mTakePicture) {
		if (mCamera != null && mTakePicture != null) {
			mCamera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, final Camera camera) {
					try {
						// takePicture only works while a preview is running, so the preview is
						// started again before the shot.
						camera.startPreview();
						// The shutter and raw callbacks are null, so only the JPEG data reaches
						// mTakePicture.
						camera.takePicture(null, null, mTakePicture);
					} catch (Exception e) {
						Log.e("camera", "stacktrace", e);
					}
				}
			});
		}
	}
	
	/**
	 * Makes five attempts in all (tryNum runs 0 to 4), sleeping 200 ms after each
	 * RuntimeException, for instance while another client still holds the camera. If open returns
	 * normally, the loop ends even when the result is null.
	 */
	void initCamera(SurfaceHolder surfaceHolder) throws InterruptedException {
		if (mCamera == null) {
			// The Surface has been created, acquire the camera and tell it where
			// to draw.
			int tryNum = 0;
			while (tryNum++ < 5) {
				try {
					mCamera = Camera.open();

				} catch (RuntimeException e) {
					Thread.sleep(200);
					continue;
				}
				break;
			}
			
			// With no camera after the retries, the hosting Activity is finished, if the context
			// is one.
			if (mCamera == null) {
				if (mContext instanceof Activity) {
					((Activity)mContext).finish();
				}
				return;
			}
			
			// On an IOException the camera is released and cleared. On a RuntimeException it is
			// only logged, and mCamera stays held without a display.
			try {
				mCamera.setPreviewDisplay(surfaceHolder);
			} catch (IOException e) {
				mCamera.release();
				mCamera = null;
				return;
			} catch (RuntimeException e) {
				Log.e("camera", "stacktrace", e);
				return;
			}
		}
	}
	
	
	/**
	 * mCamera is set to null even when nothing was open, so a later surfaceCreated can open a
	 * fresh camera.
	 */
	void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallbackWithBuffer(null);
			mCamera.stopPreview();
			mCamera.release();
		}
		mCamera = null;
	}

	private void listAllCameraMethods() {
		try {
			Class<?> classCamera = Class.forName("android.hardware.Camera");
			Method[] methods = classCamera.getMethods();
			for (int ii = 0; ii < methods.length; ++ii) {
				Log.d("NativePreviewer", "  method:" + methods[ii].toString());
			}
		} catch (Exception e) {
			Log.e("NativePreviewer", e.toString());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Passes the view's own holder, which is the holder these callbacks are registered on.
			initCamera(mHolder);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		
		// Nothing is done until a surface exists.
		if (holder.getSurface() == null) {
			return;
		}

		try {
			// Parameters should not change while the preview runs. A failure here, such as no
			// running preview or a null camera, is logged and ignored.
			mCamera.stopPreview();
		} catch (Exception e1) {
			LogUtils.exception(e1);
		}

		// set preview size and make any resize, rotate or
		// reformatting changes here

		// start preview with new settings
		try {
			setupCamera();
			mCamera.startPreview();
		} catch (Exception e) {

			LogUtils.exception(e);
		}
	}
	
	/**
	 * Picks the preview size whose height is closest to 720, and the picture size whose width is
	 * closest to 1280 without going below it. Ties go to the aspect ratio closest to the
	 * display's, and every ratio is folded to at least 1 so portrait and landscape compare alike.
	 * Example: on a 1080x1920 display the ratio is 1.778; among 1280x720, 960x720 and 640x480, the
	 * first two share height distance 0, and 1280x720 wins with ratio 1.778 against 1.333.
	 */
	private int setupCamera() {
		// Set up the camera parameters for the current display.
		
		int PREVIEW_HEIGHT = 720;
		int PICTURE_WIDTH = 1280;

		// Requires mContext to be an Activity; any other context makes this cast throw.
		Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay(); 
		int Real_Window_width = display.getWidth();
		int Real_Window_height = display.getHeight();
		
		
		float Min_D_Aspect = Float.MAX_VALUE;
		float Win_Aspect = (float) Real_Window_width/ (float) Real_Window_height;

		if (Win_Aspect<1){
			Win_Aspect = (float) (1.0/Win_Aspect);
		}
			
		Camera.Parameters parameters = mCamera.getParameters();
		
		List<Camera.Size> sizes = mCamera.getParameters().getSupportedPreviewSizes();
		int Min_D_Height = Integer.MAX_VALUE;
		// These stay 0x0 if the supported list is empty.
		int Filnal_Preview_Width = 0;
		int Filnal_Preview_Height = 0;
		for (Camera.Size s : sizes) {

			//find the height which closest to PREVIEW_HEIGHT
			int D_Height = Math.abs(PREVIEW_HEIGHT - s.height);  
			// A strictly closer height resets the best aspect distance, so the ratio tie-break
			// only compares sizes at the best height distance. An equal later size replaces the
			// earlier one only when its ratio is strictly closer.
			if (D_Height < Min_D_Height ){    
				Min_D_Height = D_Height ;  
				Min_D_Aspect = Float.MAX_VALUE ;  
			} else if (D_Height > Min_D_Height ) {  
				continue;
			}         
			
			float aspect = (float) s.width / (float) s.height; 

			if (aspect<1){
				aspect = (float) (1.0/aspect);
			}
			
			float D_Aspect = Math.abs(Win_Aspect - aspect);

			if (Min_D_Aspect > D_Aspect){
				Min_D_Aspect = D_Aspect;
				Filnal_Preview_Width = s.width ; 
				Filnal_Preview_Height = s.height;
			}
		} 	

		parameters.setPreviewFrameRate(30);
		parameters.setPreviewSize(Filnal_Preview_Width, Filnal_Preview_Height);
		
		// The same trackers are reused for the picture pass, so they are reset here.
		Min_D_Height = Integer.MAX_VALUE;
		Min_D_Aspect = Float.MAX_VALUE;
		
		int Filnal_Picture_Width = 0;
		int Filnal_Picture_Height = 0;
		
		sizes = mCamera.getParameters().getSupportedPictureSizes();
		
		for (Camera.Size s : sizes) {
			//find the width which closest to PICTURE_WIDTH, not below it
			
			if (s.width >= PICTURE_WIDTH) {
				int D_Width = Math.abs(PICTURE_WIDTH - s.width);
				if (D_Width < Min_D_Height) {
					Min_D_Height = D_Width;
					Min_D_Aspect = Float.MAX_VALUE;
				} else if (D_Width > Min_D_Height) {
					continue;
				}

				float aspect = (float) s.width / (float) s.height;

				if (aspect < 1) {
					aspect = (float) (1.0 / aspect);
				}

				float D_Aspect = Math.abs(Win_Aspect - aspect);
				if (Min_D_Aspect > D_Aspect) {
					Min_D_Aspect = D_Aspect;
					Filnal_Picture_Width = s.width;
					Filnal_Picture_Height = s.height;
				}
			}
		}
		
		
		parameters.setPictureSize(Filnal_Picture_Width, Filnal_Picture_Height);
		parameters.setPictureFormat(ImageFormat.JPEG);
		
		// Each later check overrides the earlier ones, so the mode that ends up set is
		// continuous-video, else auto, else macro, else fixed. Example: a device offering auto and
		// macro ends with auto.
		List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null)
        {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO))
            {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED))
            {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
            }
            
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
            {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
            {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
        }
		
		List<String> whiteBalances = parameters.getSupportedWhiteBalance();
		if (whiteBalances != null && whiteBalances.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
			parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
		}
		
		// If the full set is rejected, the camera's current parameters are fetched again and only
		// the preview size is applied. This drops the picture size, frame rate, focus and white
		// balance. surfaceChanged ignores the returned value.
		try {
			mCamera.setParameters(parameters);
		} catch (final RuntimeException re) {
			if (mCamera == null) {
				return -1;
			}
			re.printStackTrace();
			parameters = mCamera.getParameters();
			parameters.setPreviewSize(Filnal_Preview_Width, Filnal_Preview_Height);
			try {
				mCamera.setParameters(parameters);
			} catch (final RuntimeException re1) {
				re1.printStackTrace();
			}
		}
		
		return 0;
	}

	/**
	 * onResume does nothing, so the camera is reopened only through surfaceCreated.
	 */
	public void onPause() {
		releaseCamera();
	}

	public void onResume() {
		
	}

}
