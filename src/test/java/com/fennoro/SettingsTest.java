/*
 * Drives the settings page with a signed-in user and a bound panel. Each tap must write one exact
 * frame, the test then reports the panel's reply, and only after that reply does the expected page
 * start. openSettings must run first in every test because it assigns panel, which opened and the
 * later checks all read.
 */
package com.fennoro;

import static com.fennoro.ControlTest.reply;
import static com.fennoro.ControlTest.written;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.fennoro.database.AppPreferences;
import com.gizwits.gizwifisdk.api.GizWifiDevice;

import org.junit.Test;

/** Settings, defence zones, remote learning. */
public class SettingsTest extends AppTest {

    /**
     * Assigned by openSettings and read by opened, so it is null until openSettings has run.
     */
    private GizWifiDevice panel;

    /**
     * Reaches settings the way a user does. The setting tap writes a read frame, and the page is
     * only followed after the reply to that frame is reported.
     */
    private SettingActivity openSettings() {
        signIn("ann@example.com", "secret");
        panel = boundPanel("did-1");
        ControlActivity control = ControlTest.openControl(panel, 0);
        control.findViewById(R.id.layout_setting).performClick();
        assertEquals("[2, 1, 2, 3, 4, -128] sn 4", written(panel));
        report(panel, reply(44, 0x82));
        return follow(control, SettingActivity.class);
    }

    /**
     * Taps an entry, checks the exact frame it wrote, reports the given reply and returns the next
     * started activity's name. It returns null when the reply starts nothing, as with the phone
     * entries' first round.
     */
    private String opened(SettingActivity settings, int entry, String write, int... reply) {
        tap(settings, entry);
        assertEquals(write, written(panel));
        report(panel, reply);
        return nextStarted(settings);
    }

    /**
     * Clicks the third child of the entry's layout, so every entry passed here must be a ViewGroup
     * with at least three children.
     */
    private static void tap(SettingActivity settings, int entry) {
        ((ViewGroup) settings.findViewById(entry)).getChildAt(2).performClick();
    }

    /**
     * Types old password 1234, new password 5678 and the given confirmation, then confirms the
     * dialog.
     */
    private static void changePassword(SettingActivity settings, String confirmation) {
        tap(settings, R.id.layout_modify_pwd);
        View form = dialog().getCustomView();
        ((EditText) form.findViewById(R.id.edit1)).setText("1234");
        ((EditText) form.findViewById(R.id.edit2)).setText("5678");
        ((EditText) form.findViewById(R.id.edit3)).setText(confirmation);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void entriesReadTheirPagesAndThePasswordChangesOnConfirmation() {
        SettingActivity settings = openSettings();
        int[] status = reply(44, 0x82);
        String read = "[2, 1, 2, 3, 4, -128] sn 4";
        assertEquals(SettingJinghaoActivity.class.getName(), opened(settings, R.id.layout_jinghao_set, read, status));
        assertEquals(SettingTimerActivity.class.getName(), opened(settings, R.id.layout_timer_set, read, status));
        assertEquals(SettingTimeActivity.class.getName(), opened(settings, R.id.layout_time_set, read, status));
        assertEquals(SettingSwitchActivity.class.getName(), opened(settings, R.id.layout_switch_set, read, status));
        // Phone entries take two rounds. The first reply starts no page but makes the page write
        // the same command ending in 2, and only the reply to that second frame opens the page.
        assertEquals(null, opened(settings, R.id.layout_alarm_phone, "[30, 1, 2, 3, 4, 1] sn 4", 0x9e, 1, 1, 1, 5, 6));
        assertEquals("[30, 1, 2, 3, 4, 2] sn 4", written(panel));
        report(panel, 0x9e, 2, 0, 0);
        assertEquals(AlarmPhoneActivity.class.getName(), nextStarted(settings));
        assertEquals(null, opened(settings, R.id.layout_message_phone, "[31, 1, 2, 3, 4, 1] sn 4", 0x9f, 1, 1, 0, 7));
        assertEquals("[31, 1, 2, 3, 4, 2] sn 4", written(panel));
        report(panel, 0x9f, 2, 0, 0);
        assertEquals(MessagePhoneActivity.class.getName(), nextStarted(settings));
        assertEquals(DefenceAttributeSetActivity.class.getName(),
            opened(settings, R.id.button_defence_attribute_set, "[19, 1, 2, 3, 4] sn 28", reply(49, 0x93)));
        tap(settings, R.id.layout_study_yaokong_set);
        assertEquals(SettingStudyYaokongActivity.class.getName(), nextStarted(settings));

        changePassword(settings, "5679");
        assertEquals(text(R.string.error_different_password), toast());
        changePassword(settings, "5678");
        // The frame carries the stored password digits 1, 2, 3, 4 after the command byte, then the
        // new digits 5, 6, 7, 8.
        assertEquals("[17, 1, 2, 3, 4, 5, 6, 7, 8] sn 25", written(panel));
        // The stored password is still the old one after the write; it becomes 5678 only once the
        // panel's reply is reported.
        assertEquals("1234", AppPreferences.getInstance().getDevicePassword(app, "did-1"));
        report(panel, 0x91);
        assertEquals("5678", AppPreferences.getInstance().getDevicePassword(app, "did-1"));
    }

    @Test
    public void zoneOptionsAndSwitchesAreSentAndTheRepliesShowOnTheZone() {
        SettingActivity settings = openSettings();
        tap(settings, R.id.button_defence_attribute_set);
        report(panel, reply(49, 0x93, 0, 0, 4));
        DefenceAttributeSetActivity page = follow(settings, DefenceAttributeSetActivity.class);
        // Zone 2 is the second child of daView. After the initial reply ending in 4 it shows the
        // critical style, the same style that option 4 gives in the loop below.
        View zone2 = ((ViewGroup) page.findViewById(R.id.daView)).getChildAt(1);
        assertEquals(R.drawable.bg_attr_critical, shadowOf(zone2.getBackground()).getCreatedFromResId());

        int[] styles = {R.drawable.bg_attr_normal, R.drawable.bg_attr_stay, R.drawable.bg_attr_smart,
            R.drawable.bg_attr_critical, R.drawable.bg_attr_close};
        int[] options = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5};
        // Option n is written as the last frame byte, and the reply 0x94, 1, n restyles zone 2
        // with styles[n - 1]. For n = 3 the frame ends in 2, 3 and the style is bg_attr_smart.
        for (int option = 1; option <= 5; option++) {
            zone2.performClick();
            dialog().getCustomView().findViewById(options[option - 1]).performClick();
            assertEquals("[20, 1, 2, 3, 4, 2, " + option + "] sn 29", written(panel));
            report(panel, 0x94, 1, option);
            assertEquals(styles[option - 1], shadowOf(zone2.getBackground()).getCreatedFromResId());
        }

        zone2.performClick();
        dialog().getCustomView().findViewById(R.id.textView1).performClick();
        // A 0x80 reply to a zone write shows the device-password error toast.
        report(panel, 0x80);
        assertEquals(text(R.string.error_device_password), toast());

        View switch2 = ((ViewGroup) page.findViewById(R.id.daView2)).getChildAt(1);
        switch2.performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("[21, 1, 2, 3, 4, 1, 1] sn 29", written(panel));
        report(panel, 0x95, 1, 1);
        assertEquals(false, dialog().isShowing());
        assertEquals(text(R.string.operator_success), toast());
        assertEquals(R.drawable.bg_attr_on, shadowOf(switch2.getBackground()).getCreatedFromResId());
    }

    @Test
    public void learningAndDeletingTheRemoteAreSentAndAnswered() {
        // Learning and deleting each carry their own sn, 201 and 202. The 0x9b reply decides the
        // toast: 1, 1 gives success, 0, 0 gives failure, and a 0x80 reply gives the
        // device-password error.
        SettingActivity settings = openSettings();
        tap(settings, R.id.layout_study_yaokong_set);
        SettingStudyYaokongActivity page = follow(settings, SettingStudyYaokongActivity.class);
        page.findViewById(R.id.text_study_yaokong).performClick();
        assertEquals("[27, 1, 2, 3, 4, 1] sn 201", written(panel));
        report(panel, 0x80);
        assertEquals(text(R.string.error_device_password), toast());
        page.findViewById(R.id.text_study_yaokong).performClick();
        report(panel, 0x9b, 1, 1);
        assertEquals(text(R.string.operator_success), toast());

        page.findViewById(R.id.text_delete_yaokong).performClick();
        // Deleting writes only after the dialog's positive button is clicked, and its frame ends
        // in 0 where learning ends in 1.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("[27, 1, 2, 3, 4, 0] sn 202", written(panel));
        report(panel, 0x9b, 0, 0);
        assertEquals(text(R.string.operator_failed), toast());
    }
}
