/*
 * Drives the control screen against a bound panel double. It opens a device, feeds a status reply,
 * then taps the mode switch, alarm, camera and message buttons. Each step checks the bytes written
 * to the panel's ARM_DISARM_LS field, the sequence number sent with them, and how later panel
 * replies change the view. The inherited helpers keep state between steps, so every test must sign
 * in, bind, open and reply in that order.
 */
package com.fennoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennoro.widget.SwitchImageView;
import com.gizwits.gizwifisdk.api.GizWifiDevice;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Control. */
public class ControlTest extends AppTest {

    /**
     * The list starts ControlActivity only after the panel answers, so the 0x82 reply must come
     * after the device is opened and before follow.
     */
    static ControlActivity openControl(GizWifiDevice panel, int state) {
        DeviceActivity devices = openFirstDevice();
        report(panel, reply(44, 0x82, state));
        return follow(devices, ControlActivity.class);
    }

    /**
     * Pads head with zeros up to length, or truncates it: reply(44, 0x82, 3) gives 0x82, 3 and
     * then 42 zeros.
     */
    static int[] reply(int length, int... head) {
        return Arrays.copyOf(head, length);
    }

    /**
     * Joins the last written frame and its sequence number into one string, so a single assert
     * covers both; bytes print signed, so 0x80 shows as -128.
     */
    static String written(GizWifiDevice panel) {
        return Arrays.toString((byte[]) panel.getLastWrite().get("ARM_DISARM_LS")) + " sn " + panel.getLastWriteSn();
    }

    @Test
    public void modesAndAlarmAreSentAndRepliesUpdateTheView() throws InterruptedException {
        signIn("ann@example.com", "secret");
        GizWifiDevice panel = boundPanel("did-1");
        ControlActivity control = openControl(panel, 3);
        SwitchImageView modes = control.findViewById(R.id.switch_defence_state);
        // The state 3 passed to openControl selects index 3.
        assertEquals(3, modes.getSelectedIndex());
        modes.getChildAt(0).performClick();
        // The first tap writes the same frame and sequence number as the status query sent when a
        // device is opened.
        assertEquals("[2, 1, 2, 3, 4, -128] sn 4", written(panel));

        // Each triple is {index tapped, last byte written, expected sn}: {3, 3, 4} writes [3, 1,
        // 2, 3, 4, 3] sn 4. Index and value differ for 0 and 2. An 0x83 reply echoing the value
        // moves the selection and toasts success.
        for (int[] tap : new int[][] {{3, 3, 4}, {2, 0, 3}, {0, 2, 2}, {1, 1, 1}}) {
            modes.getChildAt(tap[0]).performClick();
            assertEquals("[3, 1, 2, 3, 4, " + tap[1] + "] sn " + tap[2], written(panel));
            report(panel, 0x83, tap[1]);
            assertEquals(tap[0], modes.getSelectedIndex());
            assertEquals(text(R.string.operator_success), toast());
        }

        ImageView alarm = control.findViewById(R.id.image_gaojing);
        alarm.performClick();
        assertEquals("[32, 1, 2, 3, 4, 1] sn 5", written(panel));
        // A bare 0x80 reply is shown as a wrong device password. After the second tap, an 0xa0
        // reply of 1 swaps in the ic_c_3_on image.
        report(panel, 0x80);
        assertEquals(text(R.string.error_device_password), toast());
        alarm.performClick();
        report(panel, 0xa0, 1);
        assertEquals(R.drawable.ic_c_3_on, shadowOf(alarm.getDrawable()).getCreatedFromResId());

        control.findViewById(R.id.image_camera).performClick();
        assertEquals(text(R.string.gsm_app_not_install), toast());
        control.findViewById(R.id.image_message).performClick();
        assertEquals(MessageActivity.class.getName(), nextStarted(control));

        report(panel, 0x83, 3);
        // After this reply the switch holds a blinkThread, read by reflection; detaching the view
        // must end that thread within 1500 ms.
        Thread blink = ReflectionHelpers.getField(modes, "blinkThread");
        ((ViewGroup) modes.getParent()).removeView(modes);
        blink.join(1500);
        assertFalse(blink.isAlive());
    }
}
