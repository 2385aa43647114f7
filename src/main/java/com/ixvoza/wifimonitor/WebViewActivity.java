/*
 * Shows a router's web admin page in an embedded WebView. onCreate reads a router device and a
 * path from the launching intent, and initWebView turns them into a URL through WebUIUrlFormatter
 * and loads it with JavaScript, DOM storage and zoom enabled. Links followed inside the page stay
 * in the same WebView. When the activity is destroyed for good, and not for a configuration
 * change, an AdminLogoutRequest is created for the device's LAN domain.
 */
package com.ixvoza.wifimonitor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    WebView mWebView;
    RouterDevice routerDevice = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        LinearLayout back = findViewById(R.id.back);
        // In right-to-left layouts the back control is turned 180 degrees so its arrow points the
        // other way.
        if (isRTL()) {
            back.setRotation(180);
        }
        back.setOnClickListener(this);
        removeTitleBar();
        onlyAllowLandscapeOnTablets();

        Intent intent = getIntent();
        // The intent must carry a "Parcel" extra; without it getParcelableExtra returns null and
        // the next line throws.
        RouterDeviceParcelWrapper parcelWrapper = intent.getParcelableExtra("Parcel");
        routerDevice = parcelWrapper.routerDevice();
        String url = intent.getStringExtra("Url");

        mWebView = findViewById(R.id.webview);
        initWebView(routerDevice, url);
    }

    @Override
    public void onDestroy() {
        // isChangingConfigurations is true during a rotation, so the logout is skipped when the
        // activity is only being recreated.
        if (routerDevice != null && !isChangingConfigurations()) {
            new AdminLogoutRequest(routerDevice.getLanDomain());
        }
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(RouterDevice routerDevice, String path) {
        try {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            //The following two lines are used so the webpage scales to fill the device screen.
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);

            // Any exception from building or loading the URL is caught below, which leaves the
            // WebView empty while the activity stays open.
            String url = WebUIUrlFormatter.format(routerDevice, path);

            mWebView.loadUrl(url);
            mWebView.setWebViewClient(new VodafoneWebViewClient());
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private class VodafoneWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every navigation inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }


}
