/*
 * Drives the real DashboardActivity through the AppHost rule and reads the screen, changing the
 * router's values with host.router.set. Most cases open the dashboard with host.openDashboard,
 * change router state, and wait with host.idleUntil for a later poll to reach the views, because
 * updates arrive asynchronously. text and shows read a view's text or its drawable. The cases
 * cover the status panels, the charging timer's lifetime, a launch without extras, top-up
 * visibility, losing the router, connection-state layouts, the usage pager and the info dialogs.
 */
package com.ixvoza.wifimonitor;

import static com.ixvoza.wifimonitor.AppHost.shows;
import static com.ixvoza.wifimonitor.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/** Jobs 3, 4 and 5: the dashboard's status, usage pod and info panels. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void statusIsShownAndPolled() {
        DashboardActivity dashboard = host.openDashboard();
        View screen = dashboard.getWindow().getDecorView();
        // These values come from the router's starting state; the bearer is read as text from
        // image_bearer.
        assertEquals("4G", text(screen, R.id.image_bearer));
        assertEquals("64%", text(screen.findViewById(R.id.battery_subview), R.id.main_text));
        assertEquals("3", text(screen.findViewById(R.id.connected_devices_subview), R.id.middle_text));
        assertEquals("1", text(screen.findViewById(R.id.sms_received_subview), R.id.middle_text));
        // Only hours and minutes are fixed, since the seconds move while the test runs.
        assertTrue(text(screen, R.id.connected_time_text).startsWith("01:02:"));
        assertTrue(shows((ImageView) screen.findViewById(R.id.image_signal), R.drawable.android_signal_4_5));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.text_roaming).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.topup_layout).getVisibility());

        // The three values change together, so waiting for the new operator name is enough.
        // Roaming and battery are then checked at once, with no further wait.
        host.router.set("network.name", "Other Network");
        host.router.set("roaming", true);
        host.router.set("battery", 15);
        host.idleUntil(() -> text(screen, R.id.text_operator).equals("Other Network"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_roaming).getVisibility());
        assertEquals("15%", text(screen.findViewById(R.id.battery_subview), R.id.main_text));
    }

    @Test
    public void batteryShowsChargingAndNoBattery() {
        // This is set before opening so that the first feed already reports charging and the
        // dashboard has a chargingTimer.
        host.router.set("battery.charge.state", "charging");
        DashboardActivity dashboard = host.openDashboard();
        assertNotNull(dashboard.chargingTimer);

        host.router.set("battery.charge.state", "nobattery");
        // nobattery hides the battery panel and also the separator beside it.
        host.idleUntil(() -> dashboard.findViewById(R.id.battery_subview).getVisibility() == View.GONE);
        assertEquals(View.GONE, dashboard.findViewById(R.id.connected_battery_separator).getVisibility());

        // Finishing and settling runs the activity's teardown, after which chargingTimer is
        // expected to be null.
        dashboard.finish();
        host.settle();
        assertNull(dashboard.chargingTimer);
    }

    @Test
    public void dashboardOpenedWithoutExtrasShowsTheStatus() {
        // The router is stored first, so a launch with no intent extras still reaches a 4G status.
        host.storeRouter();
        DashboardActivity dashboard = (DashboardActivity) host.launch(DashboardActivity.class);
        host.idleUntil(() -> text(dashboard.getWindow().getDecorView(), R.id.image_bearer).equals("4G"));
    }

    @Test
    public void prepaidSimShowsTopUp() {
        host.router.set("sim.type", "Prepaid");
        DashboardActivity dashboard = host.openDashboard();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.topup_layout).getVisibility());
    }

    @Test
    public void connectionLostReturnsToTheStart() {
        DashboardActivity dashboard = host.openDashboard();
        // Once the router stops answering, the dashboard finishes and StartActivity comes up.
        host.router.stop();
        host.awaitActivity(StartActivity.class);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void connectionStateLayouts() {
        DashboardActivity dashboard = host.openDashboard();
        View timePanel = dashboard.findViewById(R.id.time_connected_subview);

        // States are applied one after another on the same panel. Each step checks that the layout
        // shown for the previous state is hidden again, so every state has to reset the others.
        dashboard.updateConnectionState("searching");
        assertEquals(View.VISIBLE, timePanel.findViewById(R.id.connected_layout).getVisibility());
        // The expected text ends in a single ellipsis character, not three dots.
        assertEquals("Searching…", text(timePanel, R.id.connected_state_text));
        assertEquals(View.GONE, timePanel.findViewById(R.id.connected_time_text).getVisibility());

        dashboard.updateConnectionState("manualconnectionneeded");
        assertEquals(View.GONE, timePanel.findViewById(R.id.connected_layout).getVisibility());
        assertEquals(View.VISIBLE, timePanel.findViewById(R.id.connection_needed_layout).getVisibility());

        dashboard.updateConnectionState("nosim");
        assertEquals(View.VISIBLE, timePanel.findViewById(R.id.no_sim).getVisibility());
        assertEquals(View.GONE, timePanel.findViewById(R.id.connection_needed_layout).getVisibility());

        dashboard.updateConnectionState("networklocked");
        assertEquals(View.VISIBLE, timePanel.findViewById(R.id.not_connected_layout).getVisibility());
        assertEquals(View.GONE, timePanel.findViewById(R.id.no_sim).getVisibility());

        dashboard.updateConnectionState("connected");
        assertEquals("Time connected", text(timePanel, R.id.connected_state_text));
        assertEquals(View.VISIBLE, timePanel.findViewById(R.id.connected_time_text).getVisibility());
    }

    @Test
    public void usagePodShowsHomeAndRoamingPages() {
        DashboardActivity dashboard = host.openDashboard();
        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.usage_pager);
        // There are two pages: home usage and separate roaming usage.
        assertEquals(2, pager.getAdapter().getCount());
        // The expected date formats a fixed instant with the device's own date format, so the text
        // matches in any locale.
        String since = "since " + DateFormat.getDateFormat(dashboard).format(new Date(1796083200000L));
        View home = pager.getChildAt(0);
        assertEquals("1.46 GB " + since, usage(home));

        pager.setCurrentItem(1);
        // The second page may not be attached yet, so the test waits until the pager has both
        // children.
        host.idleUntil(() -> pager.getChildCount() == 2);
        assertEquals("50.00 MB " + since, usage(pager.getChildAt(1)));
        // The indicator drawable follows the current page.
        ImageView indicator = (ImageView) dashboard.findViewById(R.id.pageIndicator);
        assertTrue(shows(indicator, R.drawable.pager2of2indicator));
        assertTrue(shows((ImageView) pager.getChildAt(1).findViewById(R.id.mainImage), R.drawable.data_usage_roaming));
        pager.setCurrentItem(0);
        assertTrue(shows(indicator, R.drawable.pager1of2indicator));
    }

    @Test
    public void usagePodOfAVersionOneFeedHasOnePageAsOfToday() {
        // A version 1.0 feed has no reset dates, so its single page reads "as of" today's date and
        // the page indicator is hidden.
        host.router.set("feed.version", "1.0");
        DashboardActivity dashboard = host.openDashboard();
        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.usage_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.pageIndicator).getVisibility());
        assertEquals("1.46 GB as of " + DateFormat.getDateFormat(dashboard).format(new Date()), usage(pager.getChildAt(0)));
    }

    @Test
    public void usagePodWithoutSeparateRoamingHasOnePageSinceTheReset() {
        // With roaming usage set to -1 only the home page remains, and it still counts since the
        // reset.
        host.router.set("roaming.usage", -1);
        DashboardActivity dashboard = host.openDashboard();
        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.usage_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(usage(pager.getChildAt(0)).startsWith("1.46 GB since "));
    }

    @Test
    public void infoPanelsOpenInfoDialogs() {
        DashboardActivity dashboard = host.openDashboard();
        dashboard.findViewById(R.id.connected_devices_subview).performClick();
        // getLatestDialog returns the dialog the click just showed; its count of 3 matches the
        // connected devices panel.
        InfoDialog devices = (InfoDialog) ShadowDialog.getLatestDialog();
        assertEquals("Connected devices", text(devices, R.id.title_text));
        assertEquals("3 devices are connected to your Mobile Wi-Fi.", text(devices, R.id.error_text));

        // The time panel opens its own explanation dialog.
        dashboard.findViewById(R.id.time_connected_subview).performClick();
        InfoDialog time = (InfoDialog) ShadowDialog.getLatestDialog();
        assertEquals("Wi-Fi Monitor shows how long your Mobile Wi-Fi has been connected to the mobile network.",
                text(time, R.id.error_text));
    }

    /**
     * Joins volume, units and date as a page reads, for example 1.46 GB followed by the "since"
     * date.
     */
    private static String usage(View page) {
        return text(page, R.id.usage_volume) + " " + text(page, R.id.usage_units) + " " + text(page, R.id.usage_date);
    }
}
