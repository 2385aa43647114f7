/*
 * Shows the camera's live preview in a SurfaceView and scans frames for a QR code. Surface
 * callbacks drive the camera's life: creation opens the camera, sets its display rotation and
 * starts the preview, a change reconfigures it, and destruction stops and releases it. Each
 * configuration requests one preview frame, which CameraPreviewCallback decodes; a failed decode
 * requests the next frame, and a success goes to the Observer, after which no frame is requested
 * again until the surface changes.
 */
package com.ixvoza.wifimonitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.Result;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraPreview
	extends SurfaceView implements SurfaceHolder.Callback, CameraPreviewCallback.Observer
{
	public interface Observer
	{
		void qrCodeScanned(Result rawResult);
	}

	private SurfaceHolder _holder;
	private Camera _camera;
	private Activity _activity;
	private CameraPreviewCallback _previewCallback;
	private Observer _observer;

	public CameraPreview(Activity activity, Observer observer)
	{
		super(activity);
		
		_observer = observer;
		_activity = activity;

		_previewCallback = new CameraPreviewCallback(this);

		_holder = getHolder();
		_holder.addCallback(this);
		_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * For a portrait 1080x1920 surface the target is 1920/1080 ≈ 1.78, which matches a landscape
	 * 1920x1080 camera size (1920/1080 ≈ 1.78) within 0.1; among matching sizes the one whose
	 * height is closest to 1920 wins.
	 */
	private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters)
	{
	    final double ASPECT_TOLERANCE = 0.1;
	    double targetRatio = (double)height / width;
	    Camera.Size optimalSize = null;
	    double minDiff = Double.MAX_VALUE;
	    int targetHeight = height;
	    
	    for (Camera.Size size : parameters.getSupportedPreviewSizes())
	    {
	        double ratio = (double) size.width / size.height;
	        if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
	        if (Math.abs(size.height - targetHeight) < minDiff)
	        {
	            optimalSize = size;
	            minDiff = Math.abs(size.height - targetHeight);
	        }
	    }
	    
	    // No size came within the tolerance, so the closest height is chosen regardless of shape;
	    // the result stays null only if the camera lists no sizes.
	    if (optimalSize == null)
	    {
	        minDiff = Double.MAX_VALUE;
	        for (Camera.Size size : parameters.getSupportedPreviewSizes())
	        {
	            if (Math.abs(size.height - targetHeight) < minDiff)
	            {
	                optimalSize = size;
	                minDiff = Math.abs(size.height - targetHeight);
	            }
	        }
	    }
	    
	    return optimalSize;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		startCameraPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
	  // No surface means there is nothing to draw into yet, so the camera is left as is.
	  if (_holder.getSurface() == null)
	  {
	    // preview surface doesn't exist
	    return;
	  }

	  configureCameraPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		stopCameraPreview();
	}

	private void startCameraPreview(SurfaceHolder holder)
	{
		// The Surface has been created, acquire the camera and tell it where to draw.
		try
		{
			// Camera.open throws a RuntimeException if the camera cannot be connected; _camera
			// then stays null and configureCameraPreview returns early.
			_camera = Camera.open();
			setCameraDisplayOrientation();
			configureCameraPreview(holder);
		}
		catch (RuntimeException exception)
		{
			Log.d("CameraPreview", "Error getting camera: " + exception.getMessage());
		}
	}

    public void setCameraDisplayOrientation()
    {
        int rotation = _activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        Configuration config = getResources().getConfiguration();

        // Degrees depend on both the display rotation and the configured orientation; for example
        // ROTATION_0 with a portrait configuration gives 90, and ROTATION_270 in landscape gives
        // 180.
        switch (rotation)
        {
            case Surface.ROTATION_0:
                degrees = (config.orientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0); break;
            case Surface.ROTATION_90:
                degrees = (config.orientation == Configuration.ORIENTATION_PORTRAIT ? 270 : 0); break;
            case Surface.ROTATION_180:
                degrees = 270; break;
            case Surface.ROTATION_270:
                degrees = (config.orientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 180); break;
        }

        _camera.setDisplayOrientation(degrees);
    }

	private void configureCameraPreview(SurfaceHolder holder)
	{
		if (_camera == null)
		{
			// since this gets called twice maybe we didn't get a working camera to start with
			return;
		}
		
		try
		{
			Rect surfaceFrame = holder.getSurfaceFrame();
			Camera.Parameters parameters = _camera.getParameters();

			Camera.Size previewSize = getBestPreviewSize(surfaceFrame.width(), surfaceFrame.height(), parameters);
	        // With no size found the camera keeps its current preview size.
	        if (previewSize != null) {
	            parameters.setPreviewSize(previewSize.width, previewSize.height);
	            _camera.setParameters(parameters);
	        }
			
			_camera.setPreviewDisplay(holder);
			_camera.startPreview();
			// Focus is set after the preview starts, reading the parameters afresh.
			configureAutoFocus();
			
			// Arms a single frame; later frames come only when failed() re-arms the callback.
			requestOneShotPreview();
		}
		catch (IOException e)
		{
		    Log.d("CameraPreview", "Error setting camera preview: " + e.getMessage());
		}
	}

	private void requestOneShotPreview()
	{
		if (_camera != null)
		{
			// The one-shot callback fires for the next frame only and is then cleared by the
			// camera.
			_camera.setOneShotPreviewCallback(_previewCallback);
		}
	}

	private void stopCameraPreview()
	{
		try
		{
			// The frame callback is cleared before stopping so none arrives after release; any
			// exception here is only logged.
			_camera.setPreviewCallback(null);
			_camera.stopPreview();
			_camera.release();
			// Null lets configureCameraPreview and requestOneShotPreview see there is no camera.
			_camera = null;
		}
		catch (Exception e)
		{
			Log.d("CameraPreview", "Error stopping preview: " + e.getMessage());
		}		
    }

    @SuppressLint("InlinedApi")
	private void configureAutoFocus()
	{
		try
		{
			Camera.Parameters params = _camera.getParameters();
			
			List<String> focusModes = params.getSupportedFocusModes();
			
			if (focusModes != null)
			{
				// Continuous picture is preferred, continuous video is the fallback, and if
				// neither is supported the focus mode is left unchanged; any error is ignored
				// without affecting the running preview.
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
				{
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					_camera.setParameters(params);
				}
				else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
				{
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					_camera.setParameters(params);
				}
			}
		}
		catch (Exception ex)
		{
			// ignore errors
		}		
	}

	// ==== CameraPreviewCallback.Observer =======================================
	
	@Override
	public void failed()
	{
		// Re-arms for the next frame, so scanning repeats until a decode succeeds or the camera is
		// released and nulled.
		requestOneShotPreview();
	}

	@Override
	public void success(Result result)
	{
		// No new frame is requested here, so scanning stops after the first result.
		_observer.qrCodeScanned(result);
	}
	
}
