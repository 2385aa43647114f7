/*
 * Scans a QR code with the camera, hands it to a WifiProvisioner and reports the outcome in a
 * dialog. onCreate asks for the camera permission if it is not yet granted; the preview starts
 * either there or in the permission callback, and a refusal returns to StartActivity.
 * CameraPreview calls qrCodeScanned, the provisioner answers through one of three observer
 * callbacks that each show an info dialog, and dismissing that dialog closes this screen and opens
 * StartActivity.
 */
package com.ixvoza.wifimonitor;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.Result;

public class ScanQRCodeActivity extends BaseActivity implements CameraPreview.Observer, WifiProvisioner.Observer, DialogInterface.OnDismissListener {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the reply to the camera
     * request.
     */
    private static final int MY_CAMERA_PERMISSION = 123;
    private CameraPreview mPreview;
    private WifiProvisioner wifiProvisioner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onlyAllowLandscapeOnTablets();
        removeTitleBar();
        setDisplayHomeUpAsEnabled();
        setContentView(R.layout.scan_qr_code);

        wifiProvisioner = AppFactory.instance().createWifiProvisioner(this, this);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION);
        } else {
            startCameraPreview();
        }

        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navigateBackToStart();
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_CAMERA_PERMISSION: {
                // An empty result array, as when the request is interrupted, is treated like a
                // refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCameraPreview();
                }
                else {
                    navigateBackToStart();
                    finish();
                }

                return;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppFactory.instance().setCurrentContext(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void startCameraPreview() {
        final FrameLayout preview = findViewById(R.id.camera_preview);
        final ScanQRCodeActivity activity = this;

        // Posting defers creating the preview until after the current onCreate or permission
        // callback has returned.
        preview.post(new Runnable() {
            @Override
            public void run() {
                mPreview = new CameraPreview(activity, activity);
                preview.addView(mPreview);
            }
        });
    }

    @Override
    public void qrCodeScanned(Result result) {
        // A 100 ms vibration confirms the scan before the result is passed to the provisioner.
        vibrate();
        wifiProvisioner.handleScanResult(result);
    }

    private void vibrate() {
        Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        // getSystemService can return null when no vibrator service exists, so the vibration is
        // then skipped.
        if (v != null)
            v.vibrate(100);
    }

    @Override
    public void notValidWifiQRCode() {
        showInfoDialog(R.string.error, R.string.not_valid_qr_code);
    }

    @Override
    public void errorProvisioningWifi() {
        showInfoDialog(R.string.error, R.string.error_provisioning_wifi);
    }

    @Override
    public void wifiProvisioned() {
        showInfoDialog(R.string.success, R.string.wifi_provisioned);
    }

    private void showInfoDialog(int titleResourceId, int messageResourceId) {
        Dialog dialog = AppFactory.instance().createInfoDialog(titleResourceId, messageResourceId);

        dialog.setOnDismissListener(this);
        dialog.show();
    }

    /**
     * Every result dialog registers this listener, so closing any of them ends the scan screen and
     * returns to StartActivity.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
        navigateBackToStart();
    }

    private void navigateBackToStart()
    {
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
    }

    /**
     * Up navigation only finishes, without starting StartActivity as the cancel button does.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        finish();

        return true;
    }
}
