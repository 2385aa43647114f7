/*
 * Shared base for the app's activities: on creation it sets the window pixel format, and it offers
 * helpers that subclasses call to adjust the support action bar, lock phones to portrait and read
 * screen size, layout direction and orientation from the current configuration. The action bar
 * helpers catch any exception and only log it, so an activity whose theme has no action bar keeps
 * running.
 */
package com.ixvoza.wifimonitor;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

public class BaseActivity extends AppCompatActivity
{
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // RGBA_8888 gives the window surface 8 bits each for red, green, blue and alpha.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

	/** like this as parameter to setOnEditorActionListener*/
	class DoneOnEditorActionListener implements OnEditorActionListener
	{
		/**
		 * Only the Done action hides the keyboard and returns true to mark the event handled; any
		 * other action returns false so default handling still runs.
		 */
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			if (actionId == EditorInfo.IME_ACTION_DONE)
			{
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				return true;
			}

			return false;
		}
	}

    public void setupTitleBar(int screenTitleStringId)
    {
        try
        {
            // Always sets the full app name; getSupportActionBar returns null when the theme has
            // no action bar, and the resulting exception ends up in the catch below.
            getSupportActionBar().setTitle(R.string.full_app_name);
        }
        catch (Exception ex)
        {
            Log.d("BaseActivity", "Error instantiating action bar");
        }
    }

    public void removeTitleBar()
    {
        try
        {
            getSupportActionBar().hide();
        }
        catch (Exception ex)
        {
            Log.d("BaseActivity", "Error instantiating action bar");
        }
    }

    public void setDisplayHomeUpAsEnabled()
    {
        try
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (Exception ex)
        {
            Log.d("BaseActivity", "Error instantiating action bar");
        }
    }

    protected void onlyAllowLandscapeOnTablets()
    {
        // Phones are fixed to portrait; on tablets the requested orientation is left unchanged.
        if (isRunningOnPhone())
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected boolean isRunningOnPhone()
    {
        // Only the XLARGE size class counts as a tablet, so a LARGE or NORMAL screen returns true
        // here.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    protected boolean isRTL()
    {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    protected boolean isLandscapeOnTablet()
    {
        // Checks only the current orientation, not the screen size, so a phone in landscape also
        // returns true.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

}
