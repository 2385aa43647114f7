/*
 * Admin-only command that asks the router to connect. execute starts a ManualConnectRequest with
 * this command as its observer; either outcome ends with an admin logout, and an error first shows
 * a dialog carrying the router's code.
 */
package com.ixvoza.wifimonitor;

public class InvokeManualConnectionCommand implements Command, ManualConnectRequest.Observer {
    private RouterDevice router;
    private IDashboardView view;

    public InvokeManualConnectionCommand(IDashboardView view, RouterDevice router) {
        this.router = router;
        this.view = view;
    }

    @Override
    public void execute() {
        AppFactory.instance().createManualConnectRequest(this, router.getLanDomain());
    }

    @Override
    public Privilege requiredPrivilege() {
        return Privilege.ADMIN_ONLY;
    }

    @Override
    public void error(int errorCode) {
        // The dialog is shown first, then the admin session is closed.
        view.showErrorDialog(R.string.connect_error, errorCode);
        logout();
    }

    @Override
    public void success() {
        logout();
    }

    private void logout() {
        AppFactory.instance().createAdminLogoutRequest(router.getLanDomain());
    }
}
