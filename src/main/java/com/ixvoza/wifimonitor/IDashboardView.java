package com.ixvoza.wifimonitor;

import android.app.Activity;
import android.os.Bundle;

/**
 * Screen operations the dashboard commands call, such as showing errors and starting activities.
 */
public interface IDashboardView {
    void finishActivity();
    void setBattery();
    void setNoBattery();
    void setBatteryLevel(int percentage, String imageName);
    void setBatteryCharging(String imageName);
    void setHomeUsage(String strData, String strVoice, String strMessages);
    void setRoamingUsage(String strData, String strVoice, String strMessages);
    void setNetworkInfo(int type, String info0, boolean info1, String info2, String info3);
    void setConnectedDevices(String devices);
    void setTimeConnected(String hours);
    void setSmsReceived(String smsMsg);
    void setButtonTopupVisible(boolean visible);
    void hideUsagePod();
    void createSendIntent(String recipient, String msg);
    void updateConnectionState(String state);
    void showShareWpaOption();
    void startActivity(Class<? extends Activity> activity, Bundle bundle);
    /**
     * titleStringResource is a string resource id; errorCode is the numeric code the command or
     * request reported.
     */
    void showErrorDialog(int titleStringResource, int errorCode);
    void shareWpaPassword(String password);
}
