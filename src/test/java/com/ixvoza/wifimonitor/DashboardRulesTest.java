/*
 * Checks the dashboard's rules without drawing a screen: byte counts to volume and unit, seconds
 * to clock text, feed validity and reset dates, and what DashboardViewModel tells its view about
 * signal, battery and SIM type. The view-model cases go through update. It builds a version 2 feed
 * from XML fragments, wraps it in a RouterDevice and records the arguments of each view call by
 * method name in calls. networkIcon and the assertions then read that map. AppFactory is reset and
 * given the Robolectric application before each update, so its objects are rebuilt for every case.
 */
package com.ixvoza.wifimonitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/** The rules beneath the dashboard: units, elapsed time, icon bands, top-up and feed parsing. */
@RunWith(RobolectricTestRunner.class)
public class DashboardRulesTest {
    /**
     * Holds the argument array of each IDashboardView method, keyed by method name. A repeated
     * call overwrites the earlier entry, and update clears the map, so a missing key means that
     * method was not called during the last update.
     */
    private final Map<String, Object[]> calls = new HashMap<>();

    @Test
    public void dataUsagePicksItsUnitJustBelowEachThreshold() {
        // Units switch at 1000 of the smaller unit, but the value is divided by 1024. For example,
        // 1000 MiB gives 1000/1024 = 0.9766, shown as 0.98 GB, and 1023979 MiB is 999.979 GB,
        // shown as 999.98 GB, the last value before TB.
        assertEquals("999.00 MB", usage(999L * 1048576));
        assertEquals("0.98 GB", usage(1000L * 1048576));
        assertEquals("999.98 GB", usage(1023979L * 1048576));
        assertEquals("0.98 TB", usage(1000L * 1024 * 1048576));
    }

    @Test
    public void elapsedSecondsShowHoursOnlyFromOneHour() {
        // Below one hour only minutes and seconds show. 3725 s is 1 h 2 min 5 s, and 216000 s is
        // 60 h, so hours do not roll over at 24.
        assertEquals("59:59", new ElapsedSeconds(3599).to_s());
        assertEquals("01:02:05", new ElapsedSeconds(3725).to_s());
        assertEquals("60:00:00", new ElapsedSeconds(216000).to_s());
    }

    @Test
    public void signalIconBands() {
        // 20 is the top of the second band and 21 the start of the third, which pins the edge
        // between them.
        assertEquals(R.drawable.android_signal_0_5, networkIcon("<SignalStrength>0</SignalStrength>"));
        assertEquals(R.drawable.android_signal_1_5, networkIcon("<SignalStrength>20</SignalStrength>"));
        assertEquals(R.drawable.android_signal_2_5, networkIcon("<SignalStrength>21</SignalStrength>"));
        assertEquals(R.drawable.android_signal_5_5, networkIcon("<SignalStrength>81</SignalStrength>"));
    }

    @Test
    public void batteryIconBandsAndChargeStates() {
        // 37 is the highest level still drawn as battery_25 and 38 the lowest drawn as battery_50;
        // the text carries the raw percentage.
        update("<Battery>37</Battery><BatteryChargeState>discharging</BatteryChargeState>");
        assertArrayEquals(new Object[] {R.drawable.battery_25, "37%"}, calls.get("setBatteryLevel"));
        update("<Battery>38</Battery><BatteryChargeState>discharging</BatteryChargeState>");
        assertEquals(R.drawable.battery_50, calls.get("setBatteryLevel")[0]);
        update("<Battery>88</Battery><BatteryChargeState>discharging</BatteryChargeState>");
        assertEquals(R.drawable.battery_100, calls.get("setBatteryLevel")[0]);
        // While charging, only setBatteryCharging is called, with the text alone, and no level
        // icon is set.
        update("<Battery>50</Battery><BatteryChargeState>charging</BatteryChargeState>");
        assertArrayEquals(new Object[] {"50%"}, calls.get("setBatteryCharging"));
        assertFalse(calls.containsKey("setBatteryLevel"));
        // With no charge state in the feed, the view is told there is no battery.
        update("<Battery>50</Battery>");
        assertTrue(calls.containsKey("setNoBattery"));
    }

    @Test
    public void topUpOnlyForPrepaidSims() {
        // The feed's fixed Postpaid element comes after these fields, so this SimType is the first
        // of two. The match on Prepaid is case-sensitive, which is why lowercase gives false.
        update("<SimType>Prepaid</SimType>");
        assertArrayEquals(new Object[] {true}, calls.get("setButtonTopupVisible"));
        update("<SimType>prepaid</SimType>");
        assertArrayEquals(new Object[] {false}, calls.get("setButtonTopupVisible"));
    }

    @Test
    public void feedsNewerThanVersionTwoWithoutALanDomainOrNotFromARouterAreRejected() {
        // A version above 2, a feed without LANDomain and a page that is not a feed each fail
        // validData; only the plain version 2 feed passes.
        assertFalse(new RouterDevice(feed("3.0", "")).validData());
        assertFalse(new RouterDevice(feed("2.0", "").replace("<LANDomain>127.0.0.1</LANDomain>", "")).validData());
        assertFalse(new RouterDevice("<html><body>router</body></html>").validData());
        assertTrue(new RouterDevice(feed("2.0", "")).validData());
    }

    @Test
    public void versionOneFeedHasNoResetDates() {
        // Version 1.0 feeds give null for both the home and roaming reset dates.
        assertNull(new RouterDevice(feed("1.0", "")).homeUsageResetDate());
        assertNull(new RouterDevice(feed("1.0", "")).roamingUsageResetDate());
    }

    private static String usage(long bytes) {
        DataUsage usage = new DataUsage(bytes);
        return usage.volume() + " " + usage.units();
    }

    private int networkIcon(String fields) {
        update(fields);
        return (Integer) calls.get("setNetworkInfo")[0];
    }

    /** Hands a version 2 feed to the view model and records what it tells the view. */
    private void update(String fields) {
        // Dropping the singleton and then giving AppFactory the application context keeps each
        // update from reusing objects built for an earlier one.
        AppFactory.setInstance(null);
        AppFactory.instance().setCurrentContext(RuntimeEnvironment.getApplication());
        calls.clear();
        // A dynamic proxy implements the view: every interface call is recorded under its method
        // name and returns null.
        IDashboardView view = (IDashboardView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IDashboardView.class}, (proxy, method, args) -> {
                    calls.put(method.getName(), args);
                    return null;
                });
        new DashboardViewModel(view).dataUpdated(new RouterDevice(feed("2.0", fields)));
    }

    /**
     * The versioned root element holds IMEI, LANDomain and a connected state, then the given
     * fields, then a Postpaid SimType.
     */
    private static String feed(String version, String fields) {
        return "<MobileWi-Fi_feed version=\"" + version + "\"><MonitorData><IMEI>1</IMEI><LANDomain>127.0.0.1</LANDomain><ConnectionState>connected</ConnectionState>"
                + fields + "<SimType>Postpaid</SimType></MonitorData></MobileWi-Fi_feed>";
    }
}
