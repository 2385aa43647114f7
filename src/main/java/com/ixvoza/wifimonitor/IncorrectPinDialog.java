/*
 * Dialog shown after a wrong PIN entry. When created it asks its observer how many attempts remain
 * and either shows that count or hides the line at zero. Pressing OK tells the observer before the
 * dialog closes, and the back key is swallowed, so OK is the only way out.
 */
package com.ixvoza.wifimonitor;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class IncorrectPinDialog extends Dialog {
    IObserver observer;

    public IncorrectPinDialog(IObserver observer, Context context) {
        super(context, R.style.Dialog);
        this.observer = observer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incorrect_pin_dialog);
        Resources r = getContext().getResources();

        // Read once in onCreate; the text is not refreshed if the count changes while the dialog
        // is shown.
        int remainingAttempts = observer.attemptsRemaining();
        if (remainingAttempts == 0) {
            TextView view = findViewById(R.id.unlock_attempt);
            view.setVisibility(View.GONE);
        } else {
            // unlock_attempt is a format string that takes the count, so 2 remaining fills its
            // placeholder with 2.
            String plurality = String.format(r.getString(R.string.unlock_attempt), remainingAttempts);
            ((TextView) findViewById(R.id.unlock_attempt)).setText(plurality);
        }

        findViewById(R.id.okay_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                observer.userClickedIncorrectPinOkay();
                // The observer hears about the press before the dialog is dismissed.
                IncorrectPinDialog.this.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes back, so the dialog stays open.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Implemented by whatever shows the dialog, which supplies the attempt count and handles OK.
     */
    public interface IObserver {
        void userClickedIncorrectPinOkay();
        int attemptsRemaining();
    }
}
