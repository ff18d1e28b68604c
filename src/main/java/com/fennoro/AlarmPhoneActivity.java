/*
 * Lets the user edit four alarm phone numbers for one GizWifiDevice and sends a number to the
 * device when the label next to it is tapped. onCreate takes the device and four saved numbers
 * from the launching intent and registers resultReceiver. initViews fills the edit fields and
 * routes label taps to onClick, which checks one field and hands it to sendArmDisarmCommand. That
 * method packs the command byte, the device password digits, the slot and the number into a byte
 * buffer, shows a blocking progress dialog and writes the buffer to the device. The dialog is
 * shared state: the receiver closes it when a reply arrives, and while it shows, further sends are
 * ignored.
 */
package com.fennoro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.fennoro.database.AppPreferences;
import com.fennoro.base.BaseActivity;
import com.fennoro.util.ToastUtil;
import com.fennoro.util.AppUtil;

import java.util.concurrent.ConcurrentHashMap;

public class AlarmPhoneActivity extends BaseActivity {
    GizWifiDevice device;
    MaterialDialog progressDialog;

    /**
     * Numbers passed in by the launching intent as phone1 to phone4; a missing extra leaves the
     * value null, which shows as an empty field.
     */
    String savedPhone1;
    String savedPhone2;
    String savedPhone3;
    String savedPhone4;

    EditText phoneEditText1;
    EditText phoneEditText2;
    EditText phoneEditText3;
    EditText phoneEditText4;

    TextView phoneTextView1;
    TextView phoneTextView2;
    TextView phoneTextView3;
    TextView phoneTextView4;

    /**
     * Set to this activity in onCreate; used for dialogs, toasts, preferences and registering the
     * receiver.
     */
    Context activityContext;
    /**
     * Guards onDestroy, because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    boolean receiverRegistered = false;

    /**
     * Builds and writes one command packet for a phone slot. Example: command 0x19, stored
     * password "1234", index 2 and phone "555" give a buffer that starts 0x19,1,2,3,4,2,3,5,5,5
     * and is zero up to its 50th byte.
     */
    private void sendArmDisarmCommand(int command, int index, String phoneNumber) {

        // Only one request may be pending: the receiver dismisses the dialog and nulls it when a
        // reply arrives, so a showing dialog means there is no answer yet.
        if (progressDialog != null && progressDialog.isShowing()) {
            // still waiting for previous call finished. we shall ignore it
            return;
        }

        // The password is stored per device id. It must have at least four characters, each a
        // decimal digit, or the substring and parseInt calls below throw.
        String code = AppPreferences.getInstance().getDevicePassword(activityContext,
                device.getDid());

        // Not cancelable and not closed by outside touches, so the screen stays blocked until the
        // receiver dismisses the dialog.
        progressDialog = new MaterialDialog.Builder(activityContext).title(R.string.prompt)
                .content(R.string.loading).progress(true, 0).cancelable(false).show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
            }
        });

        // each digit of the phone number is sent as one byte
        byte[] phone = new byte[phoneNumber.length()];
        // Each character must parse as a single digit. onClick limits the number to 20 characters,
        // so the digits fill at most bytes 7 to 26 of the buffer.
        for (int i = 0; i < phoneNumber.length(); i++) {
            phone[i] = (byte) Integer.parseInt(phoneNumber.substring(i, i + 1));
        }

        int code1 = Integer.parseInt(code.substring(0, 1));
        int code2 = Integer.parseInt(code.substring(1, 2));
        int code3 = Integer.parseInt(code.substring(2, 3));
        int code4 = Integer.parseInt(code.substring(3, 4));

        ConcurrentHashMap<String, Object> hashMap = new ConcurrentHashMap<String, Object>();

        // Layout: byte 0 is the command, bytes 1 to 4 are the password digits, byte 5 is the slot
        // and byte 6 is the number length, followed by the digits; unused bytes stay zero.
        byte[] buffer = new byte[50];

        buffer[0] = (byte) command;
        buffer[1] = (byte) code1;
        buffer[2] = (byte) code2;
        buffer[3] = (byte) code3;
        buffer[4] = (byte) code4;
        buffer[5] = (byte) index;
        // An empty number gives a length of 0, so no digit bytes follow.
        buffer[6] = (byte) phone.length;

        for (int i = 0; i < phone.length; i++) {

            buffer[i + 7] = phone[i];
        }

        hashMap.put("ARM_DISARM_LS", buffer);
        device.write(hashMap, 101);

    }


    @Override
    protected void initViews() {

        // onCreate reads the saved numbers from the intent before setContentView, and they are
        // shown here as the starting values.
        phoneEditText1 = (EditText) findViewById(R.id.edit1);
        phoneEditText2 = (EditText) findViewById(R.id.edit2);
        phoneEditText3 = (EditText) findViewById(R.id.edit3);
        phoneEditText4 = (EditText) findViewById(R.id.edit4);
        phoneEditText1.setText(savedPhone1);
        phoneEditText2.setText(savedPhone2);
        phoneEditText3.setText(savedPhone3);
        phoneEditText4.setText(savedPhone4);

        phoneTextView1 = (TextView) findViewById(R.id.text1);
        phoneTextView2 = (TextView) findViewById(R.id.text2);
        phoneTextView3 = (TextView) findViewById(R.id.text3);
        phoneTextView4 = (TextView) findViewById(R.id.text4);

        // The four labels act as send buttons; onClick tells them apart by view id.
        phoneTextView1.setOnClickListener(this);
        phoneTextView2.setOnClickListener(this);
        phoneTextView3.setOnClickListener(this);
        phoneTextView4.setOnClickListener(this);

    }

    BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies are handled only for the device this screen was opened for: failures with
            // an sn of 1 or more close the dialog, and sn 0 carries the device's reports.
            if (intent.getAction().equals("receiveData")) {
                boolean res = intent.getBooleanExtra("result", false);
                int sn = intent.getIntExtra("sn", 0);
                int cmd = intent.getIntExtra("cmd", 0);
                GizWifiDevice deviceTemp = intent
                        .getParcelableExtra("device");
                // Broadcasts for other devices are dropped here, before any dialog or field
                // changes.
                if (!device.getDid().equals(deviceTemp.getDid())) {
                    return;
                }

                if (sn >= 1) {
                    if (!res) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                            ToastUtil.showToast(activityContext, R.string.operator_failed);
                        }
                    }
                }

                if (sn == 0 && cmd != 0) {
                    // cmd 128 closes a pending dialog with the wrong-password message; when no
                    // dialog is open it changes nothing.
                    if (cmd == 128) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                            ToastUtil.showToast(activityContext, R.string.error_device_password);
                        }
                    }else if(cmd == 153){
                        int index = intent.getIntExtra("index", 0);
                        String phone = intent.getStringExtra("phone");
                        // The success toast appears only while a request is pending, but the
                        // stored number and the field below are updated for every cmd 153 report.
                        if(progressDialog != null&&(progressDialog.isShowing())){
                            progressDialog.dismiss();
                            progressDialog = null;
                            ToastUtil.showToast(activityContext, R.string.operator_success);
                        }
                        // Preferences store slots zero-based, so slot index is written at index-1.
                        // The edit fields below are numbered from 1.
                        AppPreferences.getInstance().setKeyAlarmPhone(activityContext, index-1, phone);
                        // Example: index 3 writes preference slot 2 and fills phoneEditText3. An
                        // index outside 1 to 4 returns here, after the preference write has
                        // already run.
                        EditText editText = null;
                        switch (index){
                            case 1:
                                editText = phoneEditText1;
                                break;
                            case 2:
                                editText = phoneEditText2;
                                break;
                            case 3:
                                editText = phoneEditText3;
                                break;
                            case 4:
                                editText = phoneEditText4;
                                break;
                            default:
                                return;
                        }
                        editText.setText(phone);

                    }
                }

            }

        }
    };

    /**
     * Called once from onCreate; the flag set at the end lets onDestroy undo the registration.
     */
    public void registerResultReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receiveData");
        // RECEIVER_NOT_EXPORTED is only available from Android 13; before it the app's signature
        // permission does the same. Either way, only broadcasts from inside the app reach this
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activityContext.registerReceiver(resultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activityContext.registerReceiver(resultReceiver, intentFilter, App.RECEIVER_PERMISSION, null);
        }
        receiverRegistered = true;
    }

    /**
     * Checks the field beside the tapped label and sends it to slot 1 to 4 with command byte 0x19.
     * The text is trimmed first. More than 20 characters, or text that is not numeric, shows a
     * toast and sends nothing. An empty field is accepted and sent with a length of 0.
     */
    @Override
    public void onClick(View v) {
        String text = "";
        int index = 0;
        int defenceOption = 0x19;
        switch (v.getId()) {
            case R.id.text1:
                text = phoneEditText1.getText().toString().trim();
                if (text.length() > 20) {
                    ToastUtil.showToast(activityContext, R.string.phone_length_error);
                    return;
                }
                if (!"".equals(text) && !AppUtil.isNumeric(text)) {
                    ToastUtil.showToast(activityContext, R.string.phone_format_error);
                    return;
                }
                index = 1;
                break;
            case R.id.text2:
                text = phoneEditText2.getText().toString().trim();
                if (text.length() > 20) {
                    ToastUtil.showToast(activityContext, R.string.phone_length_error);
                    return;
                }
                if (!"".equals(text) && !AppUtil.isNumeric(text)) {
                    ToastUtil.showToast(activityContext, R.string.phone_format_error);
                    return;
                }
                index = 2;
                break;
            case R.id.text3:
                text = phoneEditText3.getText().toString().trim();
                if (text.length() > 20) {
                    ToastUtil.showToast(activityContext, R.string.phone_length_error);
                    return;
                }
                if (!"".equals(text) && !AppUtil.isNumeric(text)) {
                    ToastUtil.showToast(activityContext, R.string.phone_format_error);
                    return;
                }
                index = 3;
                break;
            case R.id.text4:
                text = phoneEditText4.getText().toString().trim();
                if (text.length() > 20) {
                    ToastUtil.showToast(activityContext, R.string.phone_length_error);
                    return;
                }
                if (!"".equals(text) && !AppUtil.isNumeric(text)) {
                    ToastUtil.showToast(activityContext, R.string.phone_format_error);
                    return;
                }
                index = 4;
                break;
            default:
                return;
        }
        sendArmDisarmCommand(defenceOption, index, text);
    }

    /**
     * The device extra must be present, since the receiver and sendArmDisarmCommand call getDid on
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        device = getIntent().getParcelableExtra("device");
        savedPhone1 = getIntent().getStringExtra("phone1");
        savedPhone2 = getIntent().getStringExtra("phone2");
        savedPhone3 = getIntent().getStringExtra("phone3");
        savedPhone4 = getIntent().getStringExtra("phone4");

        setContentView(R.layout.activity_alarm_phone);

        // Registered here and unregistered in onDestroy, so replies that arrive while the activity
        // is paused still update the fields and preferences.
        registerResultReceiver();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            activityContext.unregisterReceiver(resultReceiver);
            receiverRegistered = false;
        }
    }

}
