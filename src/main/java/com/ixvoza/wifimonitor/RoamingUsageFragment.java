/*
 * Displays usage like UsageFragment but swaps the main image for the roaming icon each time the
 * fragment starts.
 */
package com.ixvoza.wifimonitor;

import android.view.View;
import android.widget.ImageView;

public class RoamingUsageFragment extends UsageFragment {

	public RoamingUsageFragment () {
		super ();
	}
	
	public RoamingUsageFragment (UsageAdapter.Mode mode) {
		super (mode);
	}
	
    @Override
    public void onStart() {
        super.onStart();
        setRoamingLabelAndIcon();
    }
		
	public void setRoamingLabelAndIcon() {
        // The view exists by onStart, so getView() is non-null here; calling this before the view
        // is created would throw.
        View view = getView();
        ImageView mainImageView = view.findViewById(R.id.mainImage);
        mainImageView.setImageResource(R.drawable.data_usage_roaming);
    }
}
