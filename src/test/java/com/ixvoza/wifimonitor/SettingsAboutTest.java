/*
 * Exercises the settings and about screens reached from the dashboard's drawer, checking what they
 * show, what they save and what they ask of the router. openSettings keeps one dashboard per test
 * and reopens settings from it, so a case can leave settings and come back; openAbout opens a
 * fresh dashboard each time. Where a refusal is wanted, admin.session is on while the screen opens
 * and off before the action. Notifications are looked up by id on Robolectric's notification
 * manager.
 */
package com.ixvoza.wifimonitor;

import static com.ixvoza.wifimonitor.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** Jobs 13 and 14: the settings and about screens, opened from the dashboard's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {
    /**
     * These are the ids of the SMS and status notifications checked in the polling case.
     */
    private static final int SMS_NOTIFICATION = 612812898, STATUS_NOTIFICATION = 612812999;
    @Rule
    public final AppHost host = new AppHost();
    private DashboardActivity dashboard;

    @Test
    public void ssidAndNicknameAreShownAndTheNicknameIsSaved() {
        SettingsActivity settings = openSettings();
        assertEquals("MobileWiFi-4F2A", text(settings.getWindow().getDecorView(), R.id.ssid));
        ((EditText) settings.findViewById(R.id.nickname)).setText("Home router");
        // Leaving with back saves the nickname, and reopening settings shows it.
        settings.findViewById(R.id.back).performClick();
        host.awaitActivity(DashboardActivity.class);
        settings = openSettings();
        assertEquals("Home router", text(settings.getWindow().getDecorView(), R.id.nickname));
    }

    @Test
    public void adminPasswordIsCheckedAgainstTheRouter() {
        SettingsActivity settings = openSettings();
        EditText password = (EditText) settings.findViewById(R.id.admin_password);
        password.setText("nope");
        // A wrong password is refused: an ErrorDialog appears, the field is emptied and settings
        // stays open.
        settings.findViewById(R.id.back).performClick();
        assertTrue(host.awaitDialog(ErrorDialog.class).isShowing());
        assertEquals("", password.getText().toString());
        assertFalse(settings.isFinishing());

        // The right password closes settings. The saved value is read back through the router
        // settings of the dashboard's device.
        password.setText("admin");
        settings.findViewById(R.id.back).performClick();
        host.awaitActivity(DashboardActivity.class);
        assertEquals("admin", AppFactory.instance().createRouterSettings(AppHost.routerDevice(dashboard)).adminPassword());
    }

    @Test
    public void resetUsageShowsSuccess() {
        SettingsActivity settings = openSettings();
        // The admin password is stored directly, so the reset already has it when the button is
        // pressed.
        AppFactory.instance().createRouterSettings(AppHost.routerDevice(dashboard)).setAdminPassword("admin");
        settings.findViewById(R.id.button_reset_usage).performClick();
        SuccessDialog success = host.awaitDialog(SuccessDialog.class);
        assertEquals("Success", text(success, R.id.title_text));
        assertEquals("Usage has been reset", text(success, R.id.error_text));
        // The router's home usage counter reads zero after the reset.
        assertEquals("0", host.router.get("home.usage"));
    }

    @Test
    public void resetUsageRefusedByTheRouterShowsTheError() {
        // The session is on while settings opens and off before the reset, so the router refuses
        // it and the dialog shows code 4.
        host.router.set("admin.session", true);
        SettingsActivity settings = openSettings();
        host.router.set("admin.session", false);
        settings.findViewById(R.id.button_reset_usage).performClick();
        assertEquals("Could not reset usage (4)", text(host.awaitDialog(ErrorDialog.class), R.id.error_text));
    }

    @Test
    public void turningPollingOffStopsTheServicesPolling() {
        SettingsActivity settings = openSettings();
        ShadowNotificationManager notifications = shadowOf(host.app.getSystemService(NotificationManager.class));
        // The status notification shows that the service is polling before the box is unchecked.
        host.idleUntil(() -> notifications.getNotification(STATUS_NOTIFICATION) != null);
        CheckBox polling = (CheckBox) settings.findViewById(R.id.checkBoxSmsPolling);
        assertTrue(polling.isChecked());
        polling.setChecked(false);
        settings.findViewById(R.id.back).performClick();
        host.awaitActivity(DashboardActivity.class);
        // After back, the status notification is withdrawn.
        host.idleUntil(() -> notifications.getNotification(STATUS_NOTIFICATION) == null);

        // Reopening settings shows the unchecked state was saved.
        assertFalse(((CheckBox) openSettings().findViewById(R.id.checkBoxSmsPolling)).isChecked());
        host.top().findViewById(R.id.back).performClick();
        host.awaitActivity(DashboardActivity.class);

        // With the app in the background, the battery changes and a new SMS arrives; after four
        // seconds of real time neither notification has appeared.
        host.home();
        host.router.set("battery", 35);
        host.router.addSms("+447700900111", new Date(), "Your top-up is complete.");
        // idleUntil takes a condition, so a wall-clock deadline makes it a fixed wait.
        long end = System.currentTimeMillis() + 4000;
        host.idleUntil(() -> System.currentTimeMillis() > end);
        assertNull(notifications.getNotification(STATUS_NOTIFICATION));
        assertNull(notifications.getNotification(SMS_NOTIFICATION));
    }

    @Test
    public void aboutFetchesThePhoneNumber() {
        AboutActivity about = openAbout();
        about.findViewById(R.id.button_retrieve_msisdn).performClick();
        // The login prompt is answered with the admin password; the number then fills in and the
        // retrieve button is disabled.
        host.login("admin", false);
        host.idleUntil(() -> text(about.getWindow().getDecorView(), R.id.msisdn).equals("447700900123"));
        assertFalse(about.findViewById(R.id.button_retrieve_msisdn).isEnabled());
    }

    @Test
    public void aboutTellsWhenTheRouterRefusesThePhoneNumber() {
        // Same session switch as the reset case: the refused fetch shows an InfoDialog titled
        // Phone number.
        host.router.set("admin.session", true);
        AboutActivity about = openAbout();
        host.router.set("admin.session", false);
        about.findViewById(R.id.button_retrieve_msisdn).performClick();
        InfoDialog info = host.awaitDialog(InfoDialog.class);
        assertEquals("Phone number", text(info, R.id.title_text));
    }

    @Test
    public void rateAppIsHiddenWithoutAStoreApp() {
        // No store app is installed by default, so the rate button is gone.
        assertEquals(View.GONE, openAbout().findViewById(R.id.button_rate_app).getVisibility());
    }

    @Test
    public void rateAppOpensTheStorePageAndTheTermsLinkAndMoreToggle() {
        // Registering the store app's package makes the rate button visible, and its click lands
        // in host.otherApps as a VIEW intent for this app's store page.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(host.app.getPackageManager()).installPackage(store);
        AboutActivity about = openAbout();
        about.findViewById(R.id.button_rate_app).performClick();
        host.idleUntil(() -> !host.otherApps.isEmpty());
        Intent market = host.otherApps.get(0);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.ixvoza.wifimonitor", market.getDataString());

        TextView terms = (TextView) about.findViewById(R.id.terms_and_conditions);
        // The terms text carries its link as a URLSpan, and the first span points at the store
        // page.
        URLSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class);
        assertEquals("https://play.google.com/store/apps/details?id=com.ixvoza.wifimonitor", links[0].getURL());

        TextView more = (TextView) about.findViewById(R.id.more);
        // more shows and hides the ZXing notice and swaps its own label between more and less.
        more.performClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.more_zxing).getVisibility());
        assertEquals("less", more.getText().toString());
        more.performClick();
        assertEquals(View.GONE, about.findViewById(R.id.more_zxing).getVisibility());
    }

    private SettingsActivity openSettings() {
        // The dashboard is opened only once, so later calls go through the same instance that
        // settings returns to.
        if (dashboard == null) dashboard = host.openDashboard();
        host.tapDrawerItem(dashboard, R.id.settings_option);
        return host.awaitActivity(SettingsActivity.class);
    }

    private AboutActivity openAbout() {
        // Each call opens a new dashboard.
        dashboard = host.openDashboard();
        host.tapDrawerItem(dashboard, R.id.about_layout_drawer);
        return host.awaitActivity(AboutActivity.class);
    }
}
