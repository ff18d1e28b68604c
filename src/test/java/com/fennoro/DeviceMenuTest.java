/*
 * Exercises the long-press popup on the device list, which renames a device, stores a device
 * password or unbinds it. It also covers the page reached from the discover bar, where unbound
 * rows bind on confirm and bound rows show hardware info. Each action opens a dialog that is read
 * through dialog(), so every step relies on the dialog from the step before being the one showing.
 */
package com.fennoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.fennoro.database.AppPreferences;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;

import org.junit.Test;

/** Device long-press menu, new devices. */
public class DeviceMenuTest extends AppTest {

    /**
     * RecyclerView creates no child rows until it is measured and laid out, so a 480x800 layout is
     * forced first. With an empty adapter, getChildAt(0) returns null.
     */
    private static View row(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(0);
    }

    /**
     * A long press on the first row opens popupWindow. In these tests text1 renames, text2 unbinds
     * and text3 sets the password.
     */
    private static void menu(DeviceActivity devices, int item) {
        row(devices).performLongClick();
        devices.popupWindow.getContentView().findViewById(item).performClick();
    }

    /**
     * Reads the action button of whichever dialog dialog() currently returns.
     */
    private static View button(DialogAction action) {
        return dialog().getActionButton(action);
    }

    private static String state(View row) {
        return ((TextView) row.findViewById(R.id.text_state)).getText().toString();
    }

    @Test
    public void longPressMenuRenamesStoresThePasswordAndUnbinds() {
        signIn("ann@example.com", "secret");
        GizWifiDevice panel = boundPanel("did-1");
        DeviceActivity devices = start(DeviceActivity.class);
        idle();

        menu(devices, R.id.text1);
        // A confirmed rename sets the panel alias, toasts success and refreshes the row's name.
        dialog().getInputEditText().setText("Hall");
        button(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("Hall", panel.getAlias());
        assertEquals(text(R.string.operator_success), toast());
        assertEquals("Hall", ((TextView) row(devices).findViewById(R.id.text_name)).getText().toString());

        menu(devices, R.id.text3);
        // Three digits keep the positive button disabled; four are accepted and stored under the
        // device id.
        dialog().getInputEditText().setText("567");
        assertFalse(button(DialogAction.POSITIVE).isEnabled());
        dialog().getInputEditText().setText("5678");
        button(DialogAction.POSITIVE).performClick();
        assertEquals("5678", AppPreferences.getInstance().getDevicePassword(app, "did-1"));

        menu(devices, R.id.text2);
        // Confirming the unbind clears isBind and empties the list.
        button(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(panel.isBind());
        assertEquals(text(R.string.operator_success), toast());
        assertEquals(0, ((RecyclerView) devices.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void unbindRefusedByTheCloudKeepsTheDeviceAndSaysWhy() {
        signIn("ann@example.com", "secret");
        GizWifiDevice panel = boundPanel("did-1");
        DeviceActivity devices = start(DeviceActivity.class);
        idle();
        // The token changes after the list has loaded, so the device shows but the unbind request
        // is refused. The device stays bound, and the toast puts the error name after a colon.
        AppPreferences.getInstance().setRecentLoginToken(app, "stale");
        menu(devices, R.id.text2);
        button(DialogAction.POSITIVE).performClick();
        idle();
        assertTrue(panel.isBind());
        assertEquals(text(R.string.operator_failed) + ":GIZ_OPENAPI_TOKEN_INVALID", toast());
    }

    @Test
    public void newDevicesBindsAnUnboundOneThenShowsItsHardwareInfo() {
        signIn("ann@example.com", "secret");
        // This device is in reach but unbound. Clicking the discover bar starts
        // UnboundDeviceActivity, and its intent is passed on as is.
        GizWifiDevice fresh = GizWifiSDK.putDeviceInReach("AC:CF:23:00:00:02", "did-2", "YOUR_PRODUCT_KEY", "Other");
        DeviceActivity devices = start(DeviceActivity.class);
        idle();
        devices.findViewById(R.id.layout_discover).performClick();
        Intent intent = shadowOf(devices).getNextStartedActivity();
        UnboundDeviceActivity unbound = start(UnboundDeviceActivity.class, intent);

        View row = row(unbound);
        assertEquals(text(R.string.unbound), state(row));
        // Tapping an unbound row asks whether to bind it: negative leaves it unbound, positive
        // binds it and toasts success.
        row.performClick();
        button(DialogAction.NEGATIVE).performClick();
        idle();
        assertFalse(fresh.isBind());

        row.performClick();
        button(DialogAction.POSITIVE).performClick();
        idle();
        assertTrue(fresh.isBind());
        assertEquals(text(R.string.operator_success), toast());

        // The row is fetched again because the adapter rebinds after binding. Its state now reads
        // bounded, and a tap opens an info dialog whose lines end in \r\n.
        row = row(unbound);
        assertEquals(text(R.string.bounded), state(row));
        row.performClick();
        idle();
        String info = dialog().getContentView().getText().toString();
        assertTrue(info, info.contains("Product Key:YOUR_PRODUCT_KEY\r\nDevice ID:did-2\r\n"));
    }
}
