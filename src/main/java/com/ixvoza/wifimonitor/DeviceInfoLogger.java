/*
 * Writes the display's pixel size, density and screen-size class to the debug log under the
 * "DeviceMetrics" tag.
 */
package com.ixvoza.wifimonitor;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

public class DeviceInfoLogger{

    public static void logDeviceMetricsToDebugConsole(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        Log.d("DeviceMetrics", String.format("height: %dpx", dm.heightPixels));
        Log.d("DeviceMetrics", String.format("width: %dpx", dm.widthPixels));
        Log.d("DeviceMetrics", String.format("densityDPI: %dip", dm.densityDpi));

        int screenLayout = activity.getResources().getConfiguration().screenLayout;

        // The xlarge test uses its own flag value. The other sizes are compared after masking to
        // the size bits, and any value that matches none of them is logged as Undefined.
        if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            Log.d("DeviceMetrics", String.format("layoutSize: xLarge"));
        } else {
            int maskedScreenLayout = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

            if (maskedScreenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                Log.d("DeviceMetrics", String.format("layoutSize: Large"));
            } else if (maskedScreenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                Log.d("DeviceMetrics", String.format("layoutSize: Normal"));
            } else if (maskedScreenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                Log.d("DeviceMetrics", String.format("layoutSize: Small"));
            } else {
                Log.d("DeviceMetrics", String.format("layoutSize: Undefined"));
            }
        }
    }
}
