/*
 * Gives a view pager one or two UsageFragments, both built up front. The roaming page exists only
 * in HOME_AND_ROAMING_USAGE mode, and getCount follows from whether it was made.
 */
package com.ixvoza.wifimonitor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the dashboard's usage pod: home usage, and roaming usage where the router counts it
 * apart.
 */
public class UsageAdapter extends FragmentPagerAdapter {

    public enum Mode { HOME_AND_ROAMING_USAGE, HOME_USAGE_ONLY_WITH_RESET, HOME_USAGE_ONLY }

    private UsageFragment homeUsage;
    private UsageFragment roamingUsage;

    public UsageAdapter(FragmentActivity activity, Mode mode) {
        super(activity.getSupportFragmentManager());
        // The mode goes to each fragment, which uses it to word the usage date.
        homeUsage = new UsageFragment(mode);
        if (mode == Mode.HOME_AND_ROAMING_USAGE) {
            roamingUsage = new RoamingUsageFragment(mode);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives roaming; the pager asks for position 1 only when
        // getCount is 2.
        return position == 0 ? homeUsage : roamingUsage;
    }

    @Override
    public int getCount() {
        return roamingUsage == null ? 1 : 2;
    }

    public void setHomeUsage(String volume, String units, String date) {
        homeUsage.setUsage(volume, units, date);
    }

    public void setRoamingUsage(String volume, String units, String date) {
        // With a single page, roaming values are dropped.
        if (roamingUsage != null) {
            roamingUsage.setUsage(volume, units, date);
        }
    }
}
