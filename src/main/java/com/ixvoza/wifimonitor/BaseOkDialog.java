/*
 * Single-button message dialog: onCreate inflates the error_dialog layout, keeps its title and
 * message views in protected fields that subclasses fill after onCreate, and dismisses on the
 * close button.
 */
package com.ixvoza.wifimonitor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class BaseOkDialog extends BaseDialog
{
	protected TextView mainText, titleText;

	public BaseOkDialog(Context context) {
		super(context, R.style.Dialog);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_dialog);

        mainText = findViewById(R.id.error_text);
        titleText = findViewById(R.id.title_text);

        // Focusing the close button makes a D-pad or Enter press act on it first.
        findViewById(R.id.close_button).requestFocus();
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
    }
}
