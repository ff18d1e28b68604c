/*
 * Shows every stored device in a managing list and opens the add-device screen from its add
 * button. initViews fills the list once from the database. A receiver registered in onCreate
 * reloads the adapter whenever a REFRESH_DEVICE broadcast arrives, such as the one sent after a
 * device is added or modified. onDestroy removes the receiver, guarded by registered.
 */
package com.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.sms.adapter.DeviceManageAdapter;
import com.fennoro.App;
import com.fennoro.R;
import com.fennoro.base.BaseActivity;
import com.fennoro.database.DatabaseFacade;

public class SMSDeviceActivity extends BaseActivity {

    /**device adder ImageView*/
    ImageView addDeviceBtn;
    ListView listDevice;

    DeviceManageAdapter deviceAdapter;

    boolean registered = false;

    /**
     * Only the refresh action is in its filter, so reloading the adapter is all it does.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.wale.control.REFRESH_DEVICE")) {
                // the device list has changed
                deviceAdapter.reload();
            }
        }
    };

    @Override
    protected void initViews() {
        addDeviceBtn = (ImageView) findViewById(R.id.add_device);
        listDevice = (ListView) findViewById(R.id.list_device);

        // ADAPTER
        deviceAdapter = new DeviceManageAdapter(context,
                DatabaseFacade.getFriends(context));
        listDevice.setAdapter(deviceAdapter);


        // CLICK EVENT
        addDeviceBtn.setOnClickListener(this);
    }

    public void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wale.control.REFRESH_DEVICE");

        // Senders must hold App.RECEIVER_PERMISSION for their broadcasts to reach this receiver.
        context.registerReceiver(refreshReceiver, filter, App.RECEIVER_PERMISSION, null);
        registered = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_device:
                // Adding happens in a separate activity; this list learns of the new device only
                // through the refresh broadcast.
                Intent intent = new Intent(context, SMSAddDeviceActivity.class);
                context.startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_activity_device);

        registerRefreshReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (registered) {
            registered = false;
            context.unregisterReceiver(refreshReceiver);
        }
    }
}
