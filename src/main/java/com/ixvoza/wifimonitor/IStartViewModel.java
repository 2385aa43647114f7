/*
 * Events the start screen reports: a reconnect request, a dismissed dialog, a QR scan request, a
 * lost connection and visibility changes.
 */
package com.ixvoza.wifimonitor;

public interface IStartViewModel {
    /**
     * NoWifiDialog passes null as ssid.
     */
    void userRequestedReconnect(String ssid);
    void userDismissedDialog();
    void userRequestedQRScan();
    public void connectionLost();
    void viewBecomingVisible();
    void viewBecomingHidden();
}
