/*
 * Asks the user for the SIM PIN in a dialog and reports what they did to the IObserver given at
 * construction. onCreate fills in the layout, sets the attempt line from the observer's
 * attemptsRemaining count, then wires the submit button and hands it to the text validator. The
 * validator enables the button once four or more digits are typed. Submitting passes the typed
 * text to userEnteredPin and closes the dialog. Pressing Back calls userDismissedDialog and closes
 * it, so each way out through the dialog's own controls makes one observer callback.
 */
package com.ixvoza.wifimonitor;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class PinEntryDialog extends BaseDialog {
    IObserver observer;

    public interface IObserver {
        public void userEnteredPin(String pin, boolean userStorePin);
        public void userDismissedDialog();
        public int attemptsRemaining();
    }

	public PinEntryDialog(IObserver observer, Context context) {
		super(context, R.style.Dialog);
		this.observer = observer;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pin_entry_dialog);

        initialiseAttemptsRemaining(getContext().getResources());
        // The submit button is wired first and returned because the validator needs it to switch
        // the button's enabled state as the text changes.
        initialisePinEditValidator(initialiseSubmitButtonHandler());
    }

    private void initialisePinEditValidator(final Button submitButton) {
        final EditText pinEdit = findViewById(R.id.sim_pin);
        // DigitsKeyListener limits the field to the digits 0 to 9.
        pinEdit.setKeyListener(new DigitsKeyListener());
        pinEdit.requestFocus();

        pinEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Four digits is the least accepted here and there is no upper bound, so "123"
                // disables submit while "12345678" keeps it enabled.
                if (s.length() >= 4)
                    submitButton.setEnabled(true);
                else
                    submitButton.setEnabled(false);
            }
        });
    }

    private Button initialiseSubmitButtonHandler() {
        final Button submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            TextView pinEdit = findViewById(R.id.sim_pin);
            // userStorePin is always false from this dialog, so PinHandler.enterPin will not save
            // this PIN on the device.
            observer.userEnteredPin(pinEdit.getText().toString(),false);
            dismiss();
            }
        });
        return submitButton;
    }

    private void initialiseAttemptsRemaining(Resources resources) {
        int attemptsRemaining = observer.attemptsRemaining();
        // A count of 0 hides the attempt line. Otherwise the attempt number shown is 3 - n + 1:
        // with 3 left it shows attempt 1 of 3, and with 1 left it shows attempt 3 of 3.
        if (attemptsRemaining == 0)
            findViewById(R.id.attempt).setVisibility(View.GONE);
        else {
            // Three PIN attempts in total
            int remaining = 3 - attemptsRemaining + 1;
            String attemptText = String.format(resources.getString(R.string.attempt), remaining, 3);
            ((TextView)findViewById(R.id.attempt)).setText(attemptText);
        }
    }

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
         // Returning true consumes Back so the default handling does not also run, and the
         // observer is told before the dialog closes.
         if (keyCode == KeyEvent.KEYCODE_BACK) {
             observer.userDismissedDialog();
             dismiss();
             return true;
         }
         return super.onKeyDown(keyCode, event);
     }


}
