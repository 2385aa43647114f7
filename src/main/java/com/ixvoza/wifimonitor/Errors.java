/*
 * Integer result codes shared with router responses; 0 means success.
 */
package com.ixvoza.wifimonitor;

public class Errors {
    public static final int ROUTER_SUCCESS = 0;
    public static final int VALID_PASSWORD_OTHER_USER_LOGGED_IN = 3;
    public static final int ERROR_DECRYPTING_DATA = 50;
    public static final int ERROR_INVALID_XML = 51;
    public static final int ERROR_FEED_RESPONSE = 52;
}
