/*
 * Lets the user set up to three phone numbers on a Gizwits device by writing a byte command to it
 * and then waiting for the device's reply. onCreate takes the device and the three current numbers
 * from the launching intent and registers dataReceiver. A tap on a slot's button validates that
 * slot's text and passes it to sendPhoneCommand, which shows a blocking progress dialog and writes
 * the packet. dataReceiver ignores other devices and closes the dialog with a failure, success or
 * password-error toast. On a reply that carries a slot, it also saves the number to AppPreferences
 * and shows it in that slot's field.
 */
package com.fennoro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.fennoro.database.AppPreferences;
import com.fennoro.base.BaseActivity;
import com.fennoro.util.AppUtil;
import com.fennoro.util.ToastUtil;

import java.util.concurrent.ConcurrentHashMap;

public class MessagePhoneActivity extends BaseActivity {
    TextView phone1Button;
    TextView phone2Button;
    TextView phone3Button;
    EditText phone1Edit;
    EditText phone2Edit;
    EditText phone3Edit;
    MaterialDialog loadingDialog;
    GizWifiDevice device;
    Context activityContext;
    /**
     * Numbers passed in by the launching intent; initViews copies them into the edit fields, so
     * they must be assigned before that runs.
     */
    String phone1, phone2, phone3;
    boolean receiverRegistered = false;


    BroadcastReceiver dataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("receiveData")) {
                boolean result = intent.getBooleanExtra("result", false);
                int sn = intent.getIntExtra("sn", 0);
                int cmd = intent.getIntExtra("cmd", 0);
                GizWifiDevice mydevice = intent.getParcelableExtra("device");
                // Broadcasts for every device arrive here, so any whose did differs from this
                // screen's device is dropped.
                if (!device.getDid().equals(mydevice.getDid())) {
                    return;
                }
                // A nonzero sn with a false result is treated as a failed write: the dialog closes
                // with a failure toast, and nothing happens if no dialog is open.
                if (sn >= 1 && !result) {
                    //hide loading dialog
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                        ToastUtil.showToast(activityContext, R.string.operator_failed);
                    }

                }
                if (sn==0) {
                    if (cmd != 0) {
                        // This reply carries a slot index from 1 to 3 and its number. The success
                        // toast appears only if a dialog is showing, so a reply with no request
                        // pending updates the preference and the field silently.
                        if (cmd == 0x9A) {
                            int index = intent.getIntExtra("index", 0);
                            String number = intent.getStringExtra("phone");
                            //hide loading dialog
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                ToastUtil.showToast(activityContext, R.string.operator_success);
                            }
                            //save user setting
                            AppPreferences.getInstance().setKeyMessagePhone(activityContext, index - 1, number);

                            switch (index) {
                                case 1:
                                    phone1Edit.setText(number);
                                    break;
                                case 2:
                                    phone2Edit.setText(number);
                                    break;
                                case 3:
                                    phone3Edit.setText(number);
                                    break;
                            }
                        }else if (cmd == 0x80) {
                            //error code
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                ToastUtil.showToast(activityContext, R.string.error_device_password);
                            }
                        }

                    }
                }


            }
        }
    };

    private void sendPhoneCommand(int cmdID, int index, String phone) {
        //show loading dialog
        if(loadingDialog != null && loadingDialog.isShowing())
            return;

        //send message command
        String pwd = AppPreferences.getInstance().getDevicePassword(activityContext, device.getDid());
        loadingDialog = new MaterialDialog.Builder(activityContext)

                .title(R.string.prompt)
                .content(R.string.loading)
                .progress(true, 0)
                .cancelable(false)

                .show();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }

        });

        // Each character becomes its digit value rather than its character code, so "139" gives
        // bytes 1, 3, 9; an empty phone gives an empty array.
        byte[] phoneDigits = new byte[phone.length()];
        for (int i = 0; i < phone.length(); i++) {
            String text = phone.substring(i, i + 1);
            byte n = (byte) Integer.parseInt(text);
            phoneDigits[i] = n;

        }

        int digit1 = Integer.parseInt(pwd.substring(0, 1));
        int digit2 = Integer.parseInt(pwd.substring(1, 2));
        int digit3 = Integer.parseInt(pwd.substring(2, 3));
        int digit4 = Integer.parseInt(pwd.substring(3, 4));



        ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
        // Packet layout: command id, the four password digits, the slot index, the digit count,
        // then the digits, with the remaining bytes left zero. For cmd 0x1A, password 1234, slot 2
        // and phone "139" it begins 0x1A,1,2,3,4,2,3,1,3,9. onClick caps a number at 20 digits, so
        // the last digit lands at index 26 at most, inside the 50 bytes.
        byte[] data = new byte[50];
        //command id
        data[0] = (byte) cmdID;
        data[1] = (byte)digit1;
        data[2] = (byte)digit2;
        data[3] = (byte)digit3;
        data[4] = (byte)digit4;
        data[5] = (byte)index;
        //phone length
        data[6] = (byte)phoneDigits.length;

        for(int i = 0; i < phoneDigits.length; i++){
            data[7 + i] = phoneDigits[i];
        }

        // The whole packet goes out as one value under the key ARM_DISARM_LS; the outcome arrives
        // later through dataReceiver.
        map.put("ARM_DISARM_LS", data);
        this.device.write(map, 102);

    }


    @Override
    protected void initViews() {
        phone1Edit = (EditText) findViewById(R.id.edit1);
        phone2Edit = (EditText) findViewById(R.id.edit2);
        phone3Edit = (EditText) findViewById(R.id.edit3);
        phone1Edit.setText(phone1);
        phone2Edit.setText(phone2);
        phone3Edit.setText(phone3);


        phone1Button = (TextView) findViewById(R.id.text1);
        phone2Button = (TextView) findViewById(R.id.text2);
        phone3Button = (TextView) findViewById(R.id.text3);

        phone1Button.setOnClickListener(this);
        phone2Button.setOnClickListener(this);
        phone3Button.setOnClickListener(this);


    }


    public void registerDataReceiver() {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("receiveData");
        activityContext.registerReceiver(dataReceiver, intentfilter, App.RECEIVER_PERMISSION, null);
        receiverRegistered = true;
    }






    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.text1:
                // All three slots are checked the same way: more than 20 characters is rejected, a
                // non-empty value must pass AppUtil.isNumeric, and an empty value is sent as a
                // zero-length number.
                String phone1 = phone1Edit.getText().toString().trim();
                if (phone1.length() > 20)
                {
                    //显示提示信息
                    ToastUtil.showToast(activityContext, R.string.phone_length_error);
                    return;
                }
                if(!"".equals(phone1) && !AppUtil.isNumeric(phone1)){
                    ToastUtil.showToast(activityContext, R.string.phone_format_error);
                    return;
                }
                sendPhoneCommand(0x1A, 1, phone1);
                break;
            case R.id.text2:
                String phone2 = phone2Edit.getText().toString().trim();
                if (phone2.length() > 20)
                {
                    //显示提示信息
                    ToastUtil.showToast(activityContext, R.string.phone_length_error);
                    return;
                }
                if(!"".equals(phone2) && !AppUtil.isNumeric(phone2)){
                    ToastUtil.showToast(activityContext, R.string.phone_format_error);
                    return;
                }
                sendPhoneCommand(0x1A, 2, phone2);
                break;
            case R.id.text3:
                String phone3 = phone3Edit.getText().toString().trim();
                if (phone3.length() > 20)
                {
                    //显示提示信息
                    ToastUtil.showToast(activityContext, R.string.phone_length_error);
                    return;
                }
                if(!"".equals(phone3) && !AppUtil.isNumeric(phone3)){
                    ToastUtil.showToast(activityContext, R.string.phone_format_error);
                    return;
                }
                sendPhoneCommand(0x1A, 3, phone3);
                break;

        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        device = getIntent().getParcelableExtra("device");
        phone1 = getIntent().getStringExtra("phone1");
        phone2 = getIntent().getStringExtra("phone2");
        phone3 = getIntent().getStringExtra("phone3");
        setContentView(R.layout.activity_message_phone);
        registerDataReceiver();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the flag ensures the receiver is never unregistered twice.
        if (receiverRegistered) {
            activityContext.unregisterReceiver(dataReceiver);
            receiverRegistered = false;
        }
    }




}
