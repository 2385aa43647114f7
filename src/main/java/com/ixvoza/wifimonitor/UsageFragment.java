package com.ixvoza.wifimonitor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One page of the usage pod. The values can arrive before the pager makes the page's view, so
 * they are kept and shown once the view exists.
 */
public class UsageFragment extends Fragment {
    private UsageAdapter.Mode mode = UsageAdapter.Mode.HOME_USAGE_ONLY;
    private String volume = "", units = "", date = "";

    public UsageFragment() {
        super();
    }

    public UsageFragment(UsageAdapter.Mode mode) {
        super();
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.usage_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showUsage();
    }

    public void setUsage(String volume, String units, String date) {
        this.volume = volume;
        this.units = units;
        this.date = date;
        showUsage();
    }

    private void showUsage() {
        View view = getView();
        if (view == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.usage_volume)).setText(volume);
        ((TextView) view.findViewById(R.id.usage_units)).setText(units);
        // The feed's own date in HOME_USAGE_ONLY, the date of the last reset otherwise.
        int dateFormat = mode == UsageAdapter.Mode.HOME_USAGE_ONLY ? R.string.usage_as_of : R.string.usage_since;
        ((TextView) view.findViewById(R.id.usage_date)).setText(getString(dateFormat, date));
    }
}
