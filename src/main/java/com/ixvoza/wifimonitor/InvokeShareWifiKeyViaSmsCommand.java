/*
 * Admin-only command that fetches the WPA password, then opens the router's SMS compose page in
 * WebViewActivity with a message holding the app name and password. An error shows a dialog and
 * logs the admin session out.
 */
package com.ixvoza.wifimonitor;

import android.os.Bundle;

import java.net.URLEncoder;

public class InvokeShareWifiKeyViaSmsCommand implements Command, ProtectedInfoRequest.Observer {
    private RouterDevice router;
    private IDashboardView view;

    public InvokeShareWifiKeyViaSmsCommand(IDashboardView view, RouterDevice router) {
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
        // The parcel gives WebViewActivity the same router, and Url holds the page path with its
        // query string.
        bundle.putParcelable("Parcel", AppFactory.instance().createRouterDeviceParcelWrapper(router));
        bundle.putString("Url", encodedUrl(data));
        view.startActivity(WebViewActivity.class, bundle);
    }

    @Override
    public void error(int errorCode) {
        view.showErrorDialog(R.string.connect_error, errorCode);
        AppFactory.instance().createAdminLogoutRequest(router.getLanDomain());
    }

    /**
     * share_wpa_phrase takes the app name first and the password second; the message is
     * URL-encoded, so characters such as & or spaces in the password do not break the query
     * string.
     */
    public String encodedUrl(String password) {
        TextResourcer resourcer = AppFactory.instance().createTextResourcer();
        return "/home.htm?startPage=sms-write2&message=" + URLEncoder.encode(String.format( resourcer.getString(R.string.share_wpa_phrase)
            , resourcer.getString(R.string.app_name), password));
    }
}
