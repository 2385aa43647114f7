/*
 * Parses one XML status feed from a mobile Wi-Fi router into a snapshot of readings such as
 * signal, battery, data usage and Wi-Fi details, and keeps a few per-device values in a settings
 * store keyed by the IMEI. Both constructors keep the raw XML and call parseXml, which checks the
 * feed's root elements and version before filling fields; validData turns true only once every
 * field read finishes without an exception. The version read during that check picks which extra
 * fields are parsed and drives the supports* queries. Setters let callers overwrite parsed values,
 * and the settings calls go through the AppFactory's settings store and RouterSettings objects.
 */
package com.ixvoza.wifimonitor;

import java.util.Date;

import javax.xml.parsers.FactoryConfigurationError;

public class RouterDevice {

    public enum BatteryChargeState { charging, discharging, nobattery }

    /**
     * Int readings default to 0 when their element is missing; feedVersion is set as a side effect
     * of the version check and stays 0 if that check never assigns it.
     */
    private int signalStrength, batteryLevel, connectedSeconds, connectedDevices, smsReceived, feedVersion, simPinAttemptsRemaining;
    private long	dataUsage, homeDataUsage;
    /**
     * Stays null for version 1 feeds; for version 2 it is -1 when the element is missing, which
     * supportsIndependentRoamingUsage treats as not supported.
     */
    private Long roamingDataUsage;
    private Long	homeUsageResetEpoch;
    /**
     * networkName starts as "" but parseFields replaces it with null when the NetworkName element
     * is absent.
     */
    private String bearer, connectionState, networkName = "", IMEI, SSID, firmware, lanDomain, simType, vendor, wifiEncryption;
    private Date date;
    private boolean roaming, validData = false, adminLoggedIn;
    private Long roamingUsageResetEpoch;
    private BatteryChargeState batteryChargeState;
    private AppFactory appFactory;
    private String sourceXml;
    /**
     * supportsWifiSecurityDetails stays false for version 1 feeds, and wifiHidden stays null
     * unless version 2 fields are parsed.
     */
    private Boolean supportsWifiSecurityDetails = false, wifiHidden;

    /**
     * Keeps the raw XML so xml() can hand it on, for example when parcelling, then parses it; the
     * factory is used later only by the settings-related methods.
     */
    public RouterDevice(AppFactory appFactory, String xml)
    {
        sourceXml = xml;
        this.appFactory = appFactory;
        parseXml(xml);
    }

    public RouterDevice(String xml)
    {
        sourceXml = xml;
        appFactory = AppFactory.instance();
        parseXml(xml);
    }

    public String getLanDomain()
    {
        return lanDomain;
    }

    public void setLanDomain(String lanDomain)
    {
        this.lanDomain = lanDomain;
    }

    /**
     * Persists the current lanDomain under this device's IMEI and the "landomain" key, the same
     * entry that RouterSettings.setLanDomain writes.
     */
    public void storeLanDomain()
    {
        SettingsStore settings = appFactory.createSettingsStore();
        settings.setSetting(IMEI, "landomain", lanDomain);
    }

    /**
     * Any exception during parsing, such as a missing or too-short version attribute, is swallowed
     * and leaves validData false; fields assigned before the failure keep their values.
     */
    private void parseXml(String xml) throws FactoryConfigurationError
    {
        try {
            XmlParser parser = new XmlParser(xml);
            if(validMonitorXml(parser))
            {
                parseFields(parser);
                validData = true;
            }
        }
        catch (Exception e) {
            // do nothing
        }
    }

    private boolean validMonitorXml(XmlParser parser)
    {
        // isARouterFeed runs first and && short-circuits, so the version attribute is read only
        // once both root elements exist.
        return isARouterFeed(parser) && compatibleFeedVersion(parser);
    }

    private boolean isARouterFeed(XmlParser parser)
    {
        return parser.hasElements("MobileWi-Fi_feed") &&
                parser.hasElements("MonitorData");
    }

    private boolean compatibleFeedVersion(XmlParser parser)
    {
        // Versions 0, 1 and 2 pass, while "3.0" gives 3 and is rejected. A version such as "0.9"
        // passes but matches neither branch in parseFields, so only the common fields are read.
        return parseFeedVersion(parser) <= 2;
    }

    /**
     * Reads the fields shared by all feed versions, stamps the reading with the current time, then
     * branches on feedVersion, which compatibleFeedVersion must already have set.
     */
    private void parseFields(XmlParser parser)
    {
        signalStrength = parser.getIntegerElementValueAndDefault("SignalStrength", 0);
        networkName = parser.getElementValueAndDefault("NetworkName", null);
        firmware = parser.getElementValueAndDefault("Firmware", null);
        IMEI = parser.getElementValueAndDefault("IMEI", null);
        SSID = parser.getElementValueAndDefault("SSID", null);
        roaming = parser.getBooleanElementValueAndDefault("Roaming", false);
        batteryLevel = parser.getIntegerElementValueAndDefault("Battery", 0);
        connectedSeconds = parser.getIntegerElementValueAndDefault("TimeConnected", 0);
        connectedDevices = parser.getIntegerElementValueAndDefault("ConnectedUsers", 0);
        connectionState = parser.getElementValueAndDefault("ConnectionState", "notconnected");
        bearer = parser.getElementValueAndDefault("Bearer", "");
        smsReceived = parser.getIntegerElementValueAndDefault("SMS", 0);
        vendor = parser.getElementValueAndDefault("Vendor", "Unknown");
        lanDomain = parser.getElementValue("LANDomain");
        simPinAttemptsRemaining = parser.getIntegerElementValueAndDefault("SIMPINAttemptsRemaining", 0);
        setDate(new Date());

        switch(feedVersion) {
            case 1:
                parseV1Fields(parser);
                break;

            case 2:
                parseV2Fields(parser);
                break;
        }
    }

    /**
     * Only dataUsage is read here; homeDataUsage stays 0 and both reset epochs stay null, so the
     * reset-date getters return null.
     */
    private void parseV1Fields(XmlParser parser)
    {
        dataUsage = parser.getLongElementValueAndDefault("DataUsage", 0L);
    }

    private void parseV2Fields(XmlParser parser)
    {
        homeDataUsage = parser.getLongElementValueAndDefault("HomeDataUsage", 0L);
        homeUsageResetEpoch = parser.getLongElementValueAndDefault("HomeUsageResetEpoch", 0L);
        roamingDataUsage = parser.getLongElementValueAndDefault("RoamingDataUsage", -1L);
        roamingUsageResetEpoch = parser.getLongElementValueAndDefault("RoamingUsageResetEpoch", 0L);
        simType = parser.getElementValueAndDefault("SimType", "");

        // Any value other than "charging" or "discharging", including an unexpected spelling, ends
        // up as nobattery.
        String batteryChargeStateString = parser.getElementValueAndDefault("BatteryChargeState", "nobattery");

        batteryChargeState = BatteryChargeState.nobattery;
        adminLoggedIn = parser.getBooleanElementValueAndDefault("AdminLoggedIn", false);

        if(batteryChargeStateString != null)
        {
            if(batteryChargeStateString.equals("charging"))
                batteryChargeState = BatteryChargeState.charging;
            else if(batteryChargeStateString.equals("discharging"))
                batteryChargeState = BatteryChargeState.discharging;
        }

        wifiEncryption = parser.getElementValueAndDefault("WifiEncryption", null);
        wifiHidden = parser.getBooleanElementValueAndDefault("WifiHidden", false);

        supportsWifiSecurityDetails = wifiEncryption != null; // basic check that this field has been set
    }

    /**
     * For example "2.0.1" is cut to "2.0", parsed as 2.0 and cast to 2, and "1.5" becomes 1. A
     * null or shorter attribute makes substring throw, which parseXml catches. The result is also
     * stored in feedVersion for parseFields and the supports* checks.
     */
    private Integer parseFeedVersion(XmlParser parser)
    {
        String feedVersionString = parser.getElementAttribute("MobileWi-Fi_feed", "version");
        // Only the leading X.Y part of the version is used
        feedVersionString = feedVersionString.substring(0, 3);
        feedVersion = (int)Float.parseFloat(feedVersionString);
        return feedVersion;
    }

    public int signalStrength(){ return signalStrength;}
    public String networkName(){return networkName;}
    public void setNetworkName(String networkName){
        this.networkName = networkName;
    }
    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }
    public String IMEI(){return IMEI;}
    public void setIMEI(String IMEI){this.IMEI = IMEI;}
    public String connectionState(){return connectionState;}
    public String SSID(){return SSID;}
    public void setSSID(String ssid){this.SSID = ssid;}

    public int batteryLevel() {
        return batteryLevel;
    }
    public void setBatteryLevel(int batteryLevel){ this.batteryLevel = batteryLevel;}

    public long dataUsage() {
        return dataUsage;
    }

    public void setDataUsage(long dataUsage){ this.dataUsage = dataUsage;}

    public int connectedSeconds(){
        return connectedSeconds;
    }

    /**
     * Returns "" rather than null when no bearer was parsed or set.
     */
    public String bearer() {
        if(bearer == null)
            return "";

        // on v3.6 firmware the "H" bearer is shown as 3G+
        if (bearer.equals("H") && firmware!=null && firmware.equals( "v3.6" ))
            return "3G+";
        else
            return bearer;
    }
	public void setBearer(String bearer){this.bearer = bearer;}
    public void setConnectedSeconds(int connectedSeconds) {
        this.connectedSeconds = connectedSeconds;
    }
    public int connectedDevices(){ return connectedDevices;}
    public void setConnectedDevices(int connectedDevices) {
        this.connectedDevices = connectedDevices;
    }
    public int smsReceived(){ return smsReceived;}
    public void setSmsReceived(int smsReceived){this.smsReceived = smsReceived;}

    public Date date() {
        return date;
    }
    public void setDate(Date date) {
        this.date = date;
    }

    public boolean roaming() {
        return roaming;
    }
    public void setRoaming(boolean roaming) { this.roaming = roaming; }

    public boolean validData() { return validData; }

    /**
     * The PIN is kept in the settings store under this device's IMEI, so it outlives this snapshot
     * and is shared by every snapshot with the same IMEI.
     */
    public void setSimPin(String pin) {
        SettingsStore settings = appFactory.createSettingsStore();
        settings.setSetting(IMEI, "simpin", pin);
    }

    /**
     * A missing entry comes back as an empty string, never null.
     */
    public String getSimPin() {
        SettingsStore settings = appFactory.createSettingsStore();
        String pin = settings.getSetting(IMEI, "simpin");

        if(pin==null)
            pin="";

        return pin;
    }

    public Integer getSimPinAttemptsRemaining()
    {
        return simPinAttemptsRemaining;
    }

    /**
     * Reads the flag that checkAndSetGermanSimFlag last stored for this IMEI; it reads false until
     * that method has stored "true".
     */
    public boolean isVodafoneGermanySim()
    {
        RouterSettings routerSettings = appFactory.createRouterSettings(this);
        return routerSettings.getGermanNetworkSimFlag();
    }

    public void checkNetworkSpecificSettings()
    {
        checkAndSetGermanSimFlag();
    }

    /**
     * The network name is lower-cased and trimmed before comparison, so letter case and
     * surrounding spaces do not matter. On a match the stored flag is cleared while roaming and
     * set otherwise; any other name leaves the stored flag untouched.
     */
    private void checkAndSetGermanSimFlag()
    {
        if(networkName!=null) {
            String formattedNetworkName = networkName.toLowerCase().trim();

            if(formattedNetworkName.equals("vodafone.de"))
            {
                RouterSettings routerSettings = appFactory.createRouterSettings(this);

                if(roaming)
                    routerSettings.clearGermanNetworkSimFlag();
                else
                    routerSettings.setGermanNetworkSimFlag();
            }
        }
    }

    public Long homeDataUsage() {
        return homeDataUsage;
    }

    public Date homeUsageResetDate()
    {
        return parseEpochDate(homeUsageResetEpoch);
    }

    /**
     * Feed epochs are in seconds and Date expects milliseconds, so 1,500,000,000 becomes
     * 1,500,000,000,000 ms. Null, zero or negative epochs, including the 0 default for a missing
     * element, give null.
     */
    private Date parseEpochDate(Long epoch)
    {
        if(epoch != null && epoch > 0)
        {
            try {
                return new Date(epoch * 1000);
            }
            catch(Exception ex)
            {
                // do nothing
            }
        }

        return null;
    }

    public Date roamingUsageResetDate()
    {
        return parseEpochDate(roamingUsageResetEpoch);
    }

    public Long roamingDataUsage() {
        return roamingDataUsage;
    }

    public BatteryChargeState batteryChargeState() {
        return batteryChargeState;
    }

    public String xml()
    {
        return sourceXml;
    }

    /**
     * Like the other supports* checks this depends only on feedVersion, so it is false for version
     * 1 feeds and for any snapshot whose version was never read.
     */
    public boolean supportsResetUsage()
    {
        return feedVersion >= 2;
    }

    public boolean supportsProtectedInfo()
    {
        return feedVersion >= 2;
    }

    public boolean supportsIndependentRoamingUsage()
    {
        // feedVersion is tested first so the null roamingDataUsage of a version 1 feed is never
        // unboxed for the -1 comparison.
        return feedVersion >= 2 && roamingDataUsage != -1;
    }

    public boolean supportsBatteryChargeState()
    {
        return feedVersion >= 2;
    }

    public Boolean adminLoggedIn()
    {
        return adminLoggedIn;
    }

    public Boolean supportsSimType()
    {
        return feedVersion >= 2;
    }

    public String simType()
    {
        return simType;
    }

    public boolean supportsUnreadSmsRequest() {
        return feedVersion >= 2;
    }

    public String getVendor() { return vendor; }

    public Boolean supportsWifiSecurityDetails()
    {
        return supportsWifiSecurityDetails;
    }

    public String wifiEncryption()
    {
        return wifiEncryption;
    }

    public Boolean wifiHidden()
    {
        return wifiHidden;
    }
}
