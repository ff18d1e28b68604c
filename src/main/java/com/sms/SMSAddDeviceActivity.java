/*
 * Collects a name, phone number and password for a new device, stores the device and tells other
 * screens to reload their lists. initViews wires the back and save controls to onClick, which
 * either closes the screen or runs saveDevice. saveDevice checks the three fields in order and
 * stops at the first empty one with a toast. Otherwise it writes a Device and broadcasts a refresh
 * before finishing.
 */
package com.sms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sms.model.Device;
import com.fennoro.R;
import com.fennoro.base.BaseActivity;
import com.fennoro.database.DatabaseFacade;
import com.fennoro.util.ToastUtil;

public class SMSAddDeviceActivity extends BaseActivity {

    ImageView backBtn;
    TextView saveBtn;

    EditText deviceName;
    EditText deviceNumber;
    EditText devicePassword;

    @Override
    public void initViews() {
        backBtn = (ImageView) findViewById(R.id.back_btn);
        saveBtn = (TextView) findViewById(R.id.save_btn);
        deviceName = (EditText) findViewById(R.id.device_name);
        deviceNumber = (EditText) findViewById(R.id.device_number);
        devicePassword = (EditText) findViewById(R.id.device_password);

        // CLICK EVENT
        backBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    /**
     * Fields are trimmed first, so input of only spaces counts as empty. For example, a name of "
     * " becomes "", which shows the name toast without checking the other two fields.
     */
    public void saveDevice() {
        String name = deviceName.getText().toString().trim();
        String number = deviceNumber.getText().toString().trim();
        String password = devicePassword.getText().toString().trim();

        if (name.equals("")) {
            ToastUtil.showToast(context, R.string.input_device_name);
            return;
        }

        if (number.equals("")) {
            ToastUtil.showToast(context, R.string.input_device_number);
            return;
        }

        if (password.equals("")) {
            ToastUtil.showToast(context, R.string.input_device_password);
            return;
        }

        Device device = new Device();
        device.setName(name);
        device.setNumber(number);
        device.setPassword(password);
        // Every device added here gets the fixed username "admin"; the form has no field for it.
        device.setUsername("admin");
        DatabaseFacade.addFriend(context, device);

        // BROADCAST
        Intent intent = new Intent();
        // Broadcasting before finish lets receivers filtering this action reload from the database
        // and include the new entry. The device list and the control and program screens all do
        // this.
        intent.setAction("com.wale.control.REFRESH_DEVICE");
        context.sendBroadcast(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_btn:
                saveDevice();
                break;

            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_activity_add_device);
    }
}
