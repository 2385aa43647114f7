/*
 * Drives StartActivity under Robolectric through finding the router and unlocking its SIM. Each
 * test first sets the router's state through host.router and the app's saved settings through
 * SettingsStore, and only then calls launch. It then waits on the host for the dialog or activity
 * that should follow, fills fields and clicks buttons on it, and checks the result. A result is
 * read either from the screen or from the router's own state, which shows what the app actually
 * sent. SettingsStore entries are keyed by the router's IMEI.
 */
package com.ixvoza.wifimonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 and 2: finding the router and unlocking its SIM, from StartActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit makes a new StartTest, and so a new AppHost, for each test method.
     */
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void storedRouterOpensTheDashboard() {
        // The router is saved before launch, unlike the next test, where nothing is saved and the
        // app has to ask for an address.
        host.storeRouter();
        host.launch(StartActivity.class);
        DashboardActivity dashboard = host.awaitActivity(DashboardActivity.class);
        assertEquals("Example Mobile", AppHost.text(dashboard.getWindow().getDecorView(), R.id.text_operator));
    }

    @Test
    public void addressTypedAfterNoRouterAnsweredOpensTheDashboard() {
        host.launch(StartActivity.class);
        // With no router saved, the app ends up in ReconnectDialog, where the address is typed by
        // hand.
        ReconnectDialog dialog = host.awaitDialog(ReconnectDialog.class);
        ((EditText) dialog.findViewById(R.id.lan_domain)).setText(host.router.lanDomain());
        dialog.findViewById(R.id.connectButton).performClick();
        host.awaitActivity(DashboardActivity.class);
        // The router that answered is stored, so the next start finds it first.
        assertEquals(host.router.lanDomain(), new SettingsStore().getSetting(host.router.get("imei"), "landomain"));
    }

    @Test
    public void noWifiShowsTheNoWifiDialogAndBackLeaves() {
        // Wi-Fi is turned off before launch, so NoWifiDialog is the first thing expected.
        host.wifi(false);
        StartActivity start = (StartActivity) host.launch(StartActivity.class);
        NoWifiDialog dialog = host.awaitDialog(NoWifiDialog.class);
        // A null event is passed, so this relies on the dialog acting on the key code alone.
        dialog.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        // isFinishing shows that back closed the activity and not only the dialog.
        assertTrue(start.isFinishing());
    }

    @Test
    public void rightPinUnlocksTheSim() {
        startPinLocked();
        enterPin(host.awaitDialog(PinEntryDialog.class), "1234");
        host.awaitActivity(DashboardActivity.class);
        // Reading the router's state shows that the PIN reached the router, not only that the
        // dashboard opened.
        assertEquals("connected", host.router.get("connection.state"));
    }

    @Test
    public void wrongPinShowsAttemptsLeftThenAsksAgain() {
        startPinLocked();
        PinEntryDialog first = host.awaitDialog(PinEntryDialog.class);
        assertEquals("Attempt 1 of 3", AppHost.text(first, R.id.attempt));
        enterPin(first, "9999");
        IncorrectPinDialog incorrect = host.awaitDialog(IncorrectPinDialog.class);
        // Worked example: the counter starts at attempt 1 of 3, the wrong PIN 9999 leaves 2
        // attempts, and the retry reads attempt 2 of 3.
        assertEquals("2 attempts remaining", AppHost.text(incorrect, R.id.unlock_attempt));
        // Okay leads back to PIN entry rather than out of the app.
        incorrect.findViewById(R.id.okay_button).performClick();
        PinEntryDialog retry = host.awaitDialog(PinEntryDialog.class);
        assertEquals("Attempt 2 of 3", AppHost.text(retry, R.id.attempt));
        enterPin(retry, "1234");
        host.awaitActivity(DashboardActivity.class);
    }

    @Test
    public void storedPinUnlocksTheSimByItself() {
        host.storeRouter();
        // The PIN is saved under the router's IMEI before launch, so no PIN dialog should appear
        // before the dashboard.
        new SettingsStore().setSetting(host.router.get("imei"), "simpin", "1234");
        startPinLocked();
        host.awaitActivity(DashboardActivity.class);
        assertEquals("connected", host.router.get("connection.state"));
    }

    @Test
    public void wrongStoredPinIsForgottenAndThePinIsAskedFor() {
        host.storeRouter();
        new SettingsStore().setSetting(host.router.get("imei"), "simpin", "4321");
        startPinLocked();
        host.awaitDialog(PinEntryDialog.class);
        // After the saved PIN fails, it is cleared so that the same wrong PIN is not tried again.
        assertEquals("", new SettingsStore().getSetting(host.router.get("imei"), "simpin"));
    }

    @Test
    public void pukLockedSimShowsItsDialogAndOkayLeaves() {
        // The SIM state is set before storeRouter and launch so that the app sees it on its first
        // check.
        host.router.set("connection.state", "puklocked");
        host.storeRouter();
        StartActivity start = (StartActivity) host.launch(StartActivity.class);
        host.awaitDialog(SimPukLockedDialog.class).findViewById(R.id.okay_button).performClick();
        assertTrue(start.isFinishing());
    }

    @Test
    public void lastWrongPinLocksTheSimWithThePuk() {
        // With only one attempt left, a single wrong PIN uses it up, so SimPukLockedDialog follows
        // instead of IncorrectPinDialog.
        host.router.set("sim.pin.attempts", 1);
        startPinLocked();
        enterPin(host.awaitDialog(PinEntryDialog.class), "9999");
        host.awaitDialog(SimPukLockedDialog.class);
    }

    /** Starts the app with the router known and its SIM locked by its PIN. */
    private void startPinLocked() {
        // The state is set before the router is saved and the app is launched.
        host.router.set("connection.state", "pinlocked");
        host.storeRouter();
        host.launch(StartActivity.class);
    }

    private static void enterPin(Dialog dialog, String pin) {
        ((EditText) dialog.findViewById(R.id.sim_pin)).setText(pin);
        View submit = dialog.findViewById(R.id.submit_button);
        // This checks that typing a PIN enables submit, so a failure here points at the input
        // check rather than at the click.
        assertTrue(submit.isEnabled());
        submit.performClick();
    }
}
