/*
 * Builds WifiConfiguration entries for WPA, WEP and open networks and registers them with the
 * platform WifiManager. Each provision method fills the shared settings through applyCommonConfig
 * and adds its own security fields. addNetwork then deletes any stored entry with the same SSID
 * before adding the new one and returns its network id, which the caller passes to reconnect to
 * switch over.
 */
package com.ixvoza.wifimonitor;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiManagerWrapper {
    private WifiManager _wifiManager;

    public WifiManagerWrapper(Context context) {
        _wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public int provisionWPANetwork(String SSID, String password, boolean hiddenSSID) {
        WifiConfiguration conf = new WifiConfiguration();
        applyCommonConfig(conf, SSID, hiddenSSID);

        // WPA2
        conf.preSharedKey = "\"" + password + "\"";
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        return addNetwork(conf);
    }

    public int provisionWEPNetwork(String SSID, String password, boolean hiddenSSID) {
        WifiConfiguration conf = new WifiConfiguration();
        applyCommonConfig(conf, SSID, hiddenSSID);

        // Need to enable shared authentication
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        // The key sits in slot 0, and wepTxKeyIndex points at that same slot.
        conf.wepKeys[0] = "\"" + password + "\"";
        conf.wepTxKeyIndex = 0;
        return addNetwork(conf);
    }

    public int provisionNoPasswordNetwork(String SSID, boolean hiddenSSID) {
        WifiConfiguration conf = new WifiConfiguration();
        applyCommonConfig(conf, SSID, hiddenSSID);

        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        conf.allowedAuthAlgorithms.clear();
        return addNetwork(conf);
    }

    private int addNetwork(WifiConfiguration conf) {
        // conf.SSID was already quoted by applyCommonConfig, so it is compared with stored entries
        // in that quoted form; the platform addNetwork then returns the new id, or -1 on failure.
        removeNetworkIfAlreadyConfigured(conf.SSID);
        return _wifiManager.addNetwork(conf);
    }

    /**
     * If this SSID has already been configured we need to remove the old one. It is important
     * that we only remove the one with that SSID, and not all old configurations.
     */
    private void removeNetworkIfAlreadyConfigured(String SSID) {
        List<WifiConfiguration> configuredNetworks =  _wifiManager.getConfiguredNetworks();
        // A null list is treated as no stored networks; every entry with a matching SSID is
        // removed and all others are kept.
        if (configuredNetworks != null) {
            for (WifiConfiguration network : configuredNetworks) {
                if (network.SSID != null && network.SSID.equals(SSID)) {
                    _wifiManager.removeNetwork(network.networkId);
                }
            }
        }
    }

    private void applyCommonConfig(WifiConfiguration conf, String SSID, boolean hiddenSSID) {
        // An SSID Home is stored as "Home" with the quotes, the form WifiConfiguration uses for
        // plain-text SSIDs.
        conf.SSID = "\"" + SSID + "\"";
        conf.status = WifiConfiguration.Status.ENABLED;
        conf.hiddenSSID = hiddenSSID;

        // These bits are set for every security type; the WPA and open paths add TKIP and CCMP
        // group ciphers on top.
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
    }

    public void reconnect(int networkId) {
        // The configuration is saved and the current link dropped, then the new network is enabled
        // with others disabled and a reconnect is requested.
        _wifiManager.saveConfiguration();
        _wifiManager.disconnect();
        _wifiManager.enableNetwork(networkId, true);
        _wifiManager.reconnect();
    }

}
