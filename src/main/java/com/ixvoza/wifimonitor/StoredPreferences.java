/*
 * Reads and writes one flag in a private SharedPreferences file named "preferences".
 */
package com.ixvoza.wifimonitor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide preferences; background SMS polling is on until turned off.
 */
public class StoredPreferences {
    private static final String PREFERENCES_NAME = "preferences";
    private static final String BACKGROUND_SMS_POLLING = "backgroundSmsPolling";
    private SharedPreferences preferences;

    public StoredPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBackgroundSmsPollingEnabled() {
        // The default of true means polling is on until the flag has been written as false.
        return preferences.getBoolean(BACKGROUND_SMS_POLLING, true);
    }

    public void setBackgroundSmsPollingEnabled(boolean enabled) {
        // apply() writes to disk in the background, but a following get already sees the new
        // value.
        preferences.edit().putBoolean(BACKGROUND_SMS_POLLING, enabled).apply();
    }
}
