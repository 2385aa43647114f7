package com.ixvoza.wifimonitor;

import android.content.Context;
import android.os.Bundle;

public class ErrorDialog extends BaseOkDialog {
    private int string_res_id;
    private int errorcode;

    public ErrorDialog(Context context, int string_res_id, int errorcode) {
        super(context);
        this.string_res_id = string_res_id;
        this.errorcode = errorcode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String errorString = getContext().getResources().getString(string_res_id);

        // Code 0 (Errors.ROUTER_SUCCESS) adds nothing. Any other code is appended, as in "...
        // (52)".
        if (errorcode != 0) {
            errorString = errorString.concat(" (").concat(Integer.toString(errorcode)).concat(")");
        }

        mainText.setText(errorString);
    }
}
