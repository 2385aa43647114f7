/*
 * User actions and lifecycle events the dashboard screen reports to its logic, plus two queries
 * that decide whether the share-key menu entries appear.
 */
package com.ixvoza.wifimonitor;

public interface IDashboardViewModel {
    void userRequestedManualConnect();
    void userRequestedShareWifiKeyViaApp();
    void userRequestedShareWifiKeyViaRouterSms();
    void userRequestedShareWifiKeyViaQRCode();
    void userRequestedShareAppViaApp();
    void userRequestedShareAppViaRouterSms();
    void userRequestedSettingsView();
    void userRequestedWebApplicationView();
    void userRequestedAboutView();
    void userClickedTopup();
    void userClickedSmsReceivedPanel();
    void userClickedConnectedDevices();
    void userClickedTimeConnectedPanel();
    /**
     * Supplies the router the dashboard works with; the commands read its LAN domain and IMEI from
     * it.
     */
    void createdWithRouterDevice(RouterDevice router);
    void viewBecomingVisible();
    void viewBecomingHidden();
    void smsReceived(SmsWrapper smsWrapper);
    void launchedBySmsNotification(SmsWrapper smsWrapper);
    boolean showShareWifiKeyMenu();
    boolean showShareWifiKeyViaQRMenu();
}
