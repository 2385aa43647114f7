/*
 * Decodes a QR code from one camera preview frame on a background thread and passes the outcome to
 * a handler. The frame is cropped by 10 pixels on each side, binarized, and read with a QR reader.
 * Any decode or setup failure is logged and yields a null result, so the handler must accept null.
 */
package com.ixvoza.wifimonitor;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class DecodeCameraPreviewAsync extends AsyncTask<byte[], Void, Result> {
    private CompleteHandler _completeHandler;
    private Camera.Size _cameraSize;

    public DecodeCameraPreviewAsync(CompleteHandler handler, Camera.Size cameraSize) {
        super();
        _completeHandler = handler;
        _cameraSize = cameraSize;
    }

    @Override
    protected Result doInBackground(byte[]... parms) {
        Result result = null;
        try {
            // Crops 10 px from every edge; for example, a 640x480 frame is scanned as a 620x460
            // region starting at (10,10).
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                    parms[0], _cameraSize.width, _cameraSize.height, 10, 10, _cameraSize.width - 20, _cameraSize.height - 20, false);

            QRCodeReader qrCodeReader = new QRCodeReader();
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

            try {
                result = qrCodeReader.decode(bitmap);
            } catch (ReaderException e) {
                Log.d("CameraPreview", "Error in camera preview callback: " + e.getMessage());
            } finally {
                // Runs whether or not decoding succeeded.
                qrCodeReader.reset();
            }
        } catch (Exception e2) {
            Log.d("CameraPreview", "Error in camera preview callback: " + e2.getMessage());
        }
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        // AsyncTask runs this on the UI thread, so the handler can touch views; result is null
        // when nothing was decoded.
        _completeHandler.response(result);
    }

    public abstract static class CompleteHandler {
        public abstract void response(Result result);
    }
}
