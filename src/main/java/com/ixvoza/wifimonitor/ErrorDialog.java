/*
 * Shows an OK dialog whose text comes from a string resource, with a numeric error code appended.
 */
package com.ixvoza.wifimonitor;

import android.content.Context;
import android.os.Bundle;

public class ErrorDialog extends BaseOkDialog {
    private int stringResourceId;
    private int errorCode;

    public ErrorDialog(Context context, int stringResourceId, int errorCode) {
        super(context);
        this.stringResourceId = stringResourceId;
        this.errorCode = errorCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolved in onCreate through the dialog's context, so the resource id must exist in the
        // app's resources.
        String errorString = getContext().getResources().getString(stringResourceId);

        // ROUTER_SUCCESS adds nothing. Any other code is appended, as in "... (52)".
        if (errorCode != Errors.ROUTER_SUCCESS) {
            errorString = errorString.concat(" (").concat(Integer.toString(errorCode)).concat(")");
        }

        mainText.setText(errorString);
    }
}
