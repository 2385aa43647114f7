/*
 * Shows an OK dialog with the success string as its title and a caller-chosen description, kept as
 * a resource id until the dialog is created.
 */
package com.ixvoza.wifimonitor;

import android.content.Context;
import android.os.Bundle;

public class SuccessDialog extends BaseOkDialog {
    private int descriptionResourceId;

    public SuccessDialog(Context context, int descriptionResourceId) {
        super(context);
        this.descriptionResourceId = descriptionResourceId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText(R.string.success);
        mainText.setText(descriptionResourceId);
    }
}
