/*
 * Tells the user the device must be connected and offers three ways on: retry with a typed LAN
 * domain, start a QR scan, or press Back. Each choice calls the matching IStartViewModel method
 * and then closes the dialog. The scan button is hidden only while onCreate runs, so
 * hideScanButton has to be called before the dialog is first shown.
 */
package com.ixvoza.wifimonitor;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class ReconnectDialog extends BaseDialog {
	private IStartViewModel viewModel;
	private boolean _hideScanButton;
	
	public ReconnectDialog(Context context, IStartViewModel viewModel) {
		super(context, R.style.Dialog);
		this.viewModel = viewModel;
	}

	@Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.reconnect_dialog);

        final Resources resources = getContext().getResources();
        // The message string takes the app name as its format argument.
        String message = String.format(resources.getString(R.string.device_must_be_connected), resources.getString(R.string.app_name));
        TextView messageView = findViewById(R.id.device_must_be_connected);
        messageView.setText(message);

        final EditText lanDomain = findViewById(R.id.lan_domain);
        // The hint shows only the first default LAN domain. An untouched field sends an empty
        // string, not the hint text.
        lanDomain.setHint(AppSettings.defaultLanDomains().get(0));

        // Focus goes to Connect so the dialog opens on the connect action.
        findViewById(R.id.connectButton).requestFocus();
        findViewById(R.id.connectButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            viewModel.userRequestedReconnect(lanDomain.getText().toString());
            dismiss();
            }
        });

        findViewById(R.id.scanButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                viewModel.userRequestedQRScan();
                dismiss();
            }
        });

        // The flag is read only here, once, during creation.
        if (_hideScanButton) 
        	findViewById(R.id.scanButton).setVisibility(View.GONE);
    }
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
         // Back is consumed, so the view model is told and the dialog closes without the default
         // cancel handling.
         if (keyCode == KeyEvent.KEYCODE_BACK) {
             viewModel.userDismissedDialog();
             dismiss();
             return true;
         }
         return super.onKeyDown(keyCode,  event);
     }  

	 /**
	  * Calling this after onCreate has run has no visible effect, because the flag is not read
	  * again.
	  */
	 public void hideScanButton() {
		_hideScanButton = true;
	 }
}
