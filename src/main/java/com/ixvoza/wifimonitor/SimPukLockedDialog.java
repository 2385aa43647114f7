/*
 * Shows a dialog for a PUK-locked SIM whose only exit is the okay button, which tells the observer
 * and then dismisses, while the back key is swallowed.
 */
package com.ixvoza.wifimonitor;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class SimPukLockedDialog extends BaseDialog
{
	public interface IObserver
	{
		void userClickedPukLockedOkay();
	}
	
	IObserver observer;

	public SimPukLockedDialog(IObserver observer, Context appContext)
	{
		super(appContext, R.style.Dialog);
		this.observer = observer;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sim_puk_locked_dialog);

		findViewById(R.id.okay_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The observer is told before dismiss runs.
				observer.userClickedPukLockedOkay();
				SimPukLockedDialog.this.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Consuming back means the dialog cannot close without the observer hearing of it.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
