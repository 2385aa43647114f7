/*
 * Admin-only command that fetches the WPA password through a protected info request keyed by the
 * router's LAN domain and IMEI, then hands it to the view for sharing. Both success and error end
 * with an admin logout, and an error first shows a dialog.
 */
package com.ixvoza.wifimonitor;

public class InvokeShareWifiKeyViaAppCommand implements Command, ProtectedInfoRequest.Observer {
    private RouterDevice router;
    private IDashboardView view;

    public InvokeShareWifiKeyViaAppCommand(IDashboardView view, RouterDevice router) {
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
        view.shareWpaPassword(data);
        adminLogout();
    }

    @Override
    public void error(int errorCode) {
        view.showErrorDialog(R.string.wpa_share_error, errorCode);
        adminLogout();
    }

    private void adminLogout() {
        AppFactory.instance().createAdminLogoutRequest(router.getLanDomain());
    }
}
