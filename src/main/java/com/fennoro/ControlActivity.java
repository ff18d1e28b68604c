/*
 * Runs the control screen for one device: a four-position defence switch, an alarm toggle, and
 * shortcuts to settings, an external camera app and messages. Device actions go through
 * sendCommand, which shows a loading dialog and writes a six-byte payload to the device. The
 * receiver then matches a reply by the device's did and its cmd, updates the views and closes the
 * dialog. The shared dialog field is the busy flag: while it shows, new taps are ignored, and a
 * reply toasts only if it is still set. onCreate needs both the device and a non-empty data extra
 * before it sets the layout and registers the receiver.
 */
package com.fennoro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.fennoro.database.AppPreferences;
import com.fennoro.base.BaseActivity;
import com.fennoro.util.AppUtil;
import com.fennoro.util.ToastUtil;
import com.fennoro.widget.NoteView;
import com.fennoro.widget.SwitchImageView;

import java.util.concurrent.ConcurrentHashMap;

public class ControlActivity extends BaseActivity {

    /**
     * Handles the two actions added in registerReceiver. A receiveData broadcast for another
     * device returns early, so only replies for this device touch the views and the dialog.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("receiveData")) {
                boolean bSuccess = intent.getBooleanExtra("result", false);
                int sn = intent.getIntExtra("sn", 0);
                int cmd = intent.getIntExtra("cmd", 0);

                GizWifiDevice device = intent.getParcelableExtra("device");
                // The device extra is required here, and its did must match the device this screen
                // was opened with.
                if (!ControlActivity.this.device.getDid().equals(device.getDid())) {
                    return;
                }
                // A failed write (sn 1 or more) of this device closes the pending loading dialog.
                if (sn >= 1 && !bSuccess) {
                    if(dialog != null){
                        dialog.dismiss();
                        dialog = null;
                        ToastUtil.showToast(ControlActivity.this.context, R.string.operator_failed);
                    }
                }


                // sn 0 with a nonzero cmd marks a report from the device rather than the result of
                // one of this screen's writes, and cmd selects which report it is.
                if (sn == 0 && cmd != 0) {
                    // cmd 130 answers the settings request sent from onClick. SettingActivity
                    // opens only while the loading dialog still shows, so a 130 report nobody
                    // asked for does nothing.
                    if (cmd == 130) {
                        String data = intent.getStringExtra("data");
                        String timeDataStr = intent.getStringExtra("timeData");

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                            Intent settingIntent = new Intent(ControlActivity.this.context, SettingActivity.class);
                            settingIntent.putExtra("device", device);
                            settingIntent.putExtra("cmd", cmd);
                            settingIntent.putExtra("timeData", timeDataStr);
                            settingIntent.putExtra("data", data);
                            ControlActivity.this.context.startActivity(settingIntent);
                        }
                    } else if (cmd == 131) {
                        int defenceState = intent.getIntExtra("state", -1);
                        // Maps the device state to a switch position: 2 goes to 0, 1 to 1, 0 to 2
                        // and 3 to 3. Any other value, including the -1 default, leaves the switch
                        // as it is. initViews uses the same table.
                        if (defenceState == 2) {
                            defenceSwitch.setSelectedIndex(0);
                        } else if (defenceState == 1) {
                            defenceSwitch.setSelectedIndex(1);
                        } else if (defenceState == 0) {
                            defenceSwitch.setSelectedIndex(2);
                        } else if (defenceState == 3) {
                            defenceSwitch.setSelectedIndex(3);
                        }

                        // The switch is updated even when no command is pending, but only a
                        // pending command gets the success toast.
                        if(dialog == null){
                            return;
                        }

                        dialog.dismiss();
                        dialog = null;
                        ToastUtil.showToast(ControlActivity.this.context, R.string.operator_success);
                    } else if (cmd == 160) {
                        // Stores the alarm state so the next alarm tap sends its opposite. A state
                        // of 0 shows the off icon, and any other value, including -1, shows the on
                        // icon.
                        gaojingState = intent.getIntExtra("state", -1);
                        if (gaojingState == 0) {
                            alarmImage.setImageResource(R.drawable.ic_c_3_off);
                        } else {
                            alarmImage.setImageResource(R.drawable.ic_c_3_on);
                        }

                        if(dialog == null){
                            return;
                        }

                        dialog.dismiss();
                        dialog = null;
                        ToastUtil.showToast(ControlActivity.this.context, R.string.operator_success);
                    } else if (cmd == 128) {
                        if(dialog != null){
                            dialog.dismiss();
                            dialog = null;
                            ToastUtil.showToast(ControlActivity.this.context, R.string.error_device_password);
                        }
                    }
                }
            } else if (action.equals("receivePush")) {
                // receivePush only refreshes the unread badge from the stored count.
                noteView.setCount(AppPreferences.getInstance().getUnreadMsgCount(ControlActivity.this.context));
            }
        }
    };

    SwitchImageView defenceSwitch;
    TextView settingText;
    ImageView cameraImage;
    ImageView messageImage;
    ImageView alarmImage;
    NoteView noteView;
    /**
     * Loading dialog of the command in flight, or null. It is nulled after every dismiss so the
     * receiver can tell whether a reply was awaited.
     */
    MaterialDialog dialog;
    GizWifiDevice device;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards unregisterReceiver in onDestroy, because onCreate can finish before it registers.
     */
    boolean registered = false;
    String data = "";
    /**
     * Last known alarm state, taken from the intent extra and then from cmd 160 reports; -1 means
     * unknown.
     */
    int gaojingState = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = getIntent().getParcelableExtra("device");
        gaojingState = getIntent().getIntExtra("gaojingState", -1);
        // Either early finish skips setContentView and registerReceiver, so no views exist and
        // registered stays false.
        if (device == null) {
            finish();
            return;
        }
        data = getIntent().getStringExtra("data");
        if (TextUtils.isEmpty(data)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_control);
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the badge count each time the screen resumes, not only when a receivePush
        // broadcast arrives.
        noteView.setCount(AppPreferences.getInstance().getUnreadMsgCount(context));
    }

    public void registerReceiver() {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("receiveData");
        intentfilter.addAction("receivePush");
        // From API 33 (TIRAMISU) the receiver is registered as not exported, so only this app's
        // broadcasts reach it. Older versions instead require senders to hold
        // App.RECEIVER_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentfilter, App.RECEIVER_PERMISSION, null);
        }
        registered = true;
    }

    @Override
    protected void initViews() {
        defenceSwitch = (SwitchImageView) findViewById(R.id.switch_defence_state);
        // The starting switch position comes from the state extra and uses the same table as the
        // cmd 131 handler.
        int defenceState = getIntent().getIntExtra("state", -1);
        if (defenceState == 2) {
            defenceSwitch.setSelectedIndex(0);
        } else if (defenceState == 1) {
            defenceSwitch.setSelectedIndex(1);
        } else if (defenceState == 0) {
            defenceSwitch.setSelectedIndex(2);
        } else if (defenceState == 3) {
            defenceSwitch.setSelectedIndex(3);
        }

        defenceSwitch.setOnButtonClickListener(new SwitchImageView.ImageSwitchListener() {
            @Override
            public void onButtonClick(View button, int index) {
                // Taps are ignored while a command's dialog is showing.
                if(dialog != null && dialog.isShowing()){
                    return;
                }

                // cmd 3 carries the device state for the tapped position, which is the inverse of
                // the table above, with its own sn. For example, tapping position 2 sends state
                // 0 with sn 3. Positions 0 and 1 are refused while position 3 is selected.
                switch (index) {
                    case 0:
                        if (defenceSwitch.getSelectedIndex() == 3) {
                            return;
                        }
                        sendCommand(0x03, 0x02,0x02);
                        break;
                    case 1:
                        if (defenceSwitch.getSelectedIndex() == 3) {
                            return;
                        }
                        sendCommand(0x03, 0x01,0x01);
                        break;
                    case 2:
                        sendCommand(0x03, 0x00,0x03);
                        break;
                    case 3:
                        sendCommand(0x03, 0x03,0x04);
                        break;
                }
            }
        });

        settingText = (TextView) findViewById(R.id.layout_setting);
        settingText.setOnClickListener(this);

        cameraImage = (ImageView) findViewById(R.id.image_camera);
        cameraImage.setOnClickListener(this);

        messageImage = (ImageView) findViewById(R.id.image_message);
        messageImage.setOnClickListener(this);

        alarmImage = (ImageView) findViewById(R.id.image_gaojing);
        alarmImage.setOnClickListener(this);
        // Same icon rule as cmd 160: only 0 shows the off icon.
        if (gaojingState == 0) {
            alarmImage.setImageResource(R.drawable.ic_c_3_off);
        } else {
            alarmImage.setImageResource(R.drawable.ic_c_3_on);
        }

        noteView = findViewById(R.id.noteView);
    }

    // Payload: command byte, the four password digits, then the value; sn is passed to write()
    private void sendCommand(int cmd, int val, int sn) {
        // Returns without sending while a command is pending, so each loading dialog stays paired
        // with one write.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // The stored password must start with four decimal digits. A shorter or non-numeric value
        // makes substring or parseInt throw.
        String code = AppPreferences.getInstance().getDevicePassword(context, device.getDid());
        // cancelable(false) keeps the dialog up until the receiver dismisses it.
        dialog = new MaterialDialog.Builder(context).title(R.string.prompt).content(R.string.loading).progress(true, 0).cancelable(false).show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        // Each digit becomes its own byte. For example, password 1234 gives bytes 1, 2, 3 and 4.
        int code1 = Integer.parseInt(code.substring(0, 1));
        int code2 = Integer.parseInt(code.substring(1, 2));
        int code3 = Integer.parseInt(code.substring(2, 3));
        int code4 = Integer.parseInt(code.substring(3, 4));

        ConcurrentHashMap<String, Object> hashMap = new ConcurrentHashMap<String, Object>();

        // Example: tapping the alarm while its state is 1, with password 1234, sends {0x20, 1, 2,
        // 3, 4, 0} with sn 5.
        byte[] buffer = new byte[]{(byte) cmd, (byte) code1, (byte) code2, (byte) code3, (byte) code4, (byte) val};
        hashMap.put("ARM_DISARM_LS", buffer);
        // Writes the buffer under the ARM_DISARM_LS key. Every sn used on this screen is 1 to 5,
        // so a failed write passes the receiver's sn 1 or more check.
        device.write(hashMap, sn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_setting:
                // the device's reply (cmd 130) opens SettingActivity
                sendCommand(0x02, 0x80,0x04);
                break;
            case R.id.image_camera:
                // Starts the external app by its package name. When launchPackageApp returns
                // false, a not-installed toast is shown.
                if (!AppUtil.launchPackageApp(context, "com.yoosee")) {
                    ToastUtil.showToast(context, R.string.gsm_app_not_install);
                }
                break;
            case R.id.image_message:
                openActivity(MessageActivity.class);
                break;
            case R.id.image_gaojing:
                // Sends the opposite of the known alarm state: 0 becomes 1, and any other value,
                // including -1, becomes 0.
                sendCommand(0x20, gaojingState == 0 ? 1 : 0,0x05);
                break;
        }
    }
}
