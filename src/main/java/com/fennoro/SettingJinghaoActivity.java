/*
 * Lets the user read and change three siren settings of one GizWifiDevice: a sound size, a buzzer
 * time and a two-position switch. Each change is written to the device as a six-byte ARM_DISARM_LS
 * payload. onCreate takes the device and a colon-separated status string from the launching intent
 * and registers dataReceiver. initViews seeds the two wheels and the switch from that string.
 * sendCommand opens a loading dialog and sends the write, and dataReceiver later closes that
 * dialog when a failed acknowledgement or a matching device report arrives. progressDialog is the
 * shared marker of a request in flight.
 */
package com.fennoro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.fennoro.adapter.DateWheelAdapter;
import com.fennoro.base.BaseActivity;
import com.fennoro.database.AppPreferences;
import com.fennoro.lib.wheel.WheelView;
import com.fennoro.util.ToastUtil;
import com.fennoro.widget.SwitchView;

import java.util.concurrent.ConcurrentHashMap;

public class SettingJinghaoActivity extends BaseActivity {
    /**
     * Taken from the intent; its did selects the stored password and filters out broadcasts meant
     * for other devices.
     */
    GizWifiDevice device;
    WheelView soundSizeWheel;
    SwitchView noLimitSwitch;
    WheelView buzzerTimeWheel;
    TextView soundSizeApplyButton, buzzerApplyButton;
    /**
     * Non-null while a write waits for its answer; dataReceiver sets it back to null once it has
     * shown success or failure.
     */
    MaterialDialog progressDialog;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only after registration, so onDestroy skips unregistering when onCreate finished early;
     * unregistering an unknown receiver throws IllegalArgumentException.
     */
    boolean receiverRegistered = false;
    /**
     * Colon-separated status string; initViews parses fields 1, 12 and 13, so it must hold at
     * least 14 fields, each of them numeric.
     */
    String data = "";
    String timeData = "";

    /**
     * Sends the payload {cmd, d1, d2, d3, d4, value}, where d1..d4 are the first four password
     * characters, each parsed as one digit, and sn is the write serial. For example, password
     * "1234" with cmd 0x04 and value 35 gives the bytes 04 01 02 03 04 23 (hex). A shorter
     * password throws StringIndexOutOfBoundsException, and a non-digit throws
     * NumberFormatException.
     */
    private void sendCommand(int cmd, int value, int sn) {
        // Only one request at a time: a tap while the loading dialog is up is dropped, not queued.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        String password = AppPreferences.getInstance().getDevicePassword(context, device.getDid());
        // cancelable(false) and no outside-touch cancel keep the dialog up until dataReceiver
        // dismisses it.
        progressDialog = new MaterialDialog.Builder(context)
                .title(R.string.prompt)
                .content(R.string.loading)
                .progress(true, 0)
                .cancelable(false)
                .show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        int mima1 = Integer.parseInt(password.substring(0,1));
        int mima2 = Integer.parseInt(password.substring(1,2));
        int mima3 = Integer.parseInt(password.substring(2,3));
        int mima4 = Integer.parseInt(password.substring(3,4));

        ConcurrentHashMap<String, Object> hashMap = new ConcurrentHashMap<>();
        hashMap.put("ARM_DISARM_LS", new byte[]{(byte)cmd,(byte)mima1,(byte)mima2,(byte)mima3,(byte)mima4,(byte)value});
        device.write(hashMap, sn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = getIntent().getParcelableExtra("device");
        // Without a device there is nothing to configure, so the activity closes before any layout
        // or receiver exists.
        if (device == null) { finish(); return; }
        data = getIntent().getStringExtra("data");
        timeData = getIntent().getStringExtra("timeData");
        // Both strings are required; an empty one would leave initViews nothing to parse.
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(timeData)) { finish(); return; }
        setContentView(R.layout.activity_setting_jinghao);
        registerDataReceiver();
    }

    @Override
    protected void initViews() {
        // By position, field 1 feeds the sound wheel, field 12 the buzzer wheel and field 13 the
        // switch.
        String[] state = this.data.split(":");
        String[] timeState = this.timeData.split(":");

        // 声音大小设置
        soundSizeApplyButton = (TextView) findViewById(R.id.sound_size_apply);
        soundSizeWheel = (WheelView)findViewById(R.id.date_sound_size);
        // The wheel index itself is used as the value: it is seeded from field 1 here and sent
        // unchanged by onClick.
        soundSizeWheel.setViewAdapter(new DateWheelAdapter(context, 0, 99));
        soundSizeWheel.setCyclic(true);
        soundSizeWheel.setCurrentItem(Integer.parseInt(state[1]));
        soundSizeApplyButton.setOnClickListener(this);

        // 无限警号设置
        noLimitSwitch = (SwitchView) findViewById(R.id.switch_wuxianjinghao);
        noLimitSwitch.setButtonText(0, this.context.getResources().getString(R.string.switch_off));
        noLimitSwitch.setButtonText(1, this.context.getResources().getString(R.string.switch_on));
        noLimitSwitch.setOnButtonClickListener(new SwitchView.SwitchListener() {
            @Override
            public void onButtonClick(View button, final int buttonID) {
                // Each switch position writes at once with its own serial, 26 for off and 27 for
                // on; this setting has no apply button.
                switch (buttonID) {
                    case 0:
                        sendCommand(0x12, 0x00, 26);
                        break;
                    case 1:
                        sendCommand(0x12, 0x01, 27);
                        break;
                }
            }
        });
        // Expects 0 or 1, matching the two button indices set above.
        noLimitSwitch.setSelectedIndex(Integer.parseInt(state[13]));

        // 警号持续时间
        buzzerTimeWheel = (WheelView)findViewById(R.id.date_alarm_buzzer_time);
        buzzerTimeWheel.setViewAdapter(new DateWheelAdapter(context, 0, 20));
        buzzerTimeWheel.setCurrentItem(0);
        buzzerTimeWheel.setCyclic(true);
        // The index comes from field 12, within the 0 to 20 adapter range.
        buzzerTimeWheel.setCurrentItem(Integer.parseInt(state[12]));
        buzzerApplyButton = (TextView) findViewById(R.id.alarm_buzzer_time_set_apply);
        buzzerApplyButton.setOnClickListener(this);
    }

    /**
     * Handles each receiveData broadcast for this device. If sn is 1 or more and result is false,
     * the write failed. If sn is 0 and cmd is nonzero, the device has reported a value, and the
     * matching control is updated. A report closes the dialog with a success toast only if a
     * request is pending, so an unrequested report just refreshes the control.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("receiveData")) {
                boolean result = intent.getBooleanExtra("result", false);
                int sn = intent.getIntExtra("sn", 0x00);

                int cmd = intent.getIntExtra("cmd", 0);
                GizWifiDevice device = intent.getParcelableExtra("device");
                // Broadcasts cover every device, and comparing dids keeps another device's replies
                // from closing this screen's dialog.
                if (!SettingJinghaoActivity.this.device.getDid().equals(device.getDid())) {
                    return ;
                }

                // A successful acknowledgement (result true) does nothing here; the dialog stays
                // up until the device's sn 0 report arrives.
                if (sn >= 1 && !result && progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    ToastUtil.showToast(SettingJinghaoActivity.this.context, R.string.operator_failed);
                }

                if (sn == 0x00 && cmd != 0) {
                    int value;
                    if (cmd == 132) {
                        // sound size reported by the device
                        value = intent.getIntExtra("value", 0x00);
                        soundSizeWheel.setCurrentItem(value);
                        // With no request pending, the wheel is refreshed and no toast is shown.
                        if (progressDialog == null) { return; }
                        progressDialog.dismiss();
                        progressDialog = null;
                        ToastUtil.showToast(SettingJinghaoActivity.this.context, R.string.operator_success);
                    } else if (cmd == 143) {
                        // buzzer time reported by the device
                        value = intent.getIntExtra("value", 0x00);
                        buzzerTimeWheel.setCurrentItem(value);
                        if (progressDialog == null) { return; }
                        progressDialog.dismiss();
                        progressDialog = null;
                        ToastUtil.showToast(SettingJinghaoActivity.this.context, R.string.operator_success);
                    } else if (cmd == 146) {
                        // switch state reported by the device
                        int state = intent.getIntExtra("state", -1);
                        if (state == 0x00) {
                            noLimitSwitch.setSelectedIndex(0);
                        } else if (state == 0x01) {
                            noLimitSwitch.setSelectedIndex(1);
                        }
                        if (progressDialog == null) { return; }
                        progressDialog.dismiss();
                        progressDialog = null;
                        ToastUtil.showToast(SettingJinghaoActivity.this.context, R.string.operator_success);
                    } else if (cmd == 128) {
                        // wrong device password
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                            ToastUtil.showToast(SettingJinghaoActivity.this.context, R.string.error_device_password);
                        }
                    }
                }
            }
        }
    };

    public void registerDataReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("receiveData");
        // Only broadcasters that hold App.RECEIVER_PERMISSION can deliver to this receiver.
        this.context.registerReceiver(dataReceiver, myIntentFilter, App.RECEIVER_PERMISSION, null);
        receiverRegistered = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sound_size_apply:
                // Any nonzero serial lets a failed acknowledgement be told apart from the sn 0
                // reports.
                sendCommand(0x04, soundSizeWheel.getCurrentItem(), 26);
                break;
            case R.id.alarm_buzzer_time_set_apply:
                // The buzzer index, within 0 to 20, goes out as the value byte with opcode 0x0f
                // and serial 23.
                sendCommand(0x0f, buzzerTimeWheel.getCurrentItem(), 23);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded by the flag, because onCreate can finish before registering.
        if (receiverRegistered) {
            context.unregisterReceiver(dataReceiver);
            receiverRegistered = false;
        }
    }
}
