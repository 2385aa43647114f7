/*
 * Drives the app under Robolectric through AppHost against host.router, whose settings the tests
 * set and read. It covers admin login for the web UI, admin-only Wi-Fi key sharing, manual
 * connect, top-up, app sharing and Wi-Fi QR codes. Most tests open the dashboard and click through
 * drawer items and dialogs. They then check loaded web addresses, intents handed to other apps,
 * router state and the saved admin password. Two tests feed answers straight into request classes'
 * downloadResponse to pin down which error code each answer gives.
 */
package com.ixvoza.wifimonitor;

import static com.ixvoza.wifimonitor.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Jobs 7 to 12: admin login, manual connect, the web UI, top-up and sharing. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    /**
     * The expected share text, ending in the router's default Wi-Fi key, which the QR code test
     * also expects.
     */
    private static final String KEY_PHRASE = "Join my Mobile Wi-Fi with Wi-Fi Monitor. The Wi-Fi key is: correct horse";
    /**
     * Before each test the rule gives a fresh router and Wi-Fi; afterwards it tears down
     * activities, the service and the router.
     */
    @Rule
    public final AppHost host = new AppHost();
    private DashboardActivity dashboard;

    @Test
    public void webUiLoginIsRememberedAndLeavingTheWebUiLogsOut() {
        dashboard = host.openDashboard();
        dashboard.findViewById(R.id.button_web_activity).performClick();
        WebViewLoginDialog login = host.awaitDialog(WebViewLoginDialog.class);
        // Skip is offered because the web UI can open without admin.
        assertEquals(View.VISIBLE, login.findViewById(R.id.skipButton).getVisibility());
        // Remember is ticked, so the password is expected to end up in RouterSettings.
        host.login("admin", true);
        WebViewActivity web = host.awaitActivity(WebViewActivity.class);
        // With no start page asked for, the plain home page is loaded.
        assertEquals("http://" + host.router.lanDomain() + "/home.htm", loadedUrl(web));
        assertEquals("true", host.router.get("admin.session"));
        assertEquals("admin", new RouterSettings(AppHost.routerDevice(dashboard)).adminPassword());

        web.findViewById(R.id.back).performClick();
        host.awaitActivity(DashboardActivity.class);
        // Logout follows the return to the dashboard, so the test waits for the session flag
        // instead of checking it at once.
        host.idleUntil(() -> host.router.get("admin.session").equals("false"));
    }

    @Test
    public void skipOpensTheWebUiWithoutAdmin() {
        dashboard = host.openDashboard();
        dashboard.findViewById(R.id.button_web_activity).performClick();
        host.awaitDialog(WebViewLoginDialog.class).findViewById(R.id.skipButton).performClick();
        host.awaitActivity(WebViewActivity.class);
        // Skipping must leave the router without an admin session.
        assertEquals("false", host.router.get("admin.session"));
    }

    @Test
    public void adminOnlyFeatureHasNoSkipAndAWrongPasswordAsksAgain() {
        dashboard = host.openDashboard();
        shareWifiKey(R.id.btnItemShareWpaViaApp);
        WebViewLoginDialog first = host.awaitDialog(WebViewLoginDialog.class);
        // An admin-only feature hides Skip.
        assertEquals(View.GONE, first.findViewById(R.id.skipButton).getVisibility());
        host.login("wrong", true);
        // Waits for a different dialog to be showing: a wrong password brings the login back as a
        // new dialog.
        host.idleUntil(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        // Remember is off this time, so the saved password stays empty even after a good login.
        host.login("admin", false);
        host.idleUntil(() -> !host.otherApps.isEmpty());
        assertEquals(KEY_PHRASE, shared(host.otherApps.get(0)));
        assertEquals("", new RouterSettings(AppHost.routerDevice(dashboard)).adminPassword());
    }

    @Test
    public void savedPasswordLogsInQuietlyAndSharesTheKeyByAnotherApp() {
        dashboard = host.openDashboard();
        new RouterSettings(AppHost.routerDevice(dashboard)).setAdminPassword("admin");
        shareWifiKey(R.id.btnItemShareWpaViaApp);
        host.idleUntil(() -> !host.otherApps.isEmpty());
        Intent chooser = host.otherApps.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Wi-Fi key", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(KEY_PHRASE, shared(chooser));
        // The saved password is used without showing the login dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof WebViewLoginDialog);
        // The admin session that the share opened is closed again afterwards.
        host.idleUntil(() -> host.router.get("admin.session").equals("false"));
    }

    @Test
    public void anotherDeviceLoggedInShowsADialog() {
        // Set before the dashboard opens, so that a correct password yields an info dialog titled
        // "Admin login".
        host.router.set("other.admin.logged.in", true);
        dashboard = host.openDashboard();
        shareWifiKey(R.id.btnItemShareWpaViaApp);
        host.login("admin", false);
        InfoDialog info = host.awaitDialog(InfoDialog.class);
        assertEquals("Admin login", text(info, R.id.title_text));
    }

    @Test
    public void manualConnectConnectsTheRouterOrShowsTheError() {
        host.router.set("connection.state", "manualconnectionneeded");
        // With signal 0 the first connect is expected to fail, with code 5 in the error dialog.
        host.router.set("signal", 0);
        dashboard = host.openDashboard();
        // Saved up front; this test answers no login dialog.
        new RouterSettings(AppHost.routerDevice(dashboard)).setAdminPassword("admin");
        View timePanel = dashboard.findViewById(R.id.time_connected_subview);
        assertEquals(View.VISIBLE, timePanel.findViewById(R.id.connection_needed_layout).getVisibility());
        dashboard.findViewById(R.id.connect).performClick();
        ErrorDialog error = host.awaitDialog(ErrorDialog.class);
        assertEquals("Could not connect (5)", text(error, R.id.error_text));
        error.dismiss();

        // With a signal, the second attempt succeeds and the time panel switches to its connected
        // layout.
        host.router.set("signal", 55);
        dashboard.findViewById(R.id.connect).performClick();
        host.idleUntil(() -> timePanel.findViewById(R.id.connected_layout).getVisibility() == View.VISIBLE);
        assertEquals("connected", host.router.get("connection.state"));
    }

    @Test
    public void topUpOpensTheAccountPage() {
        host.router.set("sim.type", "Prepaid");
        dashboard = host.openDashboard();
        host.tapDrawerItem(dashboard, R.id.topup_layout);
        host.login("admin", false);
        WebViewActivity web = host.awaitActivity(WebViewActivity.class);
        // Top-up opens the web UI with startPage=account added to the home page address.
        assertEquals("http://" + host.router.lanDomain() + "/home.htm?startPage=account", loadedUrl(web));
    }

    @Test
    public void wifiKeySharedByRouterSmsOpensTheComposePage() throws Exception {
        dashboard = host.openDashboard();
        new RouterSettings(AppHost.routerDevice(dashboard)).setAdminPassword("admin");
        shareWifiKey(R.id.btnItemShareWpaViaSms);
        WebViewActivity web = host.awaitActivity(WebViewActivity.class);
        // The key phrase is URL-encoded as UTF-8 into the message parameter of the sms-write2
        // start page.
        assertEquals("http://" + host.router.lanDomain() + "/home.htm?startPage=sms-write2&message="
                + URLEncoder.encode(KEY_PHRASE, "UTF-8"), loadedUrl(web));
    }

    @Test
    public void wifiKeySharedByQrCodeShowsAWifiCode() throws Exception {
        // Decoding the shown bitmap checks the payload itself: SSID, WPA type and key in the WIFI:
        // format.
        assertEquals("WIFI:S:MobileWiFi-4F2A;T:WPA;P:correct horse;;", sharedQrCode());
    }

    @Test
    public void hiddenNetworksQrCodeSaysSoAndSpecialCharactersAreEscaped() throws Exception {
        host.router.set("wifi.hidden", true);
        host.router.set("wifi.key", "correct;horse\\");
        // A semicolon and a backslash in the key each get a backslash before them, and a hidden
        // network adds H:true.
        assertEquals("WIFI:S:MobileWiFi-4F2A;T:WPA;P:correct\\;horse\\\\;H:true;;", sharedQrCode());
    }

    @Test
    public void appSharedByAnotherAppAndByRouterSms() throws Exception {
        dashboard = host.openDashboard();
        host.tapDrawerItem(dashboard, R.id.nav_shareApp);
        dashboard.findViewById(R.id.btnItemShareAppViaApp).performClick();
        host.idleUntil(() -> !host.otherApps.isEmpty());
        String content = "Try Mobile Wi-Fi Monitor: https://play.google.com/store/apps/details?id=com.ixvoza.wifimonitor";
        Intent chooser = host.otherApps.get(0);
        assertEquals("Share Mobile Wi-Fi Monitor", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(content, shared(chooser));

        // The drawer is opened again because picking an item closed it.
        host.tapDrawerItem(dashboard, R.id.nav_shareApp);
        dashboard.findViewById(R.id.btnItemShareAppViaSms).performClick();
        // Sharing by router SMS asks for admin login, while sharing by another app above did not.
        host.login("admin", false);
        WebViewActivity web = host.awaitActivity(WebViewActivity.class);
        assertEquals("http://" + host.router.lanDomain() + "/home.htm?startPage=sms-write2&message="
                + URLEncoder.encode(content, "UTF-8"), loadedUrl(web));
    }

    @Test
    public void protectedInfoRequestErrorPaths() {
        List<String> results = new ArrayList<>();
        ProtectedInfoRequest.Observer observer = new ProtectedInfoRequest.Observer() {
            public void success(String value) { results.add(value); }
            public void error(int code) { results.add("error " + code); }
        };
        // Answers are fed straight to downloadResponse, so each call below checks one mapping.
        ProtectedInfoRequest request = new WpaPasswordProtectedInfoRequest(observer, "127.0.0.1:1", "354789012345678");
        request.downloadResponse(null, 200);
        request.downloadResponse("<r><Error>0</Error></r>", 500);
        request.downloadResponse("<r><Error>0</Error></r>", 200);
        request.downloadResponse("<r><Error>4</Error></r>", 200);
        request.downloadResponse("<r><Error>0</Error><WPAPassword>bm90IGNpcGhlcnRleHQ=</WPAPassword></r>", 200);
        // A null body and status 500 both give 52, an answer without WPAPassword gives 51, Error 4
        // passes through, and the last answer's WPAPassword value gives 50.
        assertEquals(List.of("error 52", "error 52", "error 51", "error 4", "error 50"), results);
    }

    @Test
    public void adminLoginRequestCodes() {
        List<String> results = new ArrayList<>();
        AdminLoginRequest.Observer observer = new AdminLoginRequest.Observer() {
            public void success() { results.add("success"); }
            public void error(int code) { results.add("error " + code); }
            public void otherDeviceLoggedIn() { results.add("other device"); }
        };
        AdminLoginRequest request = new AdminLoginRequest(observer, "admin", "127.0.0.1:1");
        // Lower-case error 0 is success and 3 means another device is logged in.
        request.downloadResponse("<r><error>0</error></r>", 200);
        request.downloadResponse("<r><error>3</error></r>", 200);
        // The capitalised Error tag is read too; below, an empty answer gives 51 and a failed
        // download gives 52.
        request.downloadResponse("<r><Error>1</Error></r>", 200);
        request.downloadResponse("<r></r>", 200);
        request.downloadResponse(null, 503);
        assertEquals(List.of("success", "other device", "error 1", "error 51", "error 52"), results);
    }

    /**
     * Saves the admin password, shares by QR code and decodes the image shown with ZXing, so
     * callers compare the encoded text.
     */
    private String sharedQrCode() throws Exception {
        dashboard = host.openDashboard();
        new RouterSettings(AppHost.routerDevice(dashboard)).setAdminPassword("admin");
        shareWifiKey(R.id.btnItemShareWpaViaQRCode);
        QRCodeWifiKeyActivity qr = host.awaitActivity(QRCodeWifiKeyActivity.class);
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_code_image)).getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row, the layout that RGBLuminanceSource takes.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * Checks that the chosen button is visible before clicking it, so a hidden share option fails
     * here instead of timing out later.
     */
    private void shareWifiKey(int buttonId) {
        host.tapDrawerItem(dashboard, R.id.share_wpa_layout_drawer);
        View button = dashboard.findViewById(buttonId);
        assertTrue(button.getVisibility() == View.VISIBLE);
        button.performClick();
    }

    private static String shared(Intent chooser) {
        // The chooser wraps the send intent in EXTRA_INTENT; that intent's EXTRA_TEXT is what
        // would be shared.
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static String loadedUrl(WebViewActivity web) {
        // The WebView's Robolectric shadow records the last address the app asked it to load.
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
