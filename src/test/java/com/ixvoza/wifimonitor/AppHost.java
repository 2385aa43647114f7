package com.ixvoza.wifimonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import router.RouterStandIn;

/**
 * Does the Android system's part for the app under Robolectric: Wi-Fi, the activity stack, the
 * background service, and the router stand-in on this machine.
 */
class AppHost extends ExternalResource {
    RouterStandIn router;
    Application app;
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for other apps (choosers, the store), kept as the system would hand them on. */
    final List<Intent> otherApps = new ArrayList<>();
    SmsBackgroundService service;
    private boolean homeShown;

    @Override
    protected void before() throws IOException {
        app = RuntimeEnvironment.getApplication();
        AppFactory.setInstance(null);
        router = new RouterStandIn(0);
        wifi(true);
    }

    void wifi(boolean connected) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                connected ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
    }

    /** Stores the stand-in's address as the router's known LAN domain, as a former run would. */
    void storeRouter() {
        AppFactory.instance().setCurrentContext(app);
        AppFactory.instance().createSettingsStore().setSetting(router.get("imei"), "landomain", router.lanDomain());
    }

    @Override
    protected void after() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
            if (!top.get().isDestroyed()) top.pause().stop().destroy();
        }
        if (service != null) service.onDestroy();
        router.stop();
    }

    /** Starts the app as a person would, with the router known from a former run. */
    DashboardActivity openDashboard() {
        storeRouter();
        launch(StartActivity.class);
        return awaitActivity(DashboardActivity.class);
    }

    Activity launch(Class<? extends Activity> activity) {
        app.startActivity(new Intent(app, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return settle();
    }

    /** The person leaves the app for the home screen. */
    void home() {
        stack.get(stack.size() - 1).pause().stop();
        homeShown = true;
    }

    Activity top() {
        return settle();
    }

    /**
     * Carries out what the app asked of the system since the last call: started activities are
     * launched with their intent parcelled as between processes, finished ones are destroyed, and
     * the one on top is resumed.
     */
    Activity settle() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                otherApps.add(intent);
                continue;
            }
            Class<? extends Activity> type = activityClass(component);
            ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (top != null && top.get().getClass() == type && singleTop(intent)) {
                if (!homeShown) top.pause();
                top.newIntent(delivered(intent));
                if (homeShown) top.restart();
                top.resume();
                homeShown = false;
                continue;
            }
            if (type == DashboardActivity.class && service == null) {
                startService();
            }
            if (top != null) {
                top.pause();
                if (!top.get().isFinishing()) top.stop();
            }
            stack.add(Robolectric.buildActivity(type, delivered(intent)).setup());
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                if (i == stack.size() - 1) controller.pause();
                controller.stop().destroy();
                stack.remove(i);
                if (i == stack.size() && i > 0) stack.get(i - 1).restart().resume();
            }
        }
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper in step with the clock until the condition holds, for at most 10 s. */
    void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    <T extends Activity> T awaitActivity(Class<T> type) {
        idleUntil(() -> type.isInstance(top()));
        return type.cast(top());
    }

    <T extends Dialog> T awaitDialog(Class<T> type) {
        idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** The router device the dashboard was opened with, as the app rebuilds it from the intent. */
    static RouterDevice routerDevice(DashboardActivity dashboard) {
        return dashboard.getIntent().<RouterDeviceParcelWrapper>getParcelableExtra("Parcel").routerDevice();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the dashboard's drawer with its menu button and taps one of its items. */
    void tapDrawerItem(DashboardActivity dashboard, int itemId) {
        DrawerLayout drawer = (DrawerLayout) dashboard.findViewById(R.id.drawer_layout);
        View items = dashboard.findViewById(R.id.right_drawer);
        dashboard.findViewById(R.id.button_menu).performClick();
        idleUntil(() -> drawFrame(dashboard) && drawer.isDrawerOpen(items));
        dashboard.findViewById(itemId).performClick();
        idleUntil(() -> drawFrame(dashboard) && !drawer.isDrawerVisible(items));
    }

    /** Draws a frame of the activity's window, which moves the drawer's animation on. */
    private static boolean drawFrame(Activity activity) {
        View window = activity.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** Answers the admin login dialog that the app shows. */
    void login(String password, boolean remember) {
        WebViewLoginDialog dialog = awaitDialog(WebViewLoginDialog.class);
        ((EditText) dialog.findViewById(R.id.admin_password)).setText(password);
        ((CheckBox) dialog.findViewById(R.id.remember_me)).setChecked(remember);
        dialog.findViewById(R.id.loginButton).performClick();
    }

    static boolean shows(ImageView image, int drawableId) {
        return image.getDrawable().getConstantState().equals(image.getContext().getDrawable(drawableId).getConstantState());
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The service the dashboard starts and binds, created as the system would create it. */
    private void startService() {
        service = Robolectric.buildService(SmsBackgroundService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SmsBackgroundService.class),
                service.onBind(null));
    }

    private boolean singleTop(Intent intent) {
        try {
            return (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                    || app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(ComponentName component) {
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
