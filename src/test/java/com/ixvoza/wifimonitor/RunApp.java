/*
 * Runs the app end to end under Robolectric to look at the result. It starts at StartActivity,
 * waits for the dashboard, prints every visible text and writes a PNG of the screen on top.
 * AppHost is used directly rather than as a rule, so before and after are called by hand around
 * the run. Native graphics mode and a 360×640 dp qualifier give real pixels at a fixed size.
 */
package com.ixvoza.wifimonitor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): opens the app at StartActivity against the router stand-in,
 * with Robolectric as its host, then prints the dashboard's texts and writes its picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RunApp {
    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        // No @Rule runs here, so before does the setup by hand.
        host.before();
        host.storeRouter();
        System.out.println("Router stand-in at " + host.router.lanDomain());
        host.launch(StartActivity.class);
        try {
            host.idleUntil(() -> host.top() instanceof DashboardActivity);
        } catch (AssertionError e) {
            System.out.println("The dashboard did not open in time.");
        }
        Activity screen = host.top();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; native graphics mode is what makes draw
        // fill it with real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
        host.after();
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with all its
     * children, and empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
