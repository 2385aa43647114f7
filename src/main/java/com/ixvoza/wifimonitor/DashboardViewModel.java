/*
 * Acts as the presenter between the dashboard view and the router connector. The connector calls
 * back into this object with router snapshots, and each snapshot is rendered into the view. The
 * connector also reports connection loss, missing Wi-Fi and SIM lock states, and each of these
 * sends the user back to the start screen. Most user actions are wrapped as Command objects and
 * passed to the admin warden together with the current router device. Polling starts when the view
 * becomes visible and stops when it is hidden. currentRouterDevice is the state shared by
 * rendering, menus and commands.
 */
package com.ixvoza.wifimonitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.Date;

public class DashboardViewModel implements IDashboardViewModel, RouterConnector.IObserver, SmsInboxDialog.IObserver {
    private boolean routerNameUpdated = false;
    /**
     * Set when launched from an SMS notification and cleared once the SMS dialog has been shown,
     * so that dialog appears at most once per launch.
     */
    private boolean viewLaunchedFromSmsNotification = false;
    private boolean viewVisible = false;
    private SmsWrapper launchedSms;
    /**
     * Latest router snapshot, or null until createdWithRouterDevice or the first dataUpdated call
     * arrives; menus, commands and launched activities all read it.
     */
    private RouterDevice currentRouterDevice;
    private IDashboardView view;
    private RouterConnector routerConnector;
    private AdminWarden adminWarden;
    /**
     * Filled from the connector in userClickedSmsReceivedPanel and read by the local unread-SMS
     * command when its callbacks arrive later.
     */
    private RouterDevice router;
    private SmsWrapper lastSMS;
    Dialog connectingDialog;

    public DashboardViewModel(IDashboardView view) {
        super();
        this.view = view;
        // The connector gets this object as its observer, so dataUpdated, connectionLost and the
        // SIM callbacks arrive here.
        routerConnector = AppFactory.instance().createRouterConnector(this);
        adminWarden = AppFactory.instance().createAdminWarden();
    }

    @Override
    public void launchedBySmsNotification(SmsWrapper sms) {
        viewLaunchedFromSmsNotification = true;
        launchedSms = sms;
        // The dialog only opens if the view is already visible; otherwise viewBecomingVisible
        // shows it later.
        handleLaunchFromSmsNotification();
    }


    @Override
    public void dataUpdated(RouterDevice router) {
        // Stored before rendering, so actions the user takes afterwards work on this snapshot.
        currentRouterDevice = router;
        updateDataUsage(router);
        updateBatteryState(router);

        String networkName = "";
        boolean roaming = false;

        // Name and roaming are read only when a network name exists; otherwise the view gets an
        // empty name and roaming false.
        if (router.networkName() != null){
            networkName = router.networkName();
            roaming = router.roaming();
        }

        view.setNetworkInfo(getSignalStrengthDrawable(router.signalStrength()), networkName, roaming,
                router.bearer(), router.connectionState());

        view.setConnectedDevices(String.format("%d", router.connectedDevices()));
        view.setSmsReceived(String.format("%d", router.smsReceived()));
        view.setTimeConnected(new ElapsedSeconds(router.connectedSeconds()).to_s());

        // For these SIMs the usage pod is hidden, even though updateDataUsage has already filled
        // it above.
        if (router.isVodafoneGermanySim()){
            view.hideUsagePod();
        }

        setupTopupButtonVisibility(router);
        view.updateConnectionState(router.connectionState());
        view.showShareWpaOption();
    }

    private void setupTopupButtonVisibility(final RouterDevice router) {
        // The top-up button shows only when the device reports SIM type support and the type
        // equals "Prepaid" exactly, with case-sensitive matching.
        if (router.supportsSimType() && router.simType().equals("Prepaid")) {
            view.setButtonTopupVisible(true);
        } else {
            view.setButtonTopupVisible(false);
        }
    }

    private void updateBatteryState(RouterDevice router) {
        // While charging, only the percentage text is shown and the method returns before the
        // level icon is set. With no battery, only setNoBattery runs. Otherwise setBattery runs
        // and the code falls through to the level icon, as it does for devices without
        // charge-state support.
        if (router.supportsBatteryChargeState()) {
            if (router.batteryChargeState() == RouterDevice.BatteryChargeState.charging) {
                view.setBatteryCharging(String.format("%d%%", router.batteryLevel()));
                return;
            } else if (router.batteryChargeState() == RouterDevice.BatteryChargeState.nobattery) {
                view.setNoBattery();
                return;
            } else {
                view.setBattery();
            }
        }
        view.setBatteryLevel(getBatteryLevelDrawable(router.batteryLevel()), String.format("%d%%", router.batteryLevel()));
    }

    private void updateDataUsage(RouterDevice router) {
        // Picks one of three sources. With separate roaming usage, both home and roaming totals
        // are shown, each with its own reset date. With reset support, only the home total and its
        // reset date are shown. Otherwise the plain total and its date are shown.
        if (router.supportsIndependentRoamingUsage()) {
            DataUsage homeUsage = new DataUsage(router.homeDataUsage());
            String date = formatUsageDate(router.homeUsageResetDate());
            view.setHomeUsage(homeUsage.volume(), homeUsage.units(), date);

            DataUsage roamingUsage = new DataUsage(router.roamingDataUsage());
            String roamingDate = formatUsageDate(router.roamingUsageResetDate());
            view.setRoamingUsage(roamingUsage.volume(), roamingUsage.units(), roamingDate);
        } else if (router.supportsResetUsage()) {
            DataUsage homeUsage = new DataUsage(router.homeDataUsage());
            String date = formatUsageDate(router.homeUsageResetDate());
            view.setHomeUsage(homeUsage.volume(), homeUsage.units(), date);
        }
        else {
            DataUsage homeUsage = new DataUsage(router.dataUsage());
            String date = formatUsageDate(router.date());
            view.setHomeUsage(homeUsage.volume(), homeUsage.units(), date);
        }
    }

    /**
     * Formats with the current context's locale date format. Any exception, such as a null date,
     * leaves the text empty.
     */
    private String formatUsageDate(Date date){
        String textDate = "";
        try {
            textDate = DateFormat.getDateFormat(AppFactory.instance().getCurrentContext()).format(date);
        }
        catch (Exception e){}

        return textDate;
    }

    /**
     * Buckets in steps of 20. Exactly 0 gives the empty icon, 1..20 one bar, and above 80 five
     * bars; for example, 45 falls in the 41..60 bucket, so android_signal_3_5. Negative values
     * land in the 20-or-less bucket.
     */
    private int getSignalStrengthDrawable(int signalstrength) {
        if (signalstrength == 0) {
            return R.drawable.android_signal_0_5;
        } else if (signalstrength <= 20) {
            return R.drawable.android_signal_1_5;
        } else if (signalstrength <= 40) {
            return R.drawable.android_signal_2_5;
        } else if (signalstrength <= 60) {
            return R.drawable.android_signal_3_5;
        } else if (signalstrength <= 80) {
            return R.drawable.android_signal_4_5;
        } else {
            return R.drawable.android_signal_5_5;
        }
    }

    /**
     * The thresholds sit midway between icon steps: below 38 gives 25, below 63 gives 50, below 88
     * gives 75, and the rest give 100. For example, 62 gives battery_50.
     */
    private int getBatteryLevelDrawable(int batteryLevel) {
        if (batteryLevel < 38) {
            return R.drawable.battery_25;
        } else if (batteryLevel < 63) {
            return R.drawable.battery_50;
        } else if (batteryLevel < 88) {
            return R.drawable.battery_75;
        } else {
            return R.drawable.battery_100;
        }
    }

    @Override
    public void userRequestedWebApplicationView() {
        adminWarden.userRequestedAdminFeature(currentRouterDevice, new InvokeWebActivityCommand());
    }

    @Override
    public void viewBecomingHidden() {
        Log.d("DashboardViewModel", String.format("viewBecomingHidden"));
        viewVisible = false;
        // Polling stops while hidden and restarts in viewBecomingVisible.
        routerConnector.stopPolling();
        adminWarden.viewBecomingHidden();
    }

    @Override
    public void viewBecomingVisible() {
        Log.d("DashboardViewModel", String.format("viewBecomingVisible"));
        viewVisible = true;
        routerNameUpdated = false;

        // Once a device is known, polling resumes against it; otherwise the connector starts
        // without one.
        if (currentRouterDevice != null) {
            routerConnector.startPolling(currentRouterDevice);
        } else {
            routerConnector.startPolling();
        }

        // Shows any SMS left pending from a notification launch that arrived before the view was
        // visible.
        handleLaunchFromSmsNotification();
        Intent intent = new Intent("com.ixvoza.wifimonitor.SIGNAL_SERVICE");
        AppFactory.instance().getCurrentContext().sendBroadcast(intent);
    }

    private void handleLaunchFromSmsNotification() {
        if (viewLaunchedFromSmsNotification && viewVisible) {
            viewLaunchedFromSmsNotification = false;
            viewNewSms(launchedSms);
        }
    }

    @Override
    public void smsReceived(SmsWrapper sms) {
        viewNewSms(sms);
    }

    private void viewNewSms(SmsWrapper sms) {
        // A new dialog is created on every call with this object as its observer. A null SMS opens
        // it without details.
        SmsInboxDialog dlg = AppFactory.instance().createSmsInboxDialog(this);

        if (sms != null){
            dlg.setDetails(sms);
        }

        dlg.show();
    }

    @Override
    public void connectionLost() {
        Log.d("DashboardViewModel", String.format("connectionLost"));
        returnToStartActivity();
    }

    @Override
    public void userRequestedSettingsView() {
        startActivity(SettingsActivity.class);
    }

    @Override
    public void userRequestedAboutView() {
        startActivity(AboutActivity.class);
    }

    private void startActivity(Class<? extends Activity> activity) {
        Bundle bundle = new Bundle();
        // Every activity started here receives the current device as a parcelable under the key
        // "Parcel".
        bundle.putParcelable("Parcel", AppFactory.instance().createRouterDeviceParcelWrapper(currentRouterDevice));
        view.startActivity(activity, bundle);
    }

    @Override
    public void noWifiConnection() {
        Log.d("DashboardViewModel", String.format("noWifiConnection"));
        returnToStartActivity();
    }

    @Override
    public void createdWithRouterDevice(RouterDevice device) {
        currentRouterDevice = device;
        dataUpdated(currentRouterDevice);
    }

    private void returnToStartActivity() {
        // Opens the start screen with an empty bundle, then asks the view to finish the dashboard.
        view.startActivity(StartActivity.class, new Bundle());
        view.finishActivity();
    }

    @Override
    public void simPinLocked(RouterDevice r) {
        // All three SIM lock states take the same path as a lost connection.
        returnToStartActivity();
    }

    @Override
    public void simPinInvalid(RouterDevice r) {
        returnToStartActivity();
    }

    @Override
    public void simPukLocked(RouterDevice r) {
        returnToStartActivity();
    }

    @Override
    public void userRequestedShareWifiKeyViaApp() {
        Command action = new InvokeShareWifiKeyViaAppCommand(view, currentRouterDevice);
        adminWarden.userRequestedAdminFeature(currentRouterDevice, action);
    }

    @Override
    public void userRequestedManualConnect() {
        Command action = new InvokeManualConnectionCommand(view, currentRouterDevice);
        adminWarden.userRequestedAdminFeature(currentRouterDevice, action);
    }

    @Override
    public void userClickedConnectedDevices() {
        String message;
        // The plural text is used only for more than one device; 0 and 1 both use the singular
        // text.
        if (currentRouterDevice.connectedDevices() > 1){
            message = String.format(AppFactory.instance().createTextResourcer().getString(R.string.connected_devices_info), currentRouterDevice.connectedDevices());
        }
        else {
            message = String.format(AppFactory.instance().createTextResourcer().getString(R.string.connected_device_info), currentRouterDevice.connectedDevices());
        }

        AppFactory.instance().createInfoDialog(R.string.connected_devices, message).show();
    }

    @Override
    public void userClickedSmsReceivedPanel() {
        // The device comes from the connector rather than from currentRouterDevice, and is kept in
        // a field for the local command.
        router = routerConnector.getCurrentDevice();

        // Routers without unread-SMS requests skip the admin flow and open the dialog with no
        // details.
        if (!router.supportsUnreadSmsRequest()) {
            viewNewSms(null);
            return;
        }

        // Checks for unread SMS on the router, logging in as admin if available
        class InvokeCheckUnreadSMSCommand implements Command, UnreadSmsRequest.Observer {
            @Override
            public void execute() {
                // The request reports back through success, error or nounreadsms on this same
                // object.
                AppFactory.instance().createUnreadSmsRequest(this, router.getLanDomain());
            }

            @Override
            public Command.Privilege requiredPrivilege() {
                return Command.Privilege.ADMIN_OPTIONAL;
            }

            @Override
            public void success(SmsWrapper sms) {
                viewNewSms(sms);
                logout();
            }

            @Override
            public void error(int errorcode) {
                // The error path shows an empty dialog and, unlike the other two outcomes, sends
                // no logout request.
                viewNewSms(null);
            }

            @Override
            public void nounreadsms() {
                viewNewSms(null);
                logout();
            }

            void logout() {
                AppFactory.instance().createAdminLogoutRequest(router.getLanDomain());
            }
        }

        // The warden receives the command with its ADMIN_OPTIONAL privilege and decides when
        // execute runs.
        adminWarden.userRequestedAdminFeature(router, new InvokeCheckUnreadSMSCommand());
    }

    @Override
    public void userClickedTimeConnectedPanel() {
        TextResourcer textResourcer = AppFactory.instance().createTextResourcer();

        // The connection-state text is a template filled with the app name.
        String message = String.format(textResourcer.getString(R.string.connection_state_info), textResourcer.getString(R.string.app_name));

        AppFactory.instance().createInfoDialog(R.string.connection_state, message).show();
    }


    @Override
    public void userPressedViewInbox() {
        Command action = new ViewSmsInboxCommand();
        adminWarden.userRequestedAdminFeature(currentRouterDevice, action);
    }

    @Override
    public void userRequestedShareWifiKeyViaRouterSms() {
        Command action = new InvokeShareWifiKeyViaSmsCommand(view, currentRouterDevice);
        adminWarden.userRequestedAdminFeature(currentRouterDevice, action);
    }

    @Override
    public void userClickedTopup() {
        Command action = new InvokeTopupCommand();
        adminWarden.userRequestedAdminFeature(currentRouterDevice, action);
    }


    @Override
    public boolean showShareWifiKeyMenu() {
        // Returns false until a device snapshot exists.
        if (currentRouterDevice != null) {
            return currentRouterDevice.supportsProtectedInfo();
        } else {
            return false;
        }
    }

    @Override
    public void userRequestedShareAppViaApp() {
        TextResourcer textResourcer = AppFactory.instance().createTextResourcer();
        // The title takes the full app name; the content takes the full app name and the store URL
        // resource, in that order.
        String title = String.format(textResourcer.getString(R.string.share_app_dialog_title), textResourcer.getString(R.string.full_app_name));
        String content = String.format(textResourcer.getString(R.string.share_app_content), textResourcer.getString(R.string.full_app_name), textResourcer.getString(R.string.google_play_app_url));
        view.createSendIntent(content, title);
    }

    @Override
    public void userRequestedShareAppViaRouterSms() {
        Command action = new InvokeShareAppViaSmsCommand(view, currentRouterDevice);
        adminWarden.userRequestedAdminFeature(currentRouterDevice, action);
    }

    @Override
    public void userRequestedShareWifiKeyViaQRCode() {
        Command action = new InvokeShareWifiKeyViaQRCodeCommand(view, currentRouterDevice);
        adminWarden.userRequestedAdminFeature(currentRouterDevice, action);
    }

    @Override
    public boolean showShareWifiKeyViaQRMenu() {
        return currentRouterDevice.supportsWifiSecurityDetails();
    }

    /**
     * Opens the web view with only the device parcel and no "Url" entry; admin login is optional.
     */
    public class InvokeWebActivityCommand implements Command {
        @Override
        public void execute() {
            startActivity(WebViewActivity.class);
        }

        @Override
        public Command.Privilege requiredPrivilege() {
            return Privilege.ADMIN_OPTIONAL;
        }
    }



    /**
     * Requires admin and opens the web view on the SMS inbox start page, passed under "Url".
     */
    public class ViewSmsInboxCommand implements Command {

        @Override
        public Command.Privilege requiredPrivilege() {
            return Privilege.ADMIN_ONLY;
        }

        @Override
        public void execute() {
            Bundle bundle = new Bundle();
            bundle.putParcelable("Parcel", AppFactory.instance().createRouterDeviceParcelWrapper(currentRouterDevice));
            bundle.putString("Url", "/home.htm?startPage=sms-inbox");
            view.startActivity(WebViewActivity.class, bundle);
        }
    }

    /**
     * Requires admin and opens the web view on the account start page.
     */
    public class InvokeTopupCommand implements Command {

        @Override
        public Command.Privilege requiredPrivilege() {
            return Privilege.ADMIN_ONLY;
        }

        @Override
        public void execute() {
            Bundle bundle = new Bundle();
            bundle.putParcelable("Parcel", AppFactory.instance().createRouterDeviceParcelWrapper(currentRouterDevice));
            bundle.putString("Url", "/home.htm?startPage=account");
            view.startActivity(WebViewActivity.class, bundle);
        }
    }
}
