/*
 * Reports whether the active network is Wi-Fi; with no active network it returns false, and the
 * context is fetched from the factory on each call.
 */
package com.ixvoza.wifimonitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiInfo {
    private AppFactory appFactory;

    public WifiInfo(AppFactory factory) {
        this.appFactory = factory;
    }

    public boolean wifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) appFactory.getCurrentContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

}
