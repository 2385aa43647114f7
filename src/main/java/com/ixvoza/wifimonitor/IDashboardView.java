/*
 * Everything the dashboard logic can ask its screen to do: fill the battery, usage, network and
 * status panels, open other screens, share text, and show error dialogs.
 */
package com.ixvoza.wifimonitor;

import android.app.Activity;
import android.os.Bundle;

public interface IDashboardView {
    void finishActivity();
    void setBattery();
    void setNoBattery();
    void setBatteryLevel(int imageResource, String text);
    void setBatteryCharging(String text);
    void setHomeUsage(String volume, String units, String date);
    void setRoamingUsage(String volume, String units, String date);
    void setNetworkInfo(int imageResource, String text, boolean roaming, String bearerText, String simStatus);
    void setConnectedDevices(String text);
    void setTimeConnected(String text);
    void setSmsReceived(String text);
    void setButtonTopupVisible(boolean visible);
    void hideUsagePod();
    void createSendIntent(String text, String chooserTitle);
    void updateConnectionState(String state);
    void showShareWpaOption();
    /**
     * The bundle holds extras for the new activity, such as the SSID, Password or Url keys the
     * commands put in.
     */
    void startActivity(Class<? extends Activity> activity, Bundle bundle);
    /**
     * stringResourceId is the message's string resource id; errorCode is the numeric code the
     * command or request reported.
     */
    void showErrorDialog(int stringResourceId, int errorCode);
    /**
     * Takes the WPA password in plain text from InvokeShareWifiKeyViaAppCommand so the screen can
     * pass it on.
     */
    void shareWpaPassword(String password);
}
