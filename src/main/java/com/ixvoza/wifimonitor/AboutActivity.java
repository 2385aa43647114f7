/*
 * Shows the about screen for the router passed in the launching intent and forwards button taps to
 * an AboutPresenter, which calls back into the public show and hide methods. The activity builds
 * its views first and only then creates the presenter, because the presenter's constructor may
 * hide controls right away. On resume it registers itself as the factory's current context, so
 * dialogs the presenter opens attach to this screen.
 */
package com.ixvoza.wifimonitor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private AboutPresenter presenter;
	private TextView msisdnLabel;
	private TextView moreLessText;
	private TextView zxingLibraryText;
	private Button rateAppButton;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        onlyAllowLandscapeOnTablets();
        removeTitleBar();
        // Must run before the presenter is created below, because its constructor may call
        // hideRateAppControls, which uses the rateAppButton set here.
        initView();
    	// The intent must carry a RouterDeviceParcelWrapper under the key "Parcel"; without it
    	// parcel is null and the next line throws.
    	RouterDeviceParcelWrapper parcel = getIntent().getParcelableExtra("Parcel");
    	RouterDevice routerDevice = parcel.routerDevice();
        presenter = AppFactory.instance().createAboutPresenter(this, routerDevice);
    }
    
    
    @Override
    public void onResume() {
    	super.onResume();
    	AppFactory.instance().setCurrentContext(this);
    }
    
    private void initView() {
    	LinearLayout back = findViewById(R.id.back);
    	if (isRTL()) {
    		// Turns the back control around so its arrow points the right way in right-to-left
    		// layouts.
    		back.setRotation(180f);
    	}
    	back.setOnClickListener(this);
    	TextView tandc = findViewById(R.id.terms_and_conditions);
    	tandc.setMovementMethod(LinkMovementMethod.getInstance());
    	tandc.setText(Html.fromHtml(getResources().getString(R.string.review_terms_and_conditions)));
    	msisdnLabel = findViewById(R.id.msisdn);
    	Button reply = findViewById(R.id.button_retrieve_msisdn);
    	reply.setOnClickListener(this);
    	rateAppButton = findViewById(R.id.button_rate_app);
    	rateAppButton.setOnClickListener(this);
    	zxingLibraryText = findViewById(R.id.more_zxing);
    	moreLessText = findViewById(R.id.more);
    	moreLessText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
		    	toggleMoreDetails(zxingLibraryText);
			}
    	});
    }
    
    /**
     * Flips the target between visible and gone and sets the link text to the action now
     * available, so a visible target shows "less".
     */
    private void toggleMoreDetails(TextView target) {
    	if (target.getVisibility()==TextView.VISIBLE) {
    		target.setVisibility(TextView.GONE);
    		moreLessText.setText("more");
    	} else {
    		target.setVisibility(TextView.VISIBLE);
    		moreLessText.setText("less");
    	}
    }

    @Override
    public void onClick(View view) {
    	if (view.getId() == R.id.button_retrieve_msisdn) {
    		presenter.retrieveMsisdnButtonClicked();
    	} else if(view.getId() == R.id.button_rate_app) {
    		openGooglePlayAtAppPage();
    	} else if(view.getId() == R.id.back) {
			finish();
    	}
    }
    
    
    private void openGooglePlayAtAppPage() {
    	Uri uri = Uri.parse(getResources().getString(R.string.google_play_page));
     	Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
     	startActivity(goToMarket);
    }


	public void showMsisdn(String value) {
		msisdnLabel.setText(value);
		// Disables the retrieve button once a number is shown, so the admin request isn't sent
		// again from this screen.
		findViewById(R.id.button_retrieve_msisdn).setEnabled(false);
	}


	public void hideMsisdnControls() {
		findViewById(R.id.msisdn_controls).setVisibility(View.GONE);
	}

	public void showInfoDialog(int titleId, String message) {
		AppFactory.instance().createInfoDialog(titleId, message).show();
	}

    @Override
    public boolean onSupportNavigateUp() {
    	finish();
        return true;
    }

	public void hideRateAppControls() {
		rateAppButton.setVisibility(View.GONE);		
	}
}
