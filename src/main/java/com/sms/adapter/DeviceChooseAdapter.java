/*
 * Lists stored devices by name and number and reports a tapped one by broadcast. reload replaces
 * the list with DatabaseFacade.getFriends and redraws. getView binds each row and attaches a click
 * listener that sends a "com.wale.control.CHOOSE_DEVICE" broadcast limited to this app's package,
 * with the Device as the Serializable "friend" extra.
 */
package com.sms.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sms.model.Device;
import com.fennoro.R;
import com.fennoro.database.DatabaseFacade;

import java.util.List;

public class DeviceChooseAdapter extends BaseAdapter {
    Context context;
    List<Device> devices;

    public DeviceChooseAdapter(Context context, List<Device> devices) {
        this.context = context;
        this.devices = devices;
    }

    /**
     * Swaps in a new list rather than editing the current one, so the list given to the
     * constructor is no longer read after the first reload.
     */
    public void reload() {
        devices = DatabaseFacade.getFriends(context);
        DeviceChooseAdapter.this.notifyDataSetChanged();

    }


    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are not exposed through the adapter; each row's click listener holds its
        // Device directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View itemView = convertView;
        // A recycled row is rebound and its listener replaced, so a tap always reports the device
        // now at that position.
        if (itemView == null) {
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
                Intent intent = new Intent();
                intent.setAction("com.wale.control.CHOOSE_DEVICE");
                intent.setPackage(context.getPackageName());
                intent.putExtra("friend", device);
                context.sendBroadcast(intent);

            }
        });
        return itemView;
    }


}
