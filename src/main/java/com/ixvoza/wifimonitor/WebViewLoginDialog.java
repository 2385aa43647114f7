/*
 * Asks for the router admin password and a remember-me choice, then reports the result to an
 * IObserver. Each button calls its observer method first and dismisses the dialog after that.
 * hideSkipButton must be called before the dialog starts, because the flag is read only in
 * onStart.
 */
package com.ixvoza.wifimonitor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

public class WebViewLoginDialog extends BaseDialog {

    public interface IObserver {
        void userPressedLogin(String adminPassword, boolean shouldRememberPassword);
        void userPressedSkip();
    }

    IObserver observer;

    public WebViewLoginDialog(IObserver observer, Context context) {
        super(context, R.style.Dialog);
        this.observer = observer;
    }

    private boolean hideSkipButton = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog);
        findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at the moment Login is pressed; an empty field is passed on as
                // an empty string.
                String adminPassword = ((EditText) findViewById(R.id.admin_password)).getText().toString();
                boolean shouldRememberPassword = ((CheckBox) findViewById(R.id.remember_me)).isChecked();
                observer.userPressedLogin(adminPassword, shouldRememberPassword);
                WebViewLoginDialog.this.dismiss();
            }
        });

        findViewById(R.id.skipButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                observer.userPressedSkip();
                WebViewLoginDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Once set, the flag stays set for this dialog instance, since nothing clears it.
        if (hideSkipButton) {
            findViewById(R.id.skipButton).setVisibility(View.GONE);
        }
    }

    public void hideSkipButton() {
        hideSkipButton = true;
    }
}
