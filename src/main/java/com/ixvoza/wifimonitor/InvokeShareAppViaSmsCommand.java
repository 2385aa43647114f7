/*
 * Admin-only command that opens the router's own SMS-writing web page in WebViewActivity with a
 * message recommending the app already filled in. The router travels as a parcel and the page path
 * as Url.
 */
package com.ixvoza.wifimonitor;

import android.os.Bundle;

import java.net.URLEncoder;

public class InvokeShareAppViaSmsCommand implements Command {
    private RouterDevice router;
    private IDashboardView view;

    public InvokeShareAppViaSmsCommand(IDashboardView view, RouterDevice router) {
        this.router = router;
        this.view = view;
    }

    @Override
    public void execute() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Parcel", AppFactory.instance().createRouterDeviceParcelWrapper(router));
        bundle.putString("Url",encodedUrl());
        view.startActivity(WebViewActivity.class, bundle);
    }

    @Override
    public Privilege requiredPrivilege() {
        return Privilege.ADMIN_ONLY;
    }

    public String encodedUrl() {
        TextResourcer resourcer = AppFactory.instance().createTextResourcer();
        // share_app_content takes the full app name, then the store link; URLEncoder.encode turns
        // spaces into + and escapes & so the message fits in the query string.
        return "/home.htm?startPage=sms-write2&message=" + URLEncoder.encode(String.format(resourcer.getString(R.string.share_app_content),
            resourcer.getString(R.string.full_app_name), resourcer.getString(R.string.google_play_app_url)));
    }

}
