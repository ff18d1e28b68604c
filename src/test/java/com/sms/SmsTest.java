/*
 * Drives the SMS side through its tabbed main page, whose tabs host the control, device and
 * program screens as embedded activities. It checks that saved devices show in the lists. It also
 * checks that control and program pass the number and body to the SMS app through an ACTION_SENDTO
 * intent.
 */
package com.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.fennoro.AppTest;
import com.fennoro.R;
import com.fennoro.database.DatabaseFacade;
import com.sms.model.Device;

import org.junit.Test;

import java.util.List;

/** SMS main, SMS devices, SMS control, SMS program. */
public class SmsTest extends AppTest {

    /**
     * Started by the first tab call and reused by the later ones in the same test.
     */
    private SMSMainActivity main;

    /**
     * Embedded screens are looked up by their simple class name, so each tab's activity id must be
     * that name.
     */
    private Activity tab(int layout, Class<?> type) {
        if (main == null) {
            main = start(SMSMainActivity.class);
        }
        main.findViewById(layout).performClick();
        return main.getLocalActivityManager().getActivity(type.getSimpleName());
    }

    /**
     * Builds a new row through the adapter on each call, so the row's text reflects the adapter's
     * current data.
     */
    private static View row(Activity screen, int index) {
        ListView list = screen.findViewById(R.id.list_device);
        return list.getAdapter().getView(index, null, list);
    }

    /**
     * Opens the device picker with select_btn and picks row 0, then idle runs any work the pick
     * queued.
     */
    private static void chooseFirstDevice(Activity screen) {
        screen.findViewById(R.id.select_btn).performClick();
        row(screen, 0).performClick();
        idle();
    }

    private static Intent nextIntent(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Device savedDevice(String name, String number, String password) {
        Device device = new Device();
        device.setName(name);
        device.setNumber(number);
        device.setPassword(password);
        // The owner admin matters: DatabaseTest shows that queryAdmins returns only devices owned
        // by admin.
        device.setUsername("admin");
        return device;
    }

    @Test
    public void mainShowsEachTabsScreenInItsContainer() {
        Activity control = tab(R.id.layout_1, SMSControlActivity.class);
        FrameLayout container = main.findViewById(R.id.layout_container);
        // The container always holds one child, the current tab's decor view. Switching tabs
        // replaces it instead of stacking, and choosing the same tab again keeps the count at 1.
        assertEquals(1, container.getChildCount());
        assertEquals(control.getWindow().getDecorView(), container.getChildAt(0));
        Activity devices = tab(R.id.layout_2, SMSDeviceActivity.class);
        assertEquals(devices.getWindow().getDecorView(), container.getChildAt(0));
        Activity program = tab(R.id.layout_3, SMSProgramActivity.class);
        assertEquals(program.getWindow().getDecorView(), container.getChildAt(0));
        tab(R.id.layout_3, SMSProgramActivity.class);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void devicesAreAddedEditedAndDeleted() {
        Activity control = tab(R.id.layout_1, SMSControlActivity.class);
        Activity devices = tab(R.id.layout_2, SMSDeviceActivity.class);
        devices.findViewById(R.id.add_device).performClick();
        SMSAddDeviceActivity add = follow(devices, SMSAddDeviceActivity.class);
        type(add, R.id.device_number, "5550100");
        add.findViewById(R.id.save_btn).performClick();
        // Saving without a name stops at the missing-name toast.
        assertEquals(text(R.string.input_device_name), toast());
        type(add, R.id.device_name, "Home");
        type(add, R.id.device_password, "1234");
        add.findViewById(R.id.save_btn).performClick();
        idle();
        assertTrue(add.isFinishing());
        ListView list = devices.findViewById(R.id.list_device);
        assertEquals(1, list.getAdapter().getCount());

        row(devices, 0).performClick();
        SMSModifyDeviceActivity edit = follow(devices, SMSModifyDeviceActivity.class);
        assertEquals("5550100", ((EditText) edit.findViewById(R.id.device_number)).getText().toString());
        type(edit, R.id.device_name, "Shop");
        edit.findViewById(R.id.save_btn).performClick();
        idle();
        List<Device> saved = DatabaseFacade.getFriends(app);
        assertEquals(1, saved.size());
        assertEquals("Shop", saved.get(0).getName());
        // Editing only the name keeps the stored password, 1234.
        assertEquals("1234", saved.get(0).getPassword());
        assertEquals("Shop", ((TextView) row(devices, 0).findViewById(R.id.name_text)).getText().toString());

        row(devices, 0).performLongClick();
        assertEquals(text(R.string.sure_delete), dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(DatabaseFacade.getFriends(app).isEmpty());
        // The control tab's list is checked after idle, which lets the deletion reach that tab
        // too.
        idle();
        assertEquals(0, ((ListView) control.findViewById(R.id.list_device)).getAdapter().getCount());
    }

    @Test
    public void controlSendsPasswordAndCodeThroughTheSmsApp() {
        DatabaseFacade.addFriend(app, savedDevice("Home", "5550100", "1234"));
        Activity control = tab(R.id.layout_1, SMSControlActivity.class);
        control.findViewById(R.id.defence_btn).performClick();
        // A device must be chosen before sending.
        assertEquals(text(R.string.please_choose_device), toast());
        chooseFirstDevice(control);
        assertEquals("Home", ((TextView) control.findViewById(R.id.device_text)).getText().toString());
        assertEquals(View.GONE, control.findViewById(R.id.list_device).getVisibility());
        control.findViewById(R.id.defence_btn).performClick();
        Intent sms = nextIntent(control);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550100", sms.getDataString());
        // The body is the stored password 1234 followed by 1#, and the number goes into the smsto
        // URI.
        assertEquals("12341#", sms.getStringExtra("sms_body"));
    }

    @Test
    public void programSendsTheTypedCommandToTheChosenDevice() {
        DatabaseFacade.addFriend(app, savedDevice("Shop", "5550199", "0000"));
        Activity program = tab(R.id.layout_3, SMSProgramActivity.class);
        program.findViewById(R.id.text_send).performClick();
        // An empty command is rejected before any device is chosen.
        assertEquals(text(R.string.input_command), toast());
        chooseFirstDevice(program);
        type(program, R.id.edit_command, "0000*21*5551234#");
        program.findViewById(R.id.text_send).performClick();
        Intent sms = nextIntent(program);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550199", sms.getDataString());
        // The command is sent exactly as typed, with no password added.
        assertEquals("0000*21*5551234#", sms.getStringExtra("sms_body"));
    }
}
