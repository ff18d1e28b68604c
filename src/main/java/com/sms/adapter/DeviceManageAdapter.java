/*
 * Lists stored devices for editing and deletion. Each row shows name and number, and a tap opens
 * SMSModifyDeviceActivity with the Device as "friend". A long press asks for confirmation, then
 * deletes the device through DatabaseFacade, broadcasts "com.wale.control.REFRESH_DEVICE" and
 * reloads the list from the database so the row disappears.
 */
package com.sms.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sms.SMSModifyDeviceActivity;
import com.sms.model.Device;
import com.fennoro.R;
import com.fennoro.database.DatabaseFacade;
import com.fennoro.util.DialogHelper;

import java.util.List;

public class DeviceManageAdapter extends BaseAdapter {

    Context context;
    List<Device> devices;

    public DeviceManageAdapter(Context context, List<Device> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void reload() {
        // Replaces the list rather than editing it, so the constructor's list is no longer read
        // after the first reload.
        devices = DatabaseFacade.getFriends(context);
        DeviceManageAdapter.this.notifyDataSetChanged();

    }


    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            // A recycled row is rebound and gets fresh listeners, so a tap or long press acts on
            // the device now at that position.
            itemView = LayoutInflater.from(context).inflate(R.layout.sms_list_item_device, null);
        }

        final Device device = devices.get(position);
        TextView mName = (TextView) itemView.findViewById(R.id.name_text);
        TextView mNumber = (TextView) itemView.findViewById(R.id.number_text);

        mName.setText(device.getName());
        mNumber.setText(device.getNumber());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SMSModifyDeviceActivity.class);
                intent.putExtra("friend", device);
                context.startActivity(intent);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogHelper.showConfirmDialog(context, R.string.prompt, R.string.sure_delete,
                        new DialogHelper.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // Delete, then broadcast, then reload: both the broadcast's
                                // receivers and this list read the database after the row is gone.
                                DatabaseFacade.deleteFriend(context, device);
                                context.sendBroadcast(new Intent("com.wale.control.REFRESH_DEVICE"));
                                reload();
                            }
                        });
                // Returning true consumes the long press, so the row's click handler does not also
                // fire.
                return true;
            }
        });
        return itemView;
    }
}
