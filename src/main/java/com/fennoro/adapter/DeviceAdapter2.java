/*
 * Lists the devices in the static DeviceActivity.unboundDevices in a RecyclerView, reading that
 * list again for the count and for every bound row. Each row shows the product name, MAC and
 * binding state. Tapping a bound row shows a progress dialog and requests hardware info. Tapping
 * an unbound row asks for confirmation, then shows a progress dialog and subscribes to the device.
 * One shared listener, set on each bound device, gets the SDK results and posts to the main
 * thread, where it dismisses the shared dialog, refreshes the list and reports the result in a
 * toast or dialog.
 */
package com.fennoro.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.fennoro.DeviceActivity;
import com.fennoro.R;
import com.fennoro.util.ToastUtil;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceAdapter2 extends RecyclerView.Adapter {
    /**
     * Listener callbacks post their UI work through this main-looper handler, so dialogs, toasts
     * and notifyDataSetChanged run on the main thread whatever thread the callback arrives on.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Context context;
    LayoutInflater inflater;

    @Override
    public int getItemCount() {
        // The count comes straight from the static list, so changes to it show only after
        // notifyDataSetChanged, which didSetSubscribe calls.
        return DeviceActivity.unboundDevices.size();
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDevice((DeviceViewHolder)holder, position);
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        public DeviceViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.text_name);
            stateText = (TextView) itemView.findViewById(R.id.text_state);
            macText = (TextView) itemView.findViewById(R.id.text_mac);
        }

        TextView nameText;
        TextView stateText;
        TextView macText;
    }

    public DeviceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout params of the item layout's root are not
        // resolved against the RecyclerView.
        View view = inflater.inflate(R.layout.recycler_item_device, null);
        return new DeviceViewHolder(view);
    }

    public void bindDevice(final DeviceViewHolder holder, final int position){
        // The position indexes the shared static list directly, so it must still be in range when
        // the row is bound.
        final GizWifiDevice device = DeviceActivity.unboundDevices.get(position);
        // String.valueOf turns a null product name into the text "null".
        holder.nameText.setText(String.valueOf(device.getProductName()));
        holder.macText.setText(device.getMacAddress());
        // The bound state picks both the label and colour and the click action. The click listener
        // is set again on every bind because holders are recycled between devices.
        if (device.isBind()) {
            holder.stateText.setTextColor(0xFFF8DC26);
            holder.stateText.setText(R.string.bounded);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Kept in the shared dialog field so that didGetHardwareInfo can dismiss
                        // it and clear the field once the info arrives.
                        dialog = new MaterialDialog.Builder(context).title(R.string.prompt).content(R.string.loading).progress(true, 0).cancelable(false).show();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        // The answer comes back later in the listener's didGetHardwareInfo,
                        // through the listener set at the end of this method.
                        device.getHardwareInfo();

                }
            });
        } else {
            holder.stateText.setText(R.string.unbound);
            holder.stateText.setTextColor(Color.LTGRAY);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog = new MaterialDialog.Builder(context)
                            .title(R.string.prompt)
                            .content(context.getResources().getString(R.string.sure_to_bind_device))
                            .positiveText(R.string.besure).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // DeviceAdapter2.this is needed because the callback's
                                    // parameter named dialog hides the field. The confirmation
                                    // dialog held in the field is closed before the progress
                                    // dialog replaces it.
                                    DeviceAdapter2.this.dialog.dismiss();
                                    DeviceAdapter2.this.dialog = new MaterialDialog.Builder(context).title(R.string.prompt).content(R.string.loading).progress(true, 0).cancelable(false).show();

                                    DeviceAdapter2.this.dialog .setCanceledOnTouchOutside(false);
                                    DeviceAdapter2.this.dialog .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                        }
                                    });
                                    // The subscription result arrives in didSetSubscribe, which
                                    // refreshes the list and dismisses this progress dialog.
                                    device.setSubscribe(true);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {

                                }

                                @Override
                                public void onNeutral(MaterialDialog dialog) {

                                }
                            })
                            .show();
                }
            });
        }
        // Every bound device gets the same listener object; the callbacks learn which device
        // answered only from their device argument.
        device.setListener(listener);
    }

    /**
     * Holds the dialog currently shown by this adapter, either confirmation or progress. The
     * callbacks set it to null after dismissing, so a later callback skips the dismiss.
     */
    MaterialDialog dialog;
    /**
     * Single SDK listener shared by all rows. Both of its callbacks build what they need and then
     * post the UI part to the main-looper handler.
     */
    GizWifiDeviceListener listener = new GizWifiDeviceListener() {
        @Override
        public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Refreshes the rows before reporting, so the list re-reads the device list
                    // after a subscription attempt, whether it succeeded or failed.
                    notifyDataSetChanged();
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    String message;
                    if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS){
                        message = context.getResources().getString(R.string.operator_success);
                    }else{
                        // A failure appends the error enum's name after a colon, for example the
                        // operator_failed text, then ":", then the constant's name.
                        message = context.getResources().getString(R.string.operator_failed) + ":" + String.valueOf(result);
                    }
                    ToastUtil.showToastText(context, message);
                }
            });

        }

        @Override
        public void didGetHardwareInfo(GizWifiErrorCode result, GizWifiDevice device, final ConcurrentHashMap<String, String> hardwareInfo) {
            // Built on the callback's thread before posting. It is final so that the posted
            // Runnable can read it.
            final StringBuilder text = new StringBuilder();
            // Each line ends in CRLF. A key missing from hardwareInfo prints as "null" through
            // string concatenation.
            if(result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                //硬件版本
                text.append("Wifi Hardware Version:"+hardwareInfo.get("wifiHardVersion") +"\r\n");
                //软件版本
                text.append("Wifi Software Version:"+hardwareInfo.get("wifiSoftVersion") +"\r\n");
                //微处理器硬件
                text.append("MCU Hardware Version:"+hardwareInfo.get("mcuHardVersion") +"\r\n");
                //微处理器软件
                text.append("MCU Software Version:"+hardwareInfo.get("mcuSoftVersion") +"\r\n");
                text.append("Firmware Id:"+hardwareInfo.get("wifiFirmwareId") +"\r\n");
                //固件版本
                text.append("Firmware Version:"+hardwareInfo.get("wifiFirmwareVer") +"\r\n");
                // 产品标识
                text.append("Product Key:"+hardwareInfo.get("productKey") +"\r\n");
                // 设备ID
                text.append("Device ID:"+device.getDid() +"\r\n");
                // 设备IP
                text.append("Device IP:"+device.getIPAddress() +"\r\n");
                // 设备MAC
                text.append("Device MAC:"+device.getMacAddress() +"\r\n");

            } else {
                text.append("获取失败，错误号：" + result);
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Closes the loading dialog from the row tap before showing the result,
                    // leaving the field null for the next tap.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }

                    // The result text goes in a new dialog whose single confirm button only closes
                    // it. This dialog is not kept in the shared field.
                    new MaterialDialog.Builder(context)
                            .title(R.string.prompt)
                            .content(text.toString())
                            .positiveText(R.string.besure)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {

                                }

                                @Override
                                public void onNeutral(MaterialDialog dialog) {

                                }
                            })
                            .show();
                }
            });
        }
    };
    public DeviceAdapter2(Context context){
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }
}
