/*
 * Admin-only command that fetches the WPA password, then opens QRCodeWifiKeyActivity with the
 * SSID, encryption type, password and hidden flag. An error shows a dialog and logs the admin
 * session out.
 */
package com.ixvoza.wifimonitor;

import android.os.Bundle;

public class InvokeShareWifiKeyViaQRCodeCommand implements Command, ProtectedInfoRequest.Observer {
    private RouterDevice router;
    private IDashboardView view;

    public InvokeShareWifiKeyViaQRCodeCommand(IDashboardView view, RouterDevice router) {
        this.router = router;
        this.view = view;
    }

    @Override
    public void execute() {
        AppFactory.instance().createWpaPasswordProtectedInfoRequest(this, router.getLanDomain(), router.IMEI());
    }

    @Override
    public Privilege requiredPrivilege() {
        return Privilege.ADMIN_ONLY;
    }

    @Override
    public void success(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("SSID", router.SSID());
        // The encryption extra is always given as WPA.
        bundle.putString("Encryption", "WPA");
        bundle.putString("Password", data);
        // The hidden flag is passed along with the SSID and password.
        bundle.putBoolean("Hidden", router.wifiHidden());
        view.startActivity(QRCodeWifiKeyActivity.class, bundle);
    }

    @Override
    public void error(int errorCode) {
        view.showErrorDialog(R.string.connect_error, errorCode);
        AppFactory.instance().createAdminLogoutRequest(router.getLanDomain());
    }
}
