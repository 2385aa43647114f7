/*
 * Dialog shown when no Wi-Fi link is found, offering to reconnect or to scan a QR code. Each
 * button reports to the start view model and then closes, and back reports a dismissal.
 * hideScanButton must be called before the dialog is first created, since the flag is read only in
 * onCreate.
 */
package com.ixvoza.wifimonitor;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class NoWifiDialog extends BaseDialog {
    private IStartViewModel viewModel;
    private boolean _hideScanButton;

    public NoWifiDialog(Context context, IStartViewModel viewModel)  {
        super(context, R.style.Dialog);
        this.viewModel = viewModel;
        _hideScanButton = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_wifi_dialog);
        // Focus starts on the connect button.
        findViewById(R.id.connectButton).requestFocus();
        Resources r = getContext().getResources();
        // ensure_your_device is a format string that takes the app name first and the Wi-Fi word
        // second.
        String detail = String.format(r.getString(R.string.ensure_your_device)
                , r.getString(R.string.app_name), r.getString(R.string.wifi));
        ((TextView) findViewById(R.id.ensure_device_is_on)).setText(detail);
        findViewById(R.id.connectButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes null as ssid, so no network is named.
                viewModel.userRequestedReconnect(null);
                NoWifiDialog.this.dismiss();
            }
        });

        findViewById(R.id.scanButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.userRequestedQRScan();
                NoWifiDialog.this.dismiss();
            }
        });

        if (_hideScanButton) {
            findViewById(R.id.scanButton).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back tells the view model the dialog was dismissed, closes it, and is consumed.
                viewModel.userDismissedDialog();
                dismiss();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void hideScanButton() {
        // Takes effect only if set before onCreate runs; the button is not hidden on a dialog that
        // is already shown.
        _hideScanButton = true;
    }
}
