/*
 * Reads and writes per-router preferences such as nickname, admin password, LAN domain and a
 * German network SIM flag in a settings store from the AppFactory, using the router's IMEI as the
 * first key of each entry. The store is created once per RouterSettings, while the IMEI is read
 * from the RouterDevice on each call.
 */
package com.ixvoza.wifimonitor;

public class RouterSettings {

    private static final String GERMAN_SIM_FLAG_SETTING = "german_sim_flag";

    private RouterDevice routerDevice;

    private AppFactory appFactory;
    private SettingsStore settingsStore;

    public RouterSettings(RouterDevice routerDevice)
    {
        this.routerDevice = routerDevice;
        appFactory = AppFactory.instance();
        settingsStore = appFactory.createSettingsStore();
    }

    public RouterSettings(RouterDevice routerDevice, AppFactory appFactory)
    {
        this.routerDevice = routerDevice;
        this.appFactory = appFactory;
        settingsStore = appFactory.createSettingsStore();
    }

    /**
     * An empty or missing nickname falls back to the router's SSID, which may itself be null.
     */
    public String displayName()
    {
        String deviceName = nickname();

        if(deviceName == null || deviceName.equals(""))
            deviceName = routerDevice.SSID();

        return deviceName;
    }

    public void setNickname(String nickname)
    {
        settingsStore.setSetting(routerDevice.IMEI(), "nickname", nickname);
    }

    public String nickname()
    {
        return settingsStore.getSetting(routerDevice.IMEI(), "nickname");
    }

    /**
     * With no stored entry, getBytes is called on null and throws; that and any decode failure are
     * swallowed, so the result is "" rather than null.
     */
    public String adminPassword()
    {
        String encodedPassword = settingsStore.getSetting(routerDevice.IMEI(), "adminPassword");

        String password = "";

        try
        {
            password = new String(Base64.decodeBytes(encodedPassword.getBytes()));
        }
        catch(Exception ex)
        {
            // do nothing
        }

        return password;
    }

    public void setAdminPassword(String adminPassword)
    {
        // The password is stored base64 encoded.
        String encodedPassword = Base64.encodeBytes(adminPassword.getBytes());

        settingsStore.setSetting(routerDevice.IMEI(), "adminPassword", encodedPassword);
    }

    public void setLanDomain(String lanDomain)
    {
        settingsStore.setSetting(routerDevice.IMEI(), "landomain", lanDomain);
    }

    public void setGermanNetworkSimFlag()
    {
        settingsStore.setSetting(routerDevice.IMEI(), GERMAN_SIM_FLAG_SETTING, "true");
    }

    public void clearGermanNetworkSimFlag()
    {
        settingsStore.setSetting(routerDevice.IMEI(), GERMAN_SIM_FLAG_SETTING, "false");
    }

    /**
     * The flag is stored as the text "true" or "false"; a missing entry, or any other text, reads
     * as false.
     */
    public boolean getGermanNetworkSimFlag()
    {
        String flag = settingsStore.getSetting(routerDevice.IMEI(), GERMAN_SIM_FLAG_SETTING);

        if(flag==null)
            return false;
        else
        {
            return flag.equals("true");
        }
    }

    public void clearAllSettings()
    {
        settingsStore.clear();
    }
}
