package com.ixvoza.wifimonitor;

/**
 * Builds the address of a page of the router's web UI; a null path gives its home page.
 */
public class WebUIUrlFormatter {
    public static String format(RouterDevice routerDevice, String path) {
        if (path == null) {
            path = "/home.htm";
        }
        return "http://" + routerDevice.getLanDomain() + path;
    }
}
