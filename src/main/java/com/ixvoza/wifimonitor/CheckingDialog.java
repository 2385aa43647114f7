package com.ixvoza.wifimonitor;

import android.content.Context;
import android.os.Bundle;

/**
 * Shown while the admin password is being checked against the router.
 */
public class CheckingDialog extends BaseDialog {
    public CheckingDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checking_dialog);
    }
}
