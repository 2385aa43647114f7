/*
 * Receives one preview frame and decodes it off the UI thread with DecodeCameraPreviewAsync,
 * passing the current preview size so the raw bytes can be interpreted; a non-null Result is
 * reported as success and a null one as failure.
 */
package com.ixvoza.wifimonitor;

import android.hardware.Camera;

import com.google.zxing.Result;

final class CameraPreviewCallback implements Camera.PreviewCallback
{
	public interface Observer
	{
		void success(Result rawResult);
		void failed();
	}
	
	private Observer _observer;

	public CameraPreviewCallback(Observer observer)
	{
		_observer = observer;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
	    Camera.Parameters parameters = camera.getParameters();
	    Camera.Size size = parameters.getPreviewSize();

	    new DecodeCameraPreviewAsync(new DecodeCameraPreviewAsync.CompleteHandler()
	    {
	    	public void response(Result res)
	    	{
	    		if (res != null)
	    		{
	    			_observer.success(res);
	    		}
	    		else
	    		{
	    			_observer.failed();
	    		}
	    	}
	    }, size).execute(data);
	}
	
}
