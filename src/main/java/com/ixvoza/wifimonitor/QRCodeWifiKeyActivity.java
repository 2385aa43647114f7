/*
 * Shows a QR code that a phone can scan to join the Wi-Fi network described by the launching
 * Intent's SSID, Encryption, Password and Hidden extras. onCreate sets up the back control,
 * rotated 180 degrees for right-to-left layouts, and the title bar. It then builds a WIFI: text
 * record and renders it with ZXing into the qr_code_image view. The back control and up navigation
 * both finish the activity.
 */
package com.ixvoza.wifimonitor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeWifiKeyActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code_wifi_key);

        LinearLayout backLayout = findViewById(R.id.back);
        // Rotating the back layout makes its arrow point the other way in right-to-left layouts.
        if (isRTL())
            backLayout.setRotation(180);
        backLayout.setOnClickListener(this);

        onlyAllowLandscapeOnTablets();
        setupTitleBar(R.layout.main);
        setDisplayHomeUpAsEnabled();

        Intent intent = getIntent();
        String ssid = intent.getStringExtra("SSID");
        String encryption = intent.getStringExtra("Encryption");
        String securityKey = intent.getStringExtra("Password");
        boolean hidden = intent.getBooleanExtra("Hidden", false);
        encodeQrCode(ssid, encryption, securityKey, hidden);

        removeTitleBar();
    }

    private void encodeQrCode(String ssid, String encryption, String securityKey, boolean hidden) {
        // The Wi-Fi code format needs \ ; , : and " escaped with a backslash in the name and key.
        ssid = String.valueOf(ssid).replaceAll("([\\\\;,:\"])", "\\\\$1");
        // String.valueOf turns a missing extra into the text "null" instead of throwing; for
        // example a key my;pass becomes my\;pass. The encryption type is not escaped.
        securityKey = String.valueOf(securityKey).replaceAll("([\\\\;,:\"])", "\\\\$1");
        String infoData;
        // Example: SSID Home, type WPA and key secret give WIFI:S:Home;T:WPA;P:secret;; and a
        // hidden network also gets H:true before the closing ;; marker.
        if (hidden)
            infoData = String.format("WIFI:S:%s;T:%s;P:%s;H:true;;", ssid, encryption, securityKey);
        else
            infoData = String.format("WIFI:S:%s;T:%s;P:%s;;", ssid, encryption, securityKey);

        ImageView imageView = findViewById(R.id.qr_code_image);
        Bitmap bitmap = generateQRImage(infoData);
        imageView.setImageBitmap(bitmap);
    }

    private Bitmap generateQRImage(String infoData) {
        QRCodeWriter writer = new QRCodeWriter();
        Bitmap bmp = null;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            // The UTF-8 hint lets names and keys with non-ASCII characters encode correctly.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix bitMatrix = writer.encode(infoData, BarcodeFormat.QR_CODE, 250, 250, hints);
            // Width and height are read back from the matrix rather than assumed to be the 250
            // requested.
            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    // Each set module becomes a black pixel and each unset one a white pixel,
                    // filling the array row by row at offset y * w.
                    pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK: Color.WHITE;
                }
            }
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bmp.setPixels(pixels, 0, w, 0, 0, w, h);
        } catch (Exception e) {
            Log.d("QRCodeWifiKeyActivity", "Error encoding QR Code");
        }
        return bmp;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each time the activity resumes, it registers itself with AppFactory as the current
        // context.
        AppFactory.instance().setCurrentContext(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        finish ();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back)
            finish();
    }
}
