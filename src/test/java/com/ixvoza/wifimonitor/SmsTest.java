/*
 * Covers the dashboard's SMS panel and the background service's notifications. The panel path is:
 * tap the SMS panel, skip the WebViewLoginDialog, read the SmsInboxDialog, then optionally open
 * the router's inbox in WebViewActivity. Service cases open the dashboard so the service runs,
 * then change router values and wait with idleUntil for notifications to appear, change or stay
 * away. unreadSmsRequestErrorPaths hands UnreadSmsRequest fixed replies and records each observer
 * outcome.
 */
package com.ixvoza.wifimonitor;

import static com.ixvoza.wifimonitor.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Jobs 6 and 16: the SMS panel and the background service's notifications. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    /**
     * These are the ids of the new-SMS, status and low-battery notifications.
     */
    private static final int SMS_NOTIFICATION = 612812898, STATUS_NOTIFICATION = 612812999, BATTERY_NOTIFICATION = 612812899;
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void smsPanelShowsTheNewestUnreadSmsAndViewInboxOpensTheRoutersInbox() throws Exception {
        // kk is the 1–24 hour field; the dialog is expected to show the same pattern and text.
        Date received = new SimpleDateFormat("dd MMM yyyy kk:mm:ss", Locale.UK).parse("15 Dec 2026 10:00:00");
        host.router.addSms("+447700900999", received, "Dinner at 7? ✓");
        DashboardActivity dashboard = host.openDashboard();
        dashboard.findViewById(R.id.sms_received_subview).performClick();
        host.awaitDialog(WebViewLoginDialog.class).findViewById(R.id.skipButton).performClick();

        SmsInboxDialog inbox = host.awaitDialog(SmsInboxDialog.class);
        assertEquals("+447700900999", text(inbox, R.id.sms_sender));
        assertEquals("15 Dec 2026 10:00:00", text(inbox, R.id.sms_received));
        assertEquals("Dinner at 7? ✓", text(inbox, R.id.sms_message));
        // The added message is shown as the newest, and the count covers the other unread
        // messages.
        assertEquals("1 other unread SMS", text(inbox, R.id.other_unread_sms));

        inbox.findViewById(R.id.view_inbox).performClick();
        // Viewing the inbox needs an admin login; the web view then loads the router's home page
        // opened at the SMS inbox.
        host.login("admin", false);
        WebViewActivity web = host.awaitActivity(WebViewActivity.class);
        assertEquals("http://" + host.router.lanDomain() + "/home.htm?startPage=sms-inbox",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void smsPanelWithNothingUnreadShowsOnlyTheButtons() {
        host.router.readAllSms();
        DashboardActivity dashboard = host.openDashboard();
        dashboard.findViewById(R.id.sms_received_subview).performClick();
        host.awaitDialog(WebViewLoginDialog.class).findViewById(R.id.skipButton).performClick();
        SmsInboxDialog inbox = host.awaitDialog(SmsInboxDialog.class);
        // With nothing unread, the message fields are hidden and only the buttons remain.
        assertEquals(View.GONE, inbox.findViewById(R.id.sms_sender).getVisibility());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.view_inbox).getVisibility());
    }

    @Test
    public void newSmsWhileTheDashboardIsAwayRaisesANotificationThatOpensIt() throws Exception {
        host.router.readAllSms();
        DashboardActivity dashboard = host.openDashboard();
        // Sending the app home leaves only the service to notice the new SMS.
        host.home();
        host.router.addSms("+447700900111", new Date(), "Your top-up is complete.");
        ShadowNotificationManager notifications = notifications();
        host.idleUntil(() -> notifications.getNotification(SMS_NOTIFICATION) != null);
        Notification sms = notifications.getNotification(SMS_NOTIFICATION);
        // The message is the notification's title and the sender its text.
        assertEquals("Your top-up is complete.", shadowOf(sms).getContentTitle());
        assertEquals("+447700900111", shadowOf(sms).getContentText());

        // Firing the notification's intent brings back the same dashboard, not a new one, with the
        // inbox showing that SMS.
        sms.contentIntent.send();
        SmsInboxDialog inbox = host.awaitDialog(SmsInboxDialog.class);
        assertEquals(dashboard, host.top());
        assertEquals("Your top-up is complete.", text(inbox, R.id.sms_message));
    }

    @Test
    public void serviceShowsTheStatusAndWarnsOnceForEachBatteryDrop() {
        host.openDashboard();
        ShadowNotificationManager notifications = notifications();
        host.idleUntil(() -> notifications.getNotification(STATUS_NOTIFICATION) != null);
        Notification status = notifications.getNotification(STATUS_NOTIFICATION);
        // The title pairs operator and bearer; the text shows the signal and battery percentages.
        assertEquals("Example Mobile (4G)", shadowOf(status).getContentTitle());
        assertEquals("Signal 72%, battery 64%", shadowOf(status).getContentText());

        // A drop to 18 raises the warning. It is cancelled so that a repeat would be visible.
        host.router.set("battery", 18);
        host.idleUntil(() -> notifications.getNotification(BATTERY_NOTIFICATION) != null);
        NotificationManager manager = host.app.getSystemService(NotificationManager.class);
        manager.cancel(BATTERY_NOTIFICATION);
        host.router.set("battery", 15);
        // Each polled status text is collected (add always returns true) until one shows 15%. That
        // proves a poll ran after the second drop, yet no second warning came.
        List<String> texts = new ArrayList<>();
        host.idleUntil(() -> texts.add(String.valueOf(shadowOf(notifications.getNotification(STATUS_NOTIFICATION)).getContentText()))
                && texts.contains("Signal 72%, battery 15%"));
        assertNull(notifications.getNotification(BATTERY_NOTIFICATION));

        // Rising to 30 re-arms the warning, so falling to 18 again raises it once more.
        host.router.set("battery", 30);
        host.idleUntil(() -> String.valueOf(shadowOf(notifications.getNotification(STATUS_NOTIFICATION)).getContentText()).endsWith("30%"));
        host.router.set("battery", 18);
        host.idleUntil(() -> notifications.getNotification(BATTERY_NOTIFICATION) != null);
    }

    @Test
    public void serviceTellsOfALockedSim() {
        host.openDashboard();
        // A pinlocked state turns the status text into the SIM PIN prompt.
        host.router.set("connection.state", "pinlocked");
        ShadowNotificationManager notifications = notifications();
        host.idleUntil(() -> notifications.getNotification(STATUS_NOTIFICATION) != null
                && "Enter the SIM PIN".equals(String.valueOf(shadowOf(notifications.getNotification(STATUS_NOTIFICATION)).getContentText())));
    }

    @Test
    public void aDestroyedServiceStartsNoMorePolls() {
        host.openDashboard();
        ShadowNotificationManager notifications = notifications();
        host.idleUntil(() -> notifications.getNotification(STATUS_NOTIFICATION) != null);
        // The screen-on broadcast reaches the live service, and idleUntil with true runs the
        // queued work once.
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.idleUntil(() -> true);
        // After destroy, the service is dropped and all notifications cleared. Six seconds of real
        // time without a new status notification show that nothing started earlier posts after
        // destroy.
        host.service.onDestroy();
        host.service = null;
        host.app.getSystemService(NotificationManager.class).cancelAll();
        long end = System.currentTimeMillis() + 6000;
        host.idleUntil(() -> System.currentTimeMillis() > end);
        assertNull(notifications.getNotification(STATUS_NOTIFICATION));
    }

    @Test
    public void unreadSmsRequestErrorPaths() {
        List<String> results = new ArrayList<>();
        UnreadSmsRequest.Observer observer = new UnreadSmsRequest.Observer() {
            public void success(SmsWrapper sms) { results.add("success " + sms.sender()); }
            public void error(int code) { results.add("error " + code); }
            public void nounreadsms() { results.add("none"); }
        };
        UnreadSmsRequest request = new UnreadSmsRequest(observer, host.router.lanDomain());
        // Each reply is handled at once, so results keep call order. A missing body and a non-200
        // status both give 52, text that is not XML gives 51, and a nonzero Error is passed on as
        // its code. A zero TotalUnread gives none, and a message with a sender gives success.
        request.downloadResponse(null, 200);
        request.downloadResponse("<Error>0</Error>", 404);
        request.downloadResponse("not xml", 200);
        request.downloadResponse("<r><Error>9</Error></r>", 200);
        request.downloadResponse("<r><Error>0</Error><TotalUnread>0</TotalUnread></r>", 200);
        request.downloadResponse("<r><Error>0</Error><Message>4869</Message><DateTime>x</DateTime><Sender>me</Sender></r>", 200);
        assertEquals(List.of("error 52", "error 52", "error 51", "error 9", "none", "success me"), results);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(host.app.getSystemService(NotificationManager.class));
    }
}
