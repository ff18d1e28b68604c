/*
 * Walks each sub-page of SettingActivity against a bound panel double. Each test opens its page
 * through a setting bar and feeds status or query replies, then checks the starting widget values.
 * It then changes one value and checks the exact frame and sequence number written to
 * ARM_DISARM_LS, and the reply that confirms it. Before the real write, a bare 0x80 reply must
 * show the wrong-password error and close the wait dialog. Pages started without their extras, or
 * with empty ones, must finish at once.
 */
package com.fennoro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.fennoro.adapter.DeviceAdapter;
import com.fennoro.lib.wheel.WheelView;
import com.fennoro.widget.SwitchView;
import com.gizwits.gizwifisdk.api.GizWifiDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** Siren, timers, panel clock, switches, alarm phones, SMS phones. */
public class SettingPagesTest extends AppTest {
    /**
     * Set by open() and read by wrote, confirmed and wrongPassword, so open must run first in
     * every test.
     */
    private GizWifiDevice panel;

    /**
     * Binds the panel and binds one DeviceAdapter row for it. It then starts SettingActivity with
     * non-empty "data" and "timeData" extras, since empty ones make pages finish. It clicks child
     * 2 of the given bar, runs pending work and feeds the replies in order. Finally it requires
     * that the next started activity is the page and starts it with that same intent.
     */
    private <T extends Activity> T open(Class<T> page, int bar, int[]... replies) {
        panel = boundPanel("did-1");
        DeviceAdapter list = new DeviceAdapter(app);
        list.setDevices(Collections.singletonList(panel));
        RecyclerView.Adapter adapter = list;
        // The raw Adapter type allows createViewHolder and bindViewHolder to be called directly on
        // position 0.
        adapter.bindViewHolder(adapter.createViewHolder(new FrameLayout(app), 0), 0);
        Intent intent = new Intent().putExtra("device", panel).putExtra("data", "x").putExtra("timeData", "x");
        SettingActivity setting = start(SettingActivity.class, intent);
        ((ViewGroup) setting.findViewById(bar)).getChildAt(2).performClick();
        idle();
        for (int[] reply : replies) {
            report(panel, reply);
        }
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(page.getName(), next.getComponent().getClassName());
        return start(page, next);
    }

    /**
     * Builds a 44-value 0x82 reply with a fixed head in slots 0 to 7, then sets index/value pairs:
     * status(8, 5) puts 5 in slot 8. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] status(int... indexValue) {
        int[] bytes = new int[44];
        int[] head = {0x82, 1, 0x20, 0x24, 0x02, 0x29, 0x08, 0x30};
        System.arraycopy(head, 0, bytes, 0, head.length);
        for (int i = 0; i < indexValue.length; i += 2) {
            bytes[indexValue[i]] = indexValue[i + 1];
        }
        return bytes;
    }

    /**
     * The expected frame is size bytes long: the given ints cast to byte, followed by zeros.
     */
    private void wrote(int sn, int size, int... bytes) {
        byte[] want = new byte[size];
        for (int i = 0; i < bytes.length; i++) {
            want[i] = (byte) bytes[i];
        }
        assertArrayEquals(want, (byte[]) panel.getLastWrite().get("ARM_DISARM_LS"));
        assertEquals(sn, panel.getLastWriteSn());
    }

    /**
     * Feeds the echo reply, then requires a success toast and a closed dialog.
     */
    private void confirmed(int... reply) {
        report(panel, reply);
        assertEquals(text(R.string.operator_success), toast());
        assertFalse(dialog().isShowing());
    }

    /**
     * The page stays open after this, so the real write can follow on the same page.
     */
    private void wrongPassword(View apply) {
        apply.performClick();
        report(panel, 0x80);
        assertEquals(text(R.string.error_device_password), toast());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void pagesOpenedWithoutTheirExtrasCloseWithoutCrashing() {
        GizWifiDevice device = boundPanel("did-1");
        // Every page must finish during create with no extras, with only the device, and with
        // empty "data" and "timeData".
        for (Class<? extends Activity> page : Arrays.asList(ControlActivity.class, SettingActivity.class,
                SettingJinghaoActivity.class, SettingTimerActivity.class, SettingTimeActivity.class, SettingSwitchActivity.class)) {
            for (Intent intent : new Intent[] {new Intent(), new Intent().putExtra("device", device),
                    new Intent().putExtra("device", device).putExtra("data", "").putExtra("timeData", "")}) {
                assertTrue(Robolectric.buildActivity(page, intent).create().get().isFinishing());
            }
        }
    }

    @Test
    public void sirenVolumeIsWrittenAndConfirmed() {
        // The volume wheel starts at 5 from slot 8. Choosing 7 writes a 6-byte 0x04 frame with sn
        // 26, and the 0x84, 7 echo confirms it.
        SettingJinghaoActivity page = open(SettingJinghaoActivity.class, R.id.layout_jinghao_set, status(8, 5));
        WheelView volume = page.findViewById(R.id.date_sound_size);
        assertEquals(5, volume.getCurrentItem());
        wrongPassword(page.findViewById(R.id.sound_size_apply));
        volume.setCurrentItem(7);
        page.findViewById(R.id.sound_size_apply).performClick();
        wrote(26, 6, 0x04, 1, 2, 3, 4, 7);
        confirmed(0x84, 7);
    }

    @Test
    public void alarmTimeWindowIsWrittenAndTheReplyShown() {
        // Slots 21 to 26 set the start and end times and the first day flags, which check check2.
        SettingTimerActivity page = open(SettingTimerActivity.class, R.id.layout_timer_set,
                status(21, 8, 23, 18, 24, 30, 25, 1, 26, 1));
        CheckBox sunday = page.findViewById(R.id.check7);
        assertTrue(((CheckBox) page.findViewById(R.id.check2)).isChecked());
        wrongPassword(page.findViewById(R.id.timer_set_apply));
        ((WheelView) page.findViewById(R.id.date_hour1)).setCurrentItem(9);
        sunday.performClick();
        page.findViewById(R.id.timer_set_apply).performClick();
        // The frame holds hour 9, minute 0, 18, 30 and seven day flags, the last set by the Sunday
        // tap.
        wrote(301, 50, 0x1C, 1, 2, 3, 4, 9, 0, 18, 30, 1, 1, 0, 0, 0, 0, 1);
        // The reply's 0 in the last flag slot unchecks Sunday, so the reply, not the tap, decides
        // the shown state.
        confirmed(0x9c, 9, 0, 18, 30, 1, 1, 0, 0, 0, 0, 0);
        assertFalse(sunday.isChecked());
    }

    @Test
    public void panelClockIsWrittenAndTheReplyShown() {
        SettingTimeActivity page = open(SettingTimeActivity.class, R.id.layout_time_set, status());
        WheelView minute = page.findViewById(R.id.date_minute);
        // With the status head the day wheel starts at index 28.
        assertEquals(28, ((WheelView) page.findViewById(R.id.date_day)).getCurrentItem());
        wrongPassword(page.findViewById(R.id.time_set_apply));
        minute.setCurrentItem(45);
        page.findViewById(R.id.time_set_apply).performClick();
        wrote(24, 11, 0x10, 1, 2, 3, 4, 20, 24, 2, 29, 8, 45);
        // The reply's 0x46 is shown as minute 46, although the written frame carried the wheel's
        // 45 as is.
        confirmed(0x90, 0x20, 0x24, 0x02, 0x29, 0x08, 0x46);
        assertEquals(46, minute.getCurrentItem());
    }

    @Test
    public void februaryHas29DaysOnlyInLeapYears() {
        SettingTimeActivity page = open(SettingTimeActivity.class, R.id.layout_time_set, status());
        WheelView year = page.findViewById(R.id.date_year);
        WheelView day = page.findViewById(R.id.date_day);
        // The year wheel index is year minus 1990. Setting the day to -1 selects its last entry,
        // so 28 means 29 days.
        for (int leap : new int[]{2024, 2000}) {
            year.setCurrentItem(leap - 1990);
            page.updateDayOptions();
            day.setCurrentItem(-1);
            assertEquals(28, day.getCurrentItem());
        }
        year.setCurrentItem(2023 - 1990);
        page.updateDayOptions();
        // For 2023 the selected day drops below 28 once 3 seconds pass, and the last day index is
        // 27.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        idle();
        assertTrue(day.getCurrentItem() < 28);
        day.setCurrentItem(-1);
        assertEquals(27, day.getCurrentItem());
    }

    @Test
    public void switchIsWrittenAndTheReplyShown() {
        SettingSwitchActivity page = open(SettingSwitchActivity.class, R.id.layout_switch_set, status());
        SwitchView lowVoltage = page.findViewById(R.id.switch_low_voltage_alarm);
        // Child 0 starts disabled. Tapping child 1 writes a 6-byte frame with head 8 and value 1
        // at sn 12, and after the 0x88, 1 echo child 1 is disabled.
        assertFalse(lowVoltage.getChildAt(0).isEnabled());
        wrongPassword(lowVoltage.getChildAt(1));
        lowVoltage.getChildAt(1).performClick();
        wrote(12, 6, 8, 1, 2, 3, 4, 1);
        confirmed(0x88, 1);
        assertFalse(lowVoltage.getChildAt(1).isEnabled());
    }

    @Test
    public void alarmPhoneIsCheckedWrittenAndShown() {
        // Two 0x9e query replies fill the phone fields when the page opens.
        AlarmPhoneActivity page = open(AlarmPhoneActivity.class, R.id.layout_alarm_phone,
                new int[]{0x9e, 1, 3, 2, 1, 1, 0, 1, 2}, new int[]{0x9e, 2, 0, 0});
        EditText second = page.findViewById(R.id.edit2);
        assertEquals("110", ((EditText) page.findViewById(R.id.edit1)).getText().toString());
        second.setText("55a1");
        // "55a1" is rejected with a format toast and nothing new is written, so the last frame is
        // still the 0x1e query with sn 4.
        page.findViewById(R.id.text2).performClick();
        assertEquals(text(R.string.phone_format_error), toast());
        wrote(4, 6, 0x1e, 1, 2, 3, 4, 2);
        second.setText("5551");
        page.findViewById(R.id.text2).performClick();
        // "5551" writes slot 2, its digit count 4, then the digits 5, 5, 5, 1 in a 50-byte 0x19
        // frame with sn 101.
        wrote(101, 50, 0x19, 1, 2, 3, 4, 2, 4, 5, 5, 5, 1);
        // The field is cleared before the reply, so the echoed digits must refill it.
        second.setText("");
        confirmed(0x99, 2, 4, 5, 5, 5, 1);
        assertEquals("5551", second.getText().toString());
    }

    @Test
    public void smsPhoneIsCheckedWrittenAndShown() {
        MessagePhoneActivity page = open(MessagePhoneActivity.class, R.id.layout_message_phone,
                new int[]{0x9f, 1, 1, 1, 9, 8}, new int[]{0x9f, 2, 1, 0, 7});
        EditText first = page.findViewById(R.id.edit1);
        assertEquals("7", ((EditText) page.findViewById(R.id.edit3)).getText().toString());
        // A 21-digit number gets a length toast. "1234567" then writes slot 1, count 7 and the
        // seven digits with sn 102.
        first.setText("123456789012345678901");
        page.findViewById(R.id.text1).performClick();
        assertEquals(text(R.string.phone_length_error), toast());
        wrote(4, 6, 0x1f, 1, 2, 3, 4, 2);
        first.setText("1234567");
        page.findViewById(R.id.text1).performClick();
        wrote(102, 50, 0x1A, 1, 2, 3, 4, 1, 7, 1, 2, 3, 4, 5, 6, 7);
        first.setText("");
        confirmed(0x9a, 1, 7, 1, 2, 3, 4, 5, 6, 7);
        assertEquals("1234567", first.getText().toString());
    }
}
