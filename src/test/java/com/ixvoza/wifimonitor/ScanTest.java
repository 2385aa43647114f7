/*
 * Checks that a scanned Wi-Fi QR code adds that network, in two ways. Through the screens, it
 * opens the scanner from the start's no-Wi-Fi dialog and shows the camera a drawn code. Directly,
 * it hands decoded results to WifiProvisioner. Either way the outcome is read from WifiManager's
 * configured networks, which onlyNetwork expects to hold exactly one entry. show does the screen
 * path: it creates the preview surface, fires its callbacks, then sends one NV21 frame built by
 * frame.
 */
package com.ixvoza.wifimonitor;

import static com.ixvoza.wifimonitor.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;

/** Job 15: scanning a Wi-Fi QR code adds that network. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    @Rule
    public final AppHost host = new AppHost();
    private WifiManager wifi;

    @Before
    public void setUp() {
        // The test reads Robolectric's WifiManager to see which networks the app configured.
        wifi = host.app.getSystemService(WifiManager.class);
    }

    @Test
    public void scannedWifiCodeAddsTheWpaNetwork() throws Exception {
        show("WIFI:S:Cafe Guest;T:WPA;P:espresso42;;");
        InfoDialog dialog = host.awaitDialog(InfoDialog.class);
        assertEquals("The Wi-Fi network has been added.", text(dialog, R.id.error_text));
        WifiConfiguration network = onlyNetwork();
        // The SSID and the key are stored wrapped in double quotes, as WifiConfiguration takes
        // plain-text values.
        assertEquals("\"Cafe Guest\"", network.SSID);
        assertEquals("\"espresso42\"", network.preSharedKey);
        assertTrue(network.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));

        // Closing the success dialog returns to StartActivity.
        dialog.findViewById(R.id.close_button).performClick();
        host.awaitActivity(StartActivity.class);
    }

    @Test
    public void codeThatIsNotAWifiCodeShowsTheErrorDialog() throws Exception {
        // A web address decodes as a QR code but has no WIFI: form, so the error dialog shows and
        // nothing is added.
        show("https://example.com/menu");
        assertEquals("This is not a Wi-Fi QR code.", text(host.awaitDialog(InfoDialog.class), R.id.error_text));
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void provisionerPicksOpenWepAndWpaNetworks() {
        // The observer does nothing, because this case only checks the networks that
        // handleScanResult writes.
        WifiProvisioner provisioner = new WifiProvisioner(new WifiProvisioner.Observer() {
            public void notValidWifiQRCode() {}
            public void errorProvisioningWifi() {}
            public void wifiProvisioned() {}
        }, new WifiManagerWrapper(host.app));

        // nopass gives an open network with key management NONE.
        provisioner.handleScanResult(result("WIFI:S:Open;T:nopass;;"));
        assertTrue(onlyNetwork().allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        // Without a T field the network is open too, and P does not become a WEP key.
        // onlyNetwork's count of one shows the same SSID was not added a second time.
        provisioner.handleScanResult(result("WIFI:S:Open;P:pw;;"));
        assertEquals(null, onlyNetwork().wepKeys[0]);

        // The network is removed first so that onlyNetwork's count of one holds for the next scan.
        wifi.removeNetwork(onlyNetwork().networkId);
        // A lowercase prefix and fields in another order are accepted. H:TRUE marks the SSID
        // hidden, and the WEP key is quoted.
        provisioner.handleScanResult(result("wifi:T:WEP;S:Old;P:abcde;H:TRUE;;"));
        WifiConfiguration wep = onlyNetwork();
        assertEquals("\"abcde\"", wep.wepKeys[0]);
        assertTrue(wep.hiddenSSID);

        wifi.removeNetwork(wep.networkId);
        // WPA2 gets a quoted pre-shared key, and H:false leaves the SSID not hidden.
        provisioner.handleScanResult(result("WIFI:S:Home;T:WPA2;P:secret;H:false;;"));
        WifiConfiguration wpa = onlyNetwork();
        assertEquals("\"secret\"", wpa.preSharedKey);
        assertEquals(false, wpa.hiddenSSID);
    }

    /** Opens the scanner from the start's no-Wi-Fi dialog and shows the camera a code. */
    private void show(String code) throws Exception {
        // Camera permission is granted and Wi-Fi is turned off, so StartActivity shows
        // NoWifiDialog, whose scan button opens the scanner.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        host.wifi(false);
        host.launch(StartActivity.class);
        host.awaitDialog(NoWifiDialog.class).findViewById(R.id.scanButton).performClick();
        ScanQRCodeActivity scanner = host.awaitActivity(ScanQRCodeActivity.class);
        FrameLayout preview = (FrameLayout) scanner.findViewById(R.id.camera_preview);
        // The scanner adds its preview view asynchronously, so the test waits for it.
        host.idleUntil(() -> preview.getChildCount() == 1);

        // The system creates the preview's surface, of the view's size, then the camera delivers a
        // frame.
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(surface).getFakeSurfaceHolder();
        Rect frame = new Rect(0, 0, surface.getWidth(), surface.getHeight());
        // getSurfaceFrame is answered with the view-sized rectangle, and every other call is
        // passed on to Robolectric's fake holder.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurfaceFrame") ? frame : method.invoke(fake, args));
        for (SurfaceHolder.Callback callback : fake.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is taken from the view's _camera field, and its preview size sets the frame's
        // dimensions.
        Camera camera = ReflectionHelpers.getField(surface, "_camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
    }

    /** An NV21 frame whose luminance plane holds the code, centred. */
    private static byte[] frame(String code, int width, int height) throws Exception {
        // side leaves a 20-pixel margin on the shorter edge. For a 640×480 preview, side is 440
        // and the code is centred at offsets 100 and 20.
        int side = Math.min(width, height) - 40;
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size luminance plane followed by half as many chroma bytes. Only the
        // first width*height bytes are written and the rest stay zero, so 640×480 gives 460800
        // bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int qx = x - (width - side) / 2, qy = y - (height - side) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < side && qy < side && matrix.get(qx, qy);
                // Dark modules become 0 and everything else becomes 255, so the area around the
                // code is white.
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    private WifiConfiguration onlyNetwork() {
        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        assertEquals(1, networks.size());
        return networks.get(0);
    }

    private static Result result(String text) {
        return new Result(text, null, null, BarcodeFormat.QR_CODE);
    }
}
