/*
 * Hosts the start screen and passes its resume and pause to a StartViewModel, which then calls
 * back through finishActivity and startActivity to move on to the next screen.
 */
package com.ixvoza.wifimonitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's start: looks for the router and opens the dashboard once one answers.
 */
public class StartActivity extends BaseActivity implements IStartActivity {
    private IStartViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        onlyAllowLandscapeOnTablets();
        setupTitleBar(R.layout.start);
        viewModel = new StartViewModel(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before viewBecomingVisible starts polling, so the factory holds this activity
        // as its current context from then on.
        AppFactory.instance().setCurrentContext(this);
        viewModel.viewBecomingVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        viewModel.viewBecomingHidden();
    }

    public void finishActivity() {
        finish();
    }

    /**
     * The bundle's extras travel in the intent; an empty bundle, as for the QR scan, adds none.
     */
    public void startActivity(Class<? extends Activity> activity, Bundle bundle) {
        Intent intent = new Intent(this, activity);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
