/*
 * Reports whether the Play Store app is present by scanning the installed package list for either
 * of two package names.
 */
package com.ixvoza.wifimonitor;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class GooglePlayWrapper {
    private static final String GooglePlayStorePackageNameOld = "com.google.market";
    private static final String GooglePlayStorePackageNameNew = "com.android.vending";
    private Activity _parent;
    public GooglePlayWrapper(Activity parent) {
        _parent = parent;
    }
    public boolean isInstalled() {
        // GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept, so such a
        // store still counts.
        List<PackageInfo> list = _parent.getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo pi : list) {
            if (pi.packageName.equals(GooglePlayStorePackageNameOld) || pi.packageName.equals(GooglePlayStorePackageNameNew)) {
                return true;
            }
        }
        return false;
    }
}
