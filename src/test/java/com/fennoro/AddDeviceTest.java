/*
 * Exercises DeviceActivity's add menu. Each test signs in, opens an entry through menu and follows
 * the screen it starts. scan draws a QR code into a preview frame and hands it to the shadow
 * camera, so the real CaptureHandler decode path runs. The AirLink tests step through the three
 * setup screens. They move the main looper with idle and later so the SDK's replies and the
 * screens' timers fire.
 */
package com.fennoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.SurfaceView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.fennoro.database.AppPreferences;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Add menu: QR scan, AirLink Wi-Fi setup, feedback, log out. */
public class AddDeviceTest extends AppTest {

    /**
     * Taps the add button, then one entry of the popup, and returns the intent that entry started,
     * or null if there was none.
     */
    private static Intent menu(DeviceActivity devices, int item) {
        devices.findViewById(R.id.image_button_add).performClick();
        devices.popupWindow.getContentView().findViewById(item).performClick();
        return shadowOf(devices).getNextStartedActivity();
    }

    private static void scan(DeviceActivity devices, String content) throws Exception {
        CaptureActivity capture = start(CaptureActivity.class, menu(devices, R.id.text_add1));
        // Called by hand so the capture screen sets up its camera; the next line reads the Camera
        // its CameraManager holds.
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.capture_preview)).getHolder());
        Camera camera = ReflectionHelpers.getField(capture.getCameraManager(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 100, 100);
        // A YUV 4:2:0 frame holds width*height luminance bytes plus half as many chroma bytes, so
        // 3/2 bytes per pixel. For example, 640x480 needs 460800 bytes. Only the luminance plane
        // is drawn into.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 255 is white luminance; dark modules are set to 0 below, so the code reads as black on
        // white.
        Arrays.fill(frame, (byte) 255);
        // Centres the 100x100 code, since CaptureHandler decodes only the part inside the framing
        // rectangle.
        int left = (size.width - 100) / 2;
        int top = (size.height - 100) / 2;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                if (qr.get(x, y)) {
                    // Row-major index into the luminance plane: row top+y, column left+x.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        // Fires the one-shot callback CaptureHandler asked for, which posts the frame to it; idle
        // then runs the decode.
        shadowOf(camera).invokePreviewCallback(frame);
        idle();
        assertTrue(capture.isFinishing());
    }

    private static String content() {
        return dialog().getContentView().getText().toString();
    }

    @Test
    public void scanningAPanelsQrCodeBindsIt() throws Exception {
        signIn("ann@example.com", "secret");
        // A panel within reach with the did that the second QR code names.
        GizWifiDevice panel = GizWifiSDK.putDeviceInReach("AC:CF:23:00:00:03", "did-qr", "YOUR_PRODUCT_KEY", "Panel");
        DeviceActivity devices = start(DeviceActivity.class);
        idle();
        // Text that is not a device code still closes the scanner (scan asserts that) but binds
        // nothing.
        scan(devices, "hello");
        assertFalse(panel.isBind());
        scan(devices, "product_key=YOUR_PRODUCT_KEY&did=did-qr&passcode=p9");
        assertTrue(panel.isBind());
    }

    @Test
    public void airLinkSetupOnboardsAndBindsThePanel() throws Exception {
        signIn("ann@example.com", "secret");
        DeviceActivity devices = start(DeviceActivity.class);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("\"Home\"");
        // The shadow Wi-Fi manager reports a connection to "Home" in quotes, and the screen is
        // expected to show the name without them.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ActivityController<AirLinkAddDeviceActivity1> first =
                Robolectric.buildActivity(AirLinkAddDeviceActivity1.class, menu(devices, R.id.text_add2)).setup();
        TextView name = first.get().findViewById(R.id.text_wifi);
        // Polls for up to about two seconds, 200 tries of 10 ms, running posted main-looper work
        // between tries until the name appears.
        for (int i = 0; i < 200 && name.length() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("Home", name.getText().toString());
        first.get().findViewById(R.id.text_button_next).performClick();
        // No password was typed, so Next first asks to confirm an empty Wi-Fi password.
        assertEquals(text(R.string.sure_empty_wifi_password), content());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        first.pause().stop().destroy();
        Intent toSecond = shadowOf(first.get()).getNextStartedActivity();
        // The SSID reaches the second screen in the ssid extra.
        assertEquals("Home", toSecond.getStringExtra("ssid"));

        AirLinkAddDeviceActivity2 second = start(AirLinkAddDeviceActivity2.class, toSecond);
        second.findViewById(R.id.text_button_next).performClick();
        AirLinkAddDeviceActivity3 third = follow(second, AirLinkAddDeviceActivity3.class);
        TextView time = third.findViewById(R.id.text_time);
        for (int i = 0; i < 200 && time.length() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        // Right after the third screen starts, text_time holds a number above 50.
        assertTrue(Integer.parseInt(time.getText().toString()) > 50);
        // A panel enters setup mode after the third screen has started; three seconds of looper
        // time later it is bound and the screen has closed.
        GizWifiDevice panel = GizWifiSDK.putDeviceInConfigMode("AC:CF:23:00:00:09", "did-new", "YOUR_PRODUCT_KEY", "Panel");
        idle();
        later(3000);
        assertTrue(panel.isBind());
        assertTrue(third.isFinishing());
    }

    @Test
    public void airLinkWithNoPanelInSetupModeTimesOutWithTheFailureDialog() {
        signIn("ann@example.com", "secret");
        Intent intent = new Intent(app, AirLinkAddDeviceActivity3.class).putExtra("ssid", "Home").putExtra("password", "pw");
        AirLinkAddDeviceActivity3 third = start(AirLinkAddDeviceActivity3.class, intent);
        // No dialog after 59000 ms and the failure dialog after 60000 ms: with no panel in setup
        // mode, the screen gives up after one minute.
        later(59000);
        assertNull(dialog());
        later(1000);
        assertEquals(text(R.string.config_device_failed1), content());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(third.isFinishing());
    }

    @Test
    public void feedbackThanksAndLogOutEndsTheSession() {
        signIn("ann@example.com", "secret");
        DeviceActivity devices = start(DeviceActivity.class);
        idle();
        // text_add3 is only checked by its thank-you toast; the intent it may start is not looked
        // at.
        menu(devices, R.id.text_add3);
        assertEquals(text(R.string.feedback_update_success), toast());
        // Logging out starts LoginActivity, empties the saved token and uid and finishes the
        // device list.
        assertEquals(LoginActivity.class.getName(), menu(devices, R.id.text_quit).getComponent().getClassName());
        assertEquals("", AppPreferences.getInstance().getRecentLoginToken(app));
        assertEquals("", AppPreferences.getInstance().getRecentLoginUid(app));
        assertTrue(devices.isFinishing());
    }
}
