/*
 * Covers the launcher and the device list. It checks the redirect to login when nobody is signed
 * in and the list of bound devices next to a count of devices in reach. It also checks logout when
 * the cloud refuses the stored token, and opening a device. Opening writes a status query, and
 * only the panel's reply starts the control screen.
 */
package com.fennoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fennoro.database.AppPreferences;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Main screen, device list, open a device. */
public class DeviceListTest extends AppTest {

    @Test
    public void mainScreenWithoutLoginOpensLogin() {
        // Only create runs and nobody is signed in, so MainActivity must start LoginActivity and
        // finish itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void deviceListShowsBoundAndCountsNewDevices() {
        signIn("ann@example.com", "secret");
        boundPanel("did-1");
        // This second device is in reach but not bound. The list therefore holds only the bound
        // panel, and the discover bar counts the other with " 1 ".
        GizWifiSDK.putDeviceInReach("AC:CF:23:00:00:02", "did-2", "YOUR_PRODUCT_KEY", "Other");
        MainActivity main = start(MainActivity.class);
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
            .contains(Manifest.permission.CAMERA));
        idle();
        // The list and discover bar are read only after time has moved on by 2500 ms.
        later(2500);
        // DeviceActivity runs inside MainActivity's LocalActivityManager under the id
        // "DeviceActivity", so it is fetched there and not started.
        DeviceActivity devices = (DeviceActivity) main.getLocalActivityManager().getActivity("DeviceActivity");
        RecyclerView list = devices.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView discover = devices.findViewById(R.id.text_discover);
        assertEquals(View.VISIBLE, devices.findViewById(R.id.layout_discover).getVisibility());
        assertTrue(discover.getText().toString().contains(" 1 "));
    }

    @Test
    public void aTokenTheCloudRefusesLogsOut() {
        signIn("ann@example.com", "secret");
        // With a token the cloud double refuses, loading the list must clear the stored uid to "",
        // start LoginActivity and toast that the session is invalid.
        AppPreferences.getInstance().setRecentLoginToken(app, "expired");
        DeviceActivity devices = start(DeviceActivity.class);
        idle();
        assertEquals("", AppPreferences.getInstance().getRecentLoginUid(app));
        assertEquals(LoginActivity.class.getName(), nextStarted(devices));
        assertEquals(text(R.string.session_invalide), toast());
    }

    @Test
    public void openingADeviceQueriesItsStatusAndTheReplyOpensControl() {
        signIn("ann@example.com", "secret");
        boundPanel("did-1");
        DeviceActivity devices = openFirstDevice();
        GizWifiDevice panel = DeviceActivity.boundDevices.get(0);
        // Opening a device writes sn 4 and the frame [2, 1, 2, 3, 4, -128], where the last byte is
        // 0x80 printed signed.
        assertEquals(4, panel.getLastWriteSn());
        assertEquals("[2, 1, 2, 3, 4, -128]", Arrays.toString((byte[]) panel.getLastWrite().get("ARM_DISARM_LS")));
        // A 44-value reply with head 0x82, 1 and the rest zero is enough for the list to start
        // ControlActivity.
        int[] status = new int[44];
        status[0] = 0x82;
        status[1] = 1;
        report(panel, status);
        assertEquals(ControlActivity.class.getName(), nextStarted(devices));
    }

    @Test
    public void aWrongDevicePasswordReplyIsShown() {
        signIn("ann@example.com", "secret");
        boundPanel("did-1");
        openFirstDevice();
        // A reply of only 0x80 shows the device-password error.
        report(DeviceActivity.boundDevices.get(0), 0x80);
        assertEquals(text(R.string.error_device_password), toast());
    }
}
