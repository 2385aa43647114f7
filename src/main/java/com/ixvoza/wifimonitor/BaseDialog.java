/*
 * Dialog base whose onCreate stops a touch outside the window from cancelling it, so subclasses
 * close through their own controls or the back key.
 */
package com.ixvoza.wifimonitor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class BaseDialog extends Dialog {
    public BaseDialog (Context context, int theme) {
        super(context, theme);
    }

    public BaseDialog (Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setCanceledOnTouchOutside(false);   // prevent user closing dialog by touching outside it
    }
}
