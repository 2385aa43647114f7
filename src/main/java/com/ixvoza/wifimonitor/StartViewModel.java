/*
 * Drives the start screen from RouterConnector callbacks. Polling runs only between
 * viewBecomingVisible and viewBecomingHidden. The first data update parcels the device and moves
 * on to the dashboard. Connection problems and SIM locks open factory-made dialogs, whose answers
 * come back as the user* calls. The device from the latest SIM lock callback is kept so that the
 * PIN dialog can ask how many attempts remain.
 */
package com.ixvoza.wifimonitor;

import android.os.Bundle;

/**
 * View model for the start screen: finds the router, unlocks its SIM through the PIN dialogs and
 * hands the device on to the dashboard.
 */
public class StartViewModel implements IStartViewModel, RouterConnector.IObserver, PinEntryDialog.IObserver,
        IncorrectPinDialog.IObserver, SimPukLockedDialog.IObserver {
    private IStartActivity view;
    private RouterConnector routerConnector;
    /**
     * Set by each SIM lock callback and null until one of them runs, so attemptsRemaining is only
     * usable after simPinLocked, simPinInvalid or simPukLocked.
     */
    private RouterDevice currentRouterDevice;

    public StartViewModel(IStartActivity view) {
        this.view = view;
        routerConnector = AppFactory.instance().createRouterConnector(this);
    }

    @Override
    public void viewBecomingVisible() {
        routerConnector.startPolling();
    }

    @Override
    public void viewBecomingHidden() {
        routerConnector.stopPolling();
    }

    @Override
    public void dataUpdated(RouterDevice device) {
        Bundle bundle = new Bundle();
        // The dashboard reads the device back from the key "Parcel", as AppHost.routerDevice does.
        bundle.putParcelable("Parcel", AppFactory.instance().createRouterDeviceParcelWrapper(device));
        view.startActivity(DashboardActivity.class, bundle);
        // Finishing after starting the dashboard keeps the start screen out of the back stack.
        view.finishActivity();
    }

    @Override
    public void noWifiConnection() {
        AppFactory.instance().createNoWifiDialog(this).show();
    }

    @Override
    public void connectionLost() {
        AppFactory.instance().createReconnectDialog(this).show();
    }

    @Override
    public void userRequestedReconnect(String lanDomain) {
        // Polls the given LAN domain instead of the one that startPolling() uses with no argument.
        routerConnector.startPolling(lanDomain);
    }

    @Override
    public void userRequestedQRScan() {
        view.startActivity(ScanQRCodeActivity.class, new Bundle());
    }

    @Override
    public void userDismissedDialog() {
        view.finishActivity();
    }

    @Override
    public void simPinLocked(RouterDevice device) {
        currentRouterDevice = device;
        AppFactory.instance().createPinEntryDialog(this).show();
    }

    @Override
    public void userEnteredPin(String pin, boolean userStorePin) {
        routerConnector.enterPin(pin, userStorePin);
    }

    @Override
    public int attemptsRemaining() {
        return currentRouterDevice.getSimPinAttemptsRemaining();
    }

    @Override
    public void simPinInvalid(RouterDevice device) {
        currentRouterDevice = device;
        AppFactory.instance().createIncorrectPinDialog(this).show();
    }

    @Override
    public void userClickedIncorrectPinOkay() {
        routerConnector.userAcknowledgesIncorrectPin();
    }

    @Override
    public void simPukLocked(RouterDevice device) {
        currentRouterDevice = device;
        AppFactory.instance().createSimPukLockedDialog(this).show();
    }

    @Override
    public void userClickedPukLockedOkay() {
        // A PUK-locked SIM ends the start screen without opening the dashboard.
        view.finishActivity();
    }
}
