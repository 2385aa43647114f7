/*
 * Turns the text of a scanned Wi-Fi QR code into a network on the device. handleScanResult checks
 * the text, pulls the S, T, P and H fields into WifiCredentials, picks open, WPA or WEP
 * provisioning from the T value, and on success reconnects to the new network id. The Observer
 * gets one of three callbacks per scan: invalid code, provisioning error, or provisioned.
 */
package com.ixvoza.wifimonitor;

import com.google.zxing.Result;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiProvisioner {

    public interface Observer {
        void notValidWifiQRCode();
        void errorProvisioningWifi();
        void wifiProvisioned();
    }

    private Observer _observer;
    private WifiManagerWrapper _wifiManager;

    public WifiProvisioner(Observer observer, WifiManagerWrapper wifiManager) {
        _observer = observer;
        _wifiManager = wifiManager;
    }

    public void handleScanResult(Result scanResult) {
        parseAndProvision(scanResult);
    }

    private void parseAndProvision(Result scanResult) {
        WifiCredentials credentials = parseQRString(scanResult.getText());
        if (credentials != null) {
            provisionNetwork(credentials);
        } else {
            _observer.notValidWifiQRCode();
        }
    }

    private WifiCredentials parseQRString(String QRString) {
        if (validWifiQRCode(QRString)) {
            WifiCredentials credentials = new WifiCredentials();
            // The leading .* is greedy, so each field takes the last occurrence of its key that is
            // followed by a ';'. WIFI:S:Home;T:WPA;P:abc123;; gives ssid Home, encryption WPA and
            // password abc123.
            credentials.ssid = extractFirstMatch(".*S:(.*?);.*", QRString);
            credentials.encryption = extractFirstMatch(".*T:(.*?);.*", QRString);
            credentials.password = extractFirstMatch(".*P:(.*?);.*", QRString);
            String h = extractFirstMatch(".*H:(.*?);.*", QRString);
            // Only the value true, in any case, marks the network hidden; a missing or different H
            // value leaves it false.
            if (h != null && h.equalsIgnoreCase("true")) {
                credentials.hidden = true;
            }
            return credentials;
        }
        return null;
    }

    private boolean validWifiQRCode(String QRString) {
        // matches needs the whole text to fit, so it must start with WIFI: in any case and end
        // with a ';' somewhere after an S: key.
        Pattern pattern = Pattern.compile("WIFI:.*?S:.*?;", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(QRString);
        return matcher.matches();
    }

    private String extractFirstMatch(String regex, String QRString) {
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(QRString);
        if (matcher.matches()) {
            return matcher.group(1);
        }
        return null;
    }

    private void provisionNetwork(WifiCredentials credentials) {
        int networkId = provisionAppropriateTypeOfNetwork(credentials);
        // -1 is the id the platform addNetwork returns when it fails.
        if (networkId == -1) {
            _observer.errorProvisioningWifi();
        } else {
            _wifiManager.reconnect(networkId);
            _observer.wifiProvisioned();
        }
    }

    private int provisionAppropriateTypeOfNetwork(WifiCredentials credentials) {
        // Open is chosen when T is missing or nopass, or when no P field was found; WPA and WPA2
        // take the WPA path, and any other T value, such as WEP, goes to the WEP path.
        if (credentials.encryption == null || credentials.encryption.equalsIgnoreCase("nopass") || credentials.password == null) {
            return _wifiManager.provisionNoPasswordNetwork(credentials.ssid, credentials.hidden);
        } else if (credentials.encryption.equalsIgnoreCase("WPA") || credentials.encryption.equalsIgnoreCase("WPA2")) {
            return _wifiManager.provisionWPANetwork(credentials.ssid, credentials.password, credentials.hidden);
        } else {
            return _wifiManager.provisionWEPNetwork(credentials.ssid, credentials.password, credentials.hidden);
        }
    }

    class WifiCredentials {
        public boolean hidden;
        public String password;
        public String encryption;
        public String ssid;
    }

}
